/*
 * A plain holder for one reply with no logic of its own: whoever reads the reply fills it through
 * the setters, ReportDateLogic reads its status and time to pick the time text, and SendReplyLogic
 * reads its names, ids and type to build the name text that can be cached in replyNameCS.
 */
package com.quadalix.cn.report;

/**
 * One reply to a record (sale log, progress): who replied to whom, when and what. replyType 1 is
 * a reply to the record, 2 a reply to a replier; replyStatus 1 while it is being sent. The *CS
 * fields cache the texts SendReplyLogic builds for display.
 */
public class ReportReplyItem {

	private int replyId;
	private int reportId;
	/**
	 * SendReplyLogic.getReplyShowName shows this id in place of replyerName when the name is
	 * empty.
	 */
	private int replyerId;
	/**
	 * Starts as "" rather than null, so TextUtils.isEmpty sees an unset name as empty and the id
	 * is shown instead.
	 */
	private String replyerName = "";
	private int replyRecverId;
	private String replyRecverName = "";
	/**
	 * Only the value 2 makes getReplyShowName append the receiver's name; any other value shows
	 * the replier alone.
	 */
	private int replyType;
	/**
	 * Seconds since 1970, not milliseconds: getDailyTimeStr multiplies it by 1000 before building
	 * dates.
	 */
	private int replyTime;
	private String replyContent = "";
	/**
	 * getReplyTimeStr shows the sending text instead of a time only while this is 1.
	 */
	private int replyStatus;
	private String replyTimeStr = "";
	/**
	 * Null until set; the getters return whatever was last stored and never build the text
	 * themselves.
	 */
	private CharSequence replyNameCS;
	private CharSequence replyContentCS;

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public int getReplyerId() {
		return replyerId;
	}

	public void setReplyerId(int replyerId) {
		this.replyerId = replyerId;
	}

	public String getReplyerName() {
		return replyerName;
	}

	public void setReplyerName(String replyerName) {
		this.replyerName = replyerName;
	}

	public int getReplyRecverId() {
		return replyRecverId;
	}

	public void setReplyRecverId(int replyRecverId) {
		this.replyRecverId = replyRecverId;
	}

	public String getReplyRecverName() {
		return replyRecverName;
	}

	public void setReplyRecverName(String replyRecverName) {
		this.replyRecverName = replyRecverName;
	}

	public int getReplyType() {
		return replyType;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	public int getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(int replyTime) {
		this.replyTime = replyTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public int getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
	}

	public String getReplyTimeStr() {
		return replyTimeStr;
	}

	public CharSequence getReplyNameCS() {
		return replyNameCS;
	}

	public void setReplyNameCS(CharSequence replyNameCS) {
		this.replyNameCS = replyNameCS;
	}

	public CharSequence getReplyContentCS() {
		return replyContentCS;
	}

	public void setReplyContentCS(CharSequence replyContentCS) {
		this.replyContentCS = replyContentCS;
	}
}
