/*
 * Mutable holder for one contract's fields and its contact ids, with a getter and setter for each
 * field. The contact list is final and deduplicated on add. It can be read whole, or by size and
 * index, and getContacterList returns the live list rather than a copy.
 */
package com.quadalix.cn.customer.contract;

import java.util.ArrayList;

/**
 * One contract of a customer, linked to one of its businesses (bus_id, 0 = none).
 */
public class ContractItem {

	private final ArrayList<Integer> mContacterList = new ArrayList<Integer>();
	private int con_id;
	private int ctm_id;
	private int bus_id;
	private String con_name = "";
	/**
	 * ContractInfoActivity shows it as entry con_status + 1 of its status names, so -1 maps to the
	 * first name.
	 */
	private int con_status;
	/**
	 * Shown with the pattern #,##0.00, so 12500 appears as "12,500.00".
	 */
	private double total_money;
	private int unread;
	private int create_time;
	private int update_time;
	private String sprll2 = "";

	public int getCon_id() {
		return con_id;
	}

	public void setCon_id(int con_id) {
		this.con_id = con_id;
	}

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

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public ArrayList<Integer> getContacterList() {
		return mContacterList;
	}

	public int getContacterListSize() {
		return mContacterList.size();
	}

	/**
	 * An index outside 0 to size - 1 throws IndexOutOfBoundsException.
	 */
	public int getContacterListItem(int index) {
		return mContacterList.get(index);
	}

	public void clearContacterList() {
		mContacterList.clear();
	}

	/**
	 * The int is boxed and compared with equals, so adding 7 twice keeps a single 7.
	 */
	public void addContacterList(int id) {
		if (!mContacterList.contains(id)) {
			mContacterList.add(id);
		}
	}

	/** The sort key of the name (the server's pinyin of con_name; the name itself when absent). */
	public String getSprll2() {
		return sprll2;
	}

	public void setSprll2(String sprll2) {
		this.sprll2 = sprll2;
	}
}
