package com.quadalix.cn.news;

/**
 * One row of the recent-news and message list: a chat message (type 1), a group message or group
 * notice (type 2, with its group id) or a system message (type 10, staff 10000). The staff id is
 * the peer shown in the list, the send id the author. isSend is 1 once the server took it.
 */
public class NewsItem {

	private int staffId;
	private int sendId;
	private int groupId;
	private int type;
	private int isRead;
	private int isSend;
	private int time;
	private String content = "";
	private String sequence = "";

	public int getStaffId() {
		return staffId;
	}

	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}

	public int getSendId() {
		return sendId;
	}

	public void setSendId(int sendId) {
		this.sendId = sendId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsSend() {
		return isSend;
	}

	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content == null ? "" : content;
	}

	/** The text shown as the list's last-message line. */
	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence == null ? "" : sequence;
	}
}
