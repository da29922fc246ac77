/*
 * Holds one reply as parsed from a reply_list and stored in SQLite; the text setters turn null
 * into "", so those getters return "" rather than null.
 */
package com.quadalix.cn.apply.data;

/**
 * One answer to an application (approve or send back), as the detail screens list it.
 */
public class ApplyReplyItem {

	/**
	 * SQLite row id, the key in ApplyReplyData; 0 until set.
	 */
	private long rowId;
	private int replyUserId;
	private String replyUserName = "";
	private String replyContent = "";
	private int replyStatus;
	private int replyTime;

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName == null ? "" : replyUserName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent == null ? "" : replyContent;
	}

	/** 1 approved, 2 sent back. */
	public int getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
	}

	/** Seconds. */
	public int getReplyTime() {
		// ApplyLogic.getReplyTime multiplies this by 1000 before formatting it.
		return replyTime;
	}

	public void setReplyTime(int replyTime) {
		this.replyTime = replyTime;
	}
}
