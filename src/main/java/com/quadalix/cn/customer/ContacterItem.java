/*
 * Plain holder of a contact's ids and text fields, filled from server replies and passed to the
 * SQLite helper. The strings start empty rather than null, so a contact created with only its id
 * can be shown before its info arrives.
 */
package com.quadalix.cn.customer;

/**
 * One contact person of a customer.
 */
public class ContacterItem {

	private int contacter_id;
	private int customer_id;
	private String contacter_name = "";
	private String job = "";
	private String mobile = "";

	public int getContacter_id() {
		return contacter_id;
	}

	public void setContacter_id(int contacter_id) {
		this.contacter_id = contacter_id;
	}

	public int getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}

	public String getContacter_name() {
		return contacter_name;
	}

	public void setContacter_name(String contacter_name) {
		this.contacter_name = contacter_name;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
