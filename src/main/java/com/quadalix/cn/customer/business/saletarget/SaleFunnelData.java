/*
 * Holds the result of one sale business query: the requested time range in seconds, an isSale
 * flag, the user ids in order of arrival, and one SaleFunnelItem for each user. SaleFunnelLogic
 * resets the range and the flag before each request. The JSON manager then fills the lists.
 */
package com.quadalix.cn.customer.business.saletarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SaleFunnelData {

	/**
	 * onSetData adds up nothing while this is false. getSellData clears it before each new
	 * request.
	 */
	private boolean isSale = false;
	private long start_time = 0;
	private long end_time = 0;
	
	private ArrayList<Integer> mUserList;
	private LinkedHashMap <Integer, SaleFunnelItem> mSaleMap;
	
	public SaleFunnelData() {
		super();
		mUserList = new ArrayList<Integer>();
		mSaleMap = new LinkedHashMap<Integer, SaleFunnelItem>();
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public boolean isSale() {
		return isSale;
	}

	public void setSale(boolean isSale) {
		this.isSale = isSale;
	}

	public ArrayList<Integer> getUserList() {
		return mUserList;
	}
	
	public int getUserListItem(int index) {
		return mUserList.get(index);
	}
	
	public int getUserListSize() {
		return mUserList.size();
	}

	/**
	 * Ids already present are skipped, so each user id appears once. This is what lets the logic
	 * stop at the first match.
	 */
	public void addUserList(int user_id) {
		if(!mUserList.contains(user_id)){
			this.mUserList.add(user_id);
		}
	}
	
	public void clearSaleList() {
		mUserList.clear();
		mSaleMap.clear();
	}
	
	/**
	 * This never returns null. An unknown id gets a new, all-zero item added to the map, but not
	 * to the user list.
	 */
	public SaleFunnelItem getSaleMap(int user_id) {
		SaleFunnelItem item = mSaleMap.get(user_id);
		if(item == null){
			item = new SaleFunnelItem();
			item.setUser_id(user_id);
			mSaleMap.put(user_id,item);
		}
		return item;
	}
	
	
}
