package com.quadalix.cn.customer;

/**
 * One customer of the CRM.
 */
public class CustomerItem {

	private int customer_id;

	public int getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}

	// --- added for JsonLogic's managers ---

	private String customer_name = "";
	private int leader_id;
	private int status;
	private int update_time;
	private int mark_flag;

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public int getLeader_id() {
		return leader_id;
	}

	public void setLeader_id(int leader_id) {
		this.leader_id = leader_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public int getMark_flag() {
		return mark_flag;
	}

	public void setMark_flag(int mark_flag) {
		this.mark_flag = mark_flag;
	}

	private java.util.ArrayList<Integer> businessList = new java.util.ArrayList<Integer>();
	private java.util.ArrayList<Integer> contacterList = new java.util.ArrayList<Integer>();

	public java.util.ArrayList<Integer> getBusinessList() {
		return businessList;
	}

	public void addBusinessList(int businessId) {
		if (!businessList.contains(businessId)) {
			businessList.add(businessId);
		}
	}

	public void clearContacterList() {
		contacterList.clear();
	}

	public void addContacterList(int contacterId) {
		if (!contacterList.contains(contacterId)) {
			contacterList.add(contacterId);
		}
	}
}
