package com.quadalix.cn.report;

/**
 * One reply to a report, a sale record or a progress entry.
 */
public class ReportReplyItem {

	private int replyId;

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}
}
