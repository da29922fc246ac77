/*
 * Records one user's sales as counts keyed by sale time, plus a list of business ids for that
 * user; SaleTargetData creates and caches one of these per user id.
 */
package com.quadalix.cn.customer.business.saletarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SaleTargetItem {

	private int user_id = 0;
	private String user_name = "";

	private LinkedHashMap<Long, Integer> mSaleMap = new LinkedHashMap<Long, Integer>();
	private ArrayList<Integer> mBusinessList = new ArrayList<Integer>();

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * Returns 0 for a time with no entry instead of unboxing a missing value.
	 */
	public int getSaleMap(long sale_time) {
		int sale = 0;
		if (mSaleMap.containsKey(sale_time)) {
			sale = mSaleMap.get(sale_time);
		}
		return sale;
	}

	/**
	 * Sums every entry whose time lies in the inclusive range; with entries 100:3, 200:5 and
	 * 300:2, the range 100 to 200 gives 8.
	 */
	public int getSaleAll(long start_time, long end_time) {
		int sale = 0;
		Iterator<Long> iter = mSaleMap.keySet().iterator();
		while (iter.hasNext()) {
			long i = iter.next();
			if (start_time <= i && i <= end_time) {
				sale += mSaleMap.get(i);
			}
		}
		return sale;
	}

	public void putSaleMap(long sale_time, int sale) {
		mSaleMap.put(sale_time, sale);
	}

	public LinkedHashMap<Long, Integer> getSaleMap() {
		return mSaleMap;
	}

	public ArrayList<Integer> getBusinessList() {
		return mBusinessList;
	}

	public int getBusinessListSize() {
		return mBusinessList.size();
	}

	public int getBusinessListItem(int position) {
		return mBusinessList.get(position);
	}

	public void addBusinessList(int business_id) {
		mBusinessList.add(business_id);
	}

	public void removeBusinessList(int business_id) {
		// The Integer cast selects remove(Object), removing the first matching id rather than the
		// element at that index; for [5, 2], removing 2 leaves [5].
		mBusinessList.remove((Integer) business_id);
	}
}
