package org.talbenor.data;

import com.quadalix.cn.report.ReportReplyItem;

import java.util.HashMap;

/**
 * Replies that were sent and wait for the server's answer, keyed by the client_flag sent with
 * them.
 */
public class ReportDataManger {

	private final HashMap<Integer, ReportReplyItem> mTempReplyMap = new HashMap<Integer, ReportReplyItem>();

	/** The pending reply of that client_flag, made (empty) on first ask for the caller to fill. */
	public synchronized ReportReplyItem getTempReplyData(int client_flag) {
		ReportReplyItem item = mTempReplyMap.get(client_flag);
		if (item == null) {
			item = new ReportReplyItem();
			mTempReplyMap.put(client_flag, item);
		}
		return item;
	}

	public synchronized ReportReplyItem removeTempReplyData(int client_flag) {
		return mTempReplyMap.remove(client_flag);
	}
}
