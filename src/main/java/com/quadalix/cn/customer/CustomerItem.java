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
}
