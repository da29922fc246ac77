/*
 * Holds attendance query state in memory: staff ids to query, sign ids, one selected sign id and
 * status, and sign records keyed by user id and time. addSignList records keys in order, and
 * getSignMap(int, int) finds or creates the matching SignItem. Both build their keys with
 * getDataKey, so list entries can be passed straight to getSignMap(String). The list getters
 * return the live lists, so callers' changes affect this object.
 */
package com.quadalix.cn.sign;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SignData {
	
	private ArrayList<String> mSignList = new ArrayList<String>();
	private LinkedHashMap<String, SignItem> mSignMap = new LinkedHashMap<String, SignItem>();
	
	// 记录要查询考勤状态的员工列表
	private ArrayList<Integer> mStaffList = new ArrayList<Integer>();
	private ArrayList<Integer> SignIdList = new ArrayList<Integer>();
	private int checkSignId = 0;
	private int checkSignStatus = 0;
	
	public int getCheckSignId() {
		return checkSignId;
	}

	public void setCheckSignId(int checkSignId) {
		this.checkSignId = checkSignId;
	}
	
	public int getCheckSignStatus() {
		return checkSignStatus;
	}

	public void setCheckSignStatus(int checkSignStatus) {
		this.checkSignStatus = checkSignStatus;
	}

	public ArrayList<Integer> getStaffList() {
		return mStaffList;
	}
	
	public int getStaffListItem(int index) {
		return mStaffList.get(index);
	}
	
	public int getStaffListSize() {
		return mStaffList.size();
	}
	
	public void addStaffList(int StaffId) {
		mStaffList.add(StaffId);
	}
	
	public void addAllStaffList(ArrayList<Integer> mList) {
		mStaffList.addAll(mList);
	}
	
	public void clearStaffList() {
		mStaffList.clear();
	}
	
	public ArrayList<Integer> getSignIdList() {
		return SignIdList;
	}
	
	public int getSignIdListItem(int index) {
		return SignIdList.get(index);
	}
	
	public int getSignIdListSize() {
		return SignIdList.size();
	}
	
	public void addSignIdList(int sign_id) {
		SignIdList.add(sign_id);
	}
	
	/**
	 * Takes an Integer so that ArrayList.remove(Object) removes the first equal value; an int
	 * argument would pick remove(int index) and delete by position instead.
	 */
	public void removeSignIdList(Integer sign_id) {
		SignIdList.remove(sign_id);
	}
	
	public boolean containsSignIdList(Integer sign_id) {
		return SignIdList.contains(sign_id);
	}
	
	public void clearSignIdList() {
		SignIdList.clear();
	}
	
	public ArrayList<String> getSignList() {
		return mSignList;
	}
	
	public String getSignListItem(int index) {
		return mSignList.get(index);
	}
	
	public int getSignListSize() {
		return mSignList.size();
	}
	
	public void clearSignList() {
		mSignList.clear();
	}
	
	public void addSignList(int UserId, int time) {
		mSignList.add(getDataKey(UserId, time));
	}
	
	/**
	 * A missing key gets a new SignItem with this user id and time, stored under the key, so later
	 * calls with the same pair return that same item.
	 */
	public SignItem getSignMap(int UserId, int time) {
		String key = getDataKey(UserId, time);
		SignItem item = mSignMap.get(key);
		if(item == null) {
			item = new SignItem();
			item.setUserId(UserId);
			item.setTime(time);
			mSignMap.put(key, item);
		}
		return item;
	}
	
	/**
	 * Unlike the other overload, a missing key yields a new SignItem that is not stored and has no
	 * user id or time set by this method, so changes to it are not kept.
	 */
	public SignItem getSignMap(String key) {
		SignItem item = mSignMap.get(key);
		if(item == null) {
			item = new SignItem();
		}
		return item;
	}
	
	/**
	 * Example: user 12 at time 1500 gives the key "12:1500".
	 */
	private String getDataKey(int UserId, int time) {
		return new StringBuilder().append(UserId).append(":").append(time).toString();
	}
}
