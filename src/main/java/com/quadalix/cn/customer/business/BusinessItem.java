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
}
