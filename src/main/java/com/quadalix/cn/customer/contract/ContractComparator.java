/*
 * Sorts contract ids by looking each one up in the application's customer data and comparing
 * fields of the resulting contract items. The index given to the constructor picks the sort key
 * for the comparator's whole life. Both time keys put larger values first, and the string key
 * sorts ascending, ignoring case.
 */
package com.quadalix.cn.customer.contract;

import java.util.Comparator;

import org.talbenor.data.TeamApplication;

public class ContractComparator implements Comparator<Integer>{

	private TeamApplication mApplication;
	
	private int index;
	
	/**
	 * The index is fixed here. Any value other than 1 or 2 falls through to sorting by update
	 * time.
	 */
	public ContractComparator(TeamApplication mApplication, int index){
		this.mApplication = mApplication;
		this.index = index;
	}
	
	@Override
	public int compare(Integer con_id1, Integer con_id2) {
		// 1: by create time, 2: by contract name, otherwise by update time
		switch (index) {
		case 1:
			return getCreateTime(con_id1, con_id2);
		case 2:
			return getContractName(con_id1, con_id2);
		default:
			return getUpdateTime(con_id1, con_id2);
		}
	}

	private int getUpdateTime(int con_id1, int con_id2){
		ContractItem con_1 = mApplication.getCustomerData().getContractMap(con_id1);
		ContractItem con_2 = mApplication.getCustomerData().getContractMap(con_id2);
		// Larger update time sorts first. For example, times 200 and 100 return -1, so the
		// contract with 200 comes ahead, and equal times return 0.
		return con_1.getUpdate_time() > con_2.getUpdate_time() ? -1 : (con_1.getUpdate_time() < con_2.getUpdate_time() ? 1 : 0);
	}
	
	private int getContractName(int con_id1, int con_id2){
		ContractItem con_1 = mApplication.getCustomerData().getContractMap(con_id1);
		ContractItem con_2 = mApplication.getCustomerData().getContractMap(con_id2);
		// Sorts ascending on getSprll2, ignoring case, unlike the two time keys, which sort larger
		// first.
		return con_1.getSprll2().compareToIgnoreCase(con_2.getSprll2());
	}

	private int getCreateTime(int con_id1, int con_id2){
		ContractItem con_1 = mApplication.getCustomerData().getContractMap(con_id1);
		ContractItem con_2 = mApplication.getCustomerData().getContractMap(con_id2);
		// Same descending rule as update time, applied to create time.
		return con_1.getCreate_time() > con_2.getCreate_time() ? -1 : (con_1.getCreate_time() < con_2.getCreate_time() ? 1 : 0);
	}
	
}
