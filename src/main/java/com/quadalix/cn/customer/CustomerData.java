/*
 * Every method is synchronized on the instance, so callers on different threads see the maps and
 * lists consistently. When an id is unknown, each get…Map call creates, caches and returns a fresh
 * item carrying only that id, so a lookup also registers the id. CustomerJsonManager relies on
 * this to compare update times and then fills the returned object in place. The put methods
 * replace a map entry outright. The two id lists hold each id once, and their getters return
 * copies taken under the lock.
 */
package com.quadalix.cn.customer;

import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.clue.ClueItem;
import com.quadalix.cn.customer.contract.ContractItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * CRM data in memory: customers, businesses, contracts, contacts and clues by id, plus the
 * customer and business lists in display order. The maps never return null: an unknown id gives
 * an empty item.
 */
public class CustomerData {

	private final HashMap<Integer, CustomerItem> mCustomerMap = new HashMap<Integer, CustomerItem>();
	private final HashMap<Integer, BusinessItem> mBusinessMap = new HashMap<Integer, BusinessItem>();
	private final HashMap<Integer, ContractItem> mContractMap = new HashMap<Integer, ContractItem>();
	private final HashMap<Integer, ContacterItem> mContacterMap = new HashMap<Integer, ContacterItem>();
	private final HashMap<Integer, ClueItem> mClueMap = new HashMap<Integer, ClueItem>();
	/**
	 * Display order of customer ids. Only addCustomerList grows it, and only with ids not yet
	 * present.
	 */
	private final ArrayList<Integer> mCustomerList = new ArrayList<Integer>();
	/**
	 * Display order of business ids. addBusinessList can place an id at a chosen index.
	 */
	private final ArrayList<Integer> mBusinessList = new ArrayList<Integer>();

	public synchronized CustomerItem getCustomerMap(int customerId) {
		CustomerItem item = mCustomerMap.get(customerId);
		if (item == null) {
			item = new CustomerItem();
			// Only the id is set; every other field keeps the item's defaults until a reply fills
			// it.
			item.setCustomer_id(customerId);
			mCustomerMap.put(customerId, item);
		}
		return item;
	}

	public synchronized void putCustomerMap(int customerId, CustomerItem item) {
		mCustomerMap.put(customerId, item);
	}

	public synchronized BusinessItem getBusinessMap(int businessId) {
		BusinessItem item = mBusinessMap.get(businessId);
		if (item == null) {
			item = new BusinessItem();
			item.setBusiness_id(businessId);
			mBusinessMap.put(businessId, item);
		}
		return item;
	}

	public synchronized void putBusinessMap(int businessId, BusinessItem item) {
		mBusinessMap.put(businessId, item);
	}

	public synchronized ContractItem getContractMap(int conId) {
		ContractItem item = mContractMap.get(conId);
		if (item == null) {
			item = new ContractItem();
			item.setCon_id(conId);
			mContractMap.put(conId, item);
		}
		return item;
	}

	public synchronized void putContractMap(int conId, ContractItem item) {
		mContractMap.put(conId, item);
	}

	public synchronized ContacterItem getContacterMap(int contacterId) {
		ContacterItem item = mContacterMap.get(contacterId);
		if (item == null) {
			item = new ContacterItem();
			item.setContacter_id(contacterId);
			mContacterMap.put(contacterId, item);
		}
		return item;
	}

	public synchronized ClueItem getClueMap(int clueId) {
		ClueItem item = mClueMap.get(clueId);
		if (item == null) {
			item = new ClueItem();
			item.setClue_id(clueId);
			mClueMap.put(clueId, item);
		}
		return item;
	}

	public synchronized void putClueMap(int clueId, ClueItem item) {
		mClueMap.put(clueId, item);
	}

	/** A copy of the customer ids, in list order. */
	public synchronized Collection<Integer> getCustomerList() {
		return new ArrayList<Integer>(mCustomerList);
	}

	public synchronized void clearCustomerList() {
		mCustomerList.clear();
	}

	public synchronized void addCustomerList(int customerId) {
		// contains scans the list, so each add costs time linear in the list's length.
		if (!mCustomerList.contains(customerId)) {
			mCustomerList.add(customerId);
		}
	}

	/** A copy of the business ids, in list order. */
	public synchronized ArrayList<Integer> getBusinessList() {
		return new ArrayList<Integer>(mBusinessList);
	}

	public synchronized int getBusinessListSize() {
		return mBusinessList.size();
	}

	public synchronized void clearBusinessList() {
		mBusinessList.clear();
	}

	public synchronized void removeBusinessList(int businessId) {
		// Integer.valueOf selects remove(Object), so the id itself is removed rather than the
		// element at that index. An absent id changes nothing.
		mBusinessList.remove(Integer.valueOf(businessId));
	}

	public synchronized void addBusinessList(int index, int businessId) {
		// Removing first keeps the id unique and turns this into a move; the index is then clamped
		// to the shortened size. Example: [5, 7] with (9, 7) removes 7 to give [5], then inserts
		// at min(9, 1) = 1, giving [5, 7]. With (0, 7) the result is [7, 5].
		mBusinessList.remove(Integer.valueOf(businessId));
		mBusinessList.add(Math.min(index, mBusinessList.size()), businessId);
	}
}
