package com.quadalix.cn.customer.business;

/**
 * One sale opportunity (business) of a customer.
 */
public class BusinessItem {

	private int business_id;

	public int getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}

	// --- added for JsonLogic's managers ---

	private int customer_id;
	private String business_name = "";
	private String business_note = "";
	private String presell = "";
	private long deal_date;
	private int sell_step;
	private int leader;
	private int create_time;
	private int update_time;
	private int mark_flag;

	public int getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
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

	public int getMark_flag() {
		return mark_flag;
	}

	public void setMark_flag(int mark_flag) {
		this.mark_flag = mark_flag;
	}
}
