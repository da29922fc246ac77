package com.quadalix.cn.customer.contract;

/**
 * One contract.
 */
public class ContractItem {

	private int con_id;

	public int getCon_id() {
		return con_id;
	}

	public void setCon_id(int con_id) {
		this.con_id = con_id;
	}

	// --- added for JsonLogic's managers ---

	private int ctm_id;
	private int bus_id;
	private String con_name = "";
	private int con_status;
	private double total_money;
	private int update_time;
	private int unread;

	public int getCtm_id() {
		return ctm_id;
	}

	public void setCtm_id(int ctm_id) {
		this.ctm_id = ctm_id;
	}

	public int getBus_id() {
		return bus_id;
	}

	public void setBus_id(int bus_id) {
		this.bus_id = bus_id;
	}

	public String getCon_name() {
		return con_name;
	}

	public void setCon_name(String con_name) {
		this.con_name = con_name;
	}

	public int getCon_status() {
		return con_status;
	}

	public void setCon_status(int con_status) {
		this.con_status = con_status;
	}

	public double getTotal_money() {
		return total_money;
	}

	public void setTotal_money(double total_money) {
		this.total_money = total_money;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	private java.util.ArrayList<Integer> contacterList = new java.util.ArrayList<Integer>();

	/** The contract's contact ids, live. */
	public java.util.ArrayList<Integer> getContacterList() {
		return contacterList;
	}
}
