/*
 * Holds one business record as plain fields with a getter and setter for most of them. It also
 * carries two id lists that callers fill through add methods, and those methods skip ids already
 * present. Both lists are final and returned by reference, so a caller holding the returned list
 * sees every later clear and add.
 */
package com.quadalix.cn.customer.business;

import java.util.ArrayList;

/**
 * One sale opportunity (business) of a customer: presell is the expected amount as typed, deal_date
 * the expected deal day (s), sell_step the 1-based stage; the lists hold its contact and contract ids.
 */
public class BusinessItem {

	/**
	 * Created once and never replaced; clear empties the same object in place, so lists already
	 * handed out stay current.
	 */
	private final ArrayList<Integer> mContractList = new ArrayList<Integer>();
	private final ArrayList<Integer> mContacterList = new ArrayList<Integer>();
	private int business_id;
	private int customer_id;
	private String customer_name = "";
	private String business_name = "";
	private String business_note = "";
	private String presell = "";
	/**
	 * Seconds, not milliseconds; InfoDataLogic multiplies by 1000 for display and treats 0 or less
	 * as no date.
	 */
	private long deal_date;
	/**
	 * Starts at stage 1, the first entry of the stage names; readers subtract 1 to get an array
	 * index.
	 */
	private int sell_step = 1;
	private int leader;
	private int responsible;
	private int joined;
	private int under;
	private int mark_flag;
	private int unread;
	private int create_time;
	private int update_time;
	private String sprll1 = "";
	private String sprll2 = "";

	public int getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}

	public int getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public String getBusiness_note() {
		return business_note;
	}

	public void setBusiness_note(String business_note) {
		this.business_note = business_note;
	}

	public String getPresell() {
		return presell;
	}

	public void setPresell(String presell) {
		this.presell = presell;
	}

	public long getDeal_date() {
		return deal_date;
	}

	public void setDeal_date(long deal_date) {
		this.deal_date = deal_date;
	}

	public int getSell_step() {
		return sell_step;
	}

	public void setSell_step(int sell_step) {
		this.sell_step = sell_step;
	}

	public int getLeader() {
		return leader;
	}

	public void setLeader(int leader) {
		this.leader = leader;
	}

	public int getResponsible() {
		return responsible;
	}

	public void setResponsible(int responsible) {
		this.responsible = responsible;
	}

	public int getJoined() {
		return joined;
	}

	public void setJoined(int joined) {
		this.joined = joined;
	}

	public int getUnder() {
		return under;
	}

	public void setUnder(int under) {
		this.under = under;
	}

	public int getMark_flag() {
		return mark_flag;
	}

	public void setMark_flag(int mark_flag) {
		this.mark_flag = mark_flag;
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

	public String getSprll1() {
		return sprll1;
	}

	public String getSprll2() {
		return sprll2;
	}

	public ArrayList<Integer> getContacterList() {
		return mContacterList;
	}

	/**
	 * Empties the list in place; a list reference obtained earlier from getContacterList becomes
	 * empty too.
	 */
	public void clearContacterList() {
		mContacterList.clear();
	}

	/**
	 * contains boxes the int and compares with equals, so adding 5 twice leaves a single 5; each
	 * add scans the whole list.
	 */
	public void addContacterList(int id) {
		if (!mContacterList.contains(id)) {
			mContacterList.add(id);
		}
	}

	public ArrayList<Integer> getContractList() {
		return mContractList;
	}

	public void clearContractList() {
		mContractList.clear();
	}

	public void addContractList(int id) {
		if (!mContractList.contains(id)) {
			mContractList.add(id);
		}
	}
}
