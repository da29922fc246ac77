/*
 * Holds customer search criteria: name, leader id, contact name, last follow-up time and a status
 * that starts at 1 while the other fields start empty or 0.
 */
package com.quadalix.cn.customer.check;

public class CustomerSearchData {

	private String ctm_name;// 客户名称
	private int leader;// 客户负责人
	private String pname;// 客户联系人名称
	private int update_time;// 最后跟进时间
	/**
	 * The constructor sets status to 1 again, so both initial values must be changed together.
	 */
	private int ctm_status = 1;

	public CustomerSearchData() {
		ctm_name = "";
		leader = 0;
		pname = "";
		update_time = 0;
		ctm_status = 1;
	}

	public String getCtm_name() {
		return ctm_name;
	}

	public void setCtm_name(String ctm_name) {
		this.ctm_name = ctm_name;
	}

	public int getLeader() {
		return leader;
	}

	public void setLeader(int leader) {
		this.leader = leader;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public int getCtm_status() {
		return ctm_status;
	}

	public void setCtm_status(int ctm_status) {
		this.ctm_status = ctm_status;
	}

}
