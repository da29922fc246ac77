package com.quadalix.cn.customer;

/**
 * One contact person of a customer.
 */
public class ContacterItem {

	private int contacter_id;

	public int getContacter_id() {
		return contacter_id;
	}

	public void setContacter_id(int contacter_id) {
		this.contacter_id = contacter_id;
	}
}
