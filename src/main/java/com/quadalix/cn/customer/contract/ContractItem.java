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
}
