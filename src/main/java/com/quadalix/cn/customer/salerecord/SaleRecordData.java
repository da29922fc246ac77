/*
 * Holds one sale record: an id, two text contents, a creation time with a separate date value, the
 * creator's id and name, and an isGet value. SaleRecordDataManager indexes these objects by log_id
 * and groups them by createTimeDate.
 */
package com.quadalix.cn.customer.salerecord;

public class SaleRecordData {

	/**
	 * Ints default to 0 and strings to empty, so an unfilled instance never returns null from its
	 * getters.
	 */
	private int log_id = 0,createTimeDate = 0;
	private String content1 = "",content2 = "";
	private int createTime = 0,creator_Id = 0;
	private String creator_Name = "";
	private int isGet = 0;
	
	public int getCreateTimeDate() {
		return createTimeDate;
	}

	public void setCreateTimeDate(int createTimeDate) {
		this.createTimeDate = createTimeDate;
	}

	public int getLog_id() {
		return log_id;
	}
	
	public void setLog_id(int log_id) {
		this.log_id = log_id;
	}
	
	public String getContent1() {
		return content1;
	}
	
	public void setContent1(String content1) {
		this.content1 = content1;
	}
	
	public String getContent2() {
		return content2;
	}
	
	public void setContent2(String content2) {
		this.content2 = content2;
	}
	
	public int getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
	
	public int getCreator_Id() {
		return creator_Id;
	}
	
	public void setCreator_Id(int creator_Id) {
		this.creator_Id = creator_Id;
	}
	
	public String getCreator_Name() {
		return creator_Name;
	}
	
	public void setCreator_Name(String creator_Name) {
		this.creator_Name = creator_Name;
	}
	
	public int getIsGet() {
		return isGet;
	}
	
	public void setIsGet(int isGet) {
		this.isGet = isGet;
	}
}
