package org.talbenor.data;

import com.quadalix.cn.report.ReportReplyItem;

import java.util.HashMap;

/**
 * Replies that were sent and wait for the server's answer, keyed by the client_flag sent with
 * them.
 */
public class ReportDataManger {

	private final HashMap<Integer, ReportReplyItem> mTempReplyMap = new HashMap<Integer, ReportReplyItem>();

	public synchronized void putTempReplyData(int client_flag, ReportReplyItem item) {
		mTempReplyMap.put(client_flag, item);
	}

	public synchronized ReportReplyItem getTempReplyData(int client_flag) {
		return mTempReplyMap.get(client_flag);
	}

	public synchronized ReportReplyItem removeTempReplyData(int client_flag) {
		return mTempReplyMap.remove(client_flag);
	}
}
