/*
 * Orders record log ids newest first by looking up each id's creation time through
 * FollowInfoListDataManager.
 */
package com.quadalix.cn.customer.followrecord;

import com.quadalix.cn.customer.infodata.CustomerProgressData;

import java.util.Comparator;

class CustomerFollowRecordComparator implements Comparator<Integer>{

	private FollowInfoListDataManager dataManager;
	
	public CustomerFollowRecordComparator(FollowInfoListDataManager dataManager) {
		this.dataManager = dataManager;
	}
	
	// 按创建时间倒序
	@Override
	public int compare(Integer logId1, Integer logId2) {
		
		CustomerProgressData item0 = dataManager.getCustomerProgressData(logId1);
		CustomerProgressData item1 = dataManager.getCustomerProgressData(logId2);
		int state = 0;
		if(item0.getProCreateTime() > item1.getProCreateTime()){
			state = -1;
		}else if (item0.getProCreateTime() < item1.getProCreateTime()) {
			state = 1;
		}
		return state;
	}

}
