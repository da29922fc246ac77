/*
 * Holds the sale target state for a period: a time range, per-user target items created on demand
 * and kept in insertion order, a list of business ids, five per-level counters and a set of
 * objective and step values. Callers fetch a user's item through getTargetMap, which never returns
 * null. Parts are reset separately: clearData drops the range and the user items, while
 * clearBusinessData zeroes the level counters and empties the business list.
 */
package com.quadalix.cn.customer.business.saletarget;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SaleTargetData {

	private long start_time = 0;
	private long end_time = 0;
	private int onRevType;
	
	/**
	 * Keyed by user id; the LinkedHashMap keeps users in the order they were first requested.
	 */
	private LinkedHashMap<Integer, SaleTargetItem> mTargetMap = new LinkedHashMap<Integer, SaleTargetItem>();
	private ArrayList<Integer> mBusinessList = new ArrayList<Integer>();
	
	/**
	 * Fixed at five slots, each filled in the constructor, so getSaleItem never hands back null.
	 */
	private LevelSaleItem[] mSaleItems;
	
	private double objective_value;
	private double first_step_value;
	private double second_step_value;
	private double third_step_value;
	private double fourth_step_value;
	private double complete_value;
	private double repay_value;

	public SaleTargetData() {
		mSaleItems = new LevelSaleItem[5];
		for (int i = 0; i < mSaleItems.length; i++) {
			mSaleItems[i] = new LevelSaleItem();
		}
		
		
		onRevType = 0;
		objective_value = 0;
		first_step_value = 0;
		second_step_value = 0;
		third_step_value = 0;
		fourth_step_value = 0;
		complete_value = 0;
		repay_value = 0;
	}
	
	public int getOnRevType() {
		return onRevType;
	}
	
	public void setOnRevType(int onRevType) {
		this.onRevType = onRevType;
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
	
	/**
	 * Looks up or lazily creates the item for a user, so repeated calls with one id share one
	 * instance; a first call with 12 stores a new item whose user id is 12.
	 */
	public SaleTargetItem getTargetMap(int user_id) {
		SaleTargetItem mItem = mTargetMap.get(user_id);
		if (mItem == null) {
			mItem = new SaleTargetItem();
			mItem.setUser_id(user_id);
			mTargetMap.put(user_id, mItem);
		}
		
		return mItem;
	}
	
	/**
	 * Leaves the business list and the level counters as they are; clearBusinessData resets those.
	 */
	public void clearData() {
		start_time = 0;
		end_time = 0;
		mTargetMap.clear();
	}
	
	public void clearTargetMap() {
		mTargetMap.clear();
	}
	
	public ArrayList<Integer> getBusinessList() {
		return mBusinessList;
	}
	
	public int getBusinessListItem(int position) {
		return mBusinessList.get(position);
	}
	
	public int getBusinessListSize() {
		return mBusinessList.size();
	}
	
	public void addBusinessList(int business_id) {
		mBusinessList.add(business_id);
	}
	
	public void clearBusinessList() {
		mBusinessList.clear();
	}
	
	public void clearBusinessData() {
		// Counters are zeroed in place rather than replaced, so objects obtained earlier from
		// getSaleItem stay valid.
		for (int i = 0; i < mSaleItems.length; i++) {
			mSaleItems[i].size = 0;
			mSaleItems[i].complete = 0;
		}
		mBusinessList.clear();
	}
	
	public LevelSaleItem getSaleItem(int level) {
		// Levels 0 to 4 index directly; any level of 5 or more falls back to slot 0, so level 7
		// returns the same object as level 0.
		return (level < mSaleItems.length) ? mSaleItems[level] : mSaleItems[0];
	}

	public double getObjective_value() {
		return objective_value;
	}

	public void setObjective_value(double objective_value) {
		this.objective_value = objective_value;
	}

	public double getFirst_step_value() {
		return first_step_value;
	}

	public void setFirst_step_value(double first_step_value) {
		this.first_step_value = first_step_value;
	}

	public double getSecond_step_value() {
		return second_step_value;
	}

	public void setSecond_step_value(double second_step_value) {
		this.second_step_value = second_step_value;
	}

	public double getThird_step_value() {
		return third_step_value;
	}

	public void setThird_step_value(double third_step_value) {
		this.third_step_value = third_step_value;
	}

	public double getFourth_step_value() {
		return fourth_step_value;
	}

	public void setFourth_step_value(double fourth_step_value) {
		this.fourth_step_value = fourth_step_value;
	}

	public double getComplete_value() {
		return complete_value;
	}

	public void setComplete_value(double complete_value) {
		this.complete_value = complete_value;
	}

	public double getRepay_value() {
		return repay_value;
	}

	public void setRepay_value(double repay_value) {
		this.repay_value = repay_value;
	}
}
