/*
 * Mutable record for one customer, created by CustomerData on first lookup and filled field by
 * field by CustomerJsonManager. Its setters store values unchecked. Strings start empty and
 * numbers start at 0. The business and contact id lists refuse duplicates on add, and their
 * getters return the live lists, so a caller that changes them changes the item.
 */
package com.quadalix.cn.customer;

import java.util.ArrayList;

/**
 * One customer of the CRM. responsible/joined/under say how the user relates to it (leads it, takes part,
 * or leads its leader's department); the lists hold its business and contact ids.
 */
public class CustomerItem {

	/**
	 * Contact ids. They are refilled from a customer's contact list reply after
	 * clearContacterList.
	 */
	private final ArrayList<Integer> mContacterList = new ArrayList<Integer>();
	private final ArrayList<Integer> mBusinessList = new ArrayList<Integer>();
	private final ArrayList<Integer> mJoinedList = new ArrayList<Integer>();
	private int customer_id;
	private String customer_name = "";
	private int leader_id;
	private int status;
	private int responsible;
	private int joined;
	private int under;
	private int mark_flag;
	private int unread;
	/**
	 * 0 on a fresh item, so a customer never seen before counts as outdated against any listed
	 * update_time of 0 or more.
	 */
	private int update_time;

	public int getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(int customer_id) {
		this.customer_id = customer_id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public int getLeader_id() {
		return leader_id;
	}

	public void setLeader_id(int leader_id) {
		this.leader_id = leader_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getResponsible() {
		return responsible;
	}

	public void setResponsible(int responsible) {
		this.responsible = responsible;
	}

	public int getJoined() {
		return joined;
	}

	public void setJoined(int joined) {
		this.joined = joined;
	}

	public int getUnder() {
		return under;
	}

	public void setUnder(int under) {
		this.under = under;
	}

	public int getMark_flag() {
		return mark_flag;
	}

	public void setMark_flag(int mark_flag) {
		this.mark_flag = mark_flag;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public int getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public ArrayList<Integer> getBusinessList() {
		// Returns the live list, not a copy. CustomerJsonManager tests contains on it directly
		// before adding.
		return mBusinessList;
	}

	public int getBusinessListSize() {
		return mBusinessList.size();
	}

	public int getBusinessListItem(int index) {
		// Unboxes the stored id; index must lie in 0..size-1.
		return mBusinessList.get(index);
	}

	public void addBusinessList(int id) {
		if (!mBusinessList.contains(id)) {
			mBusinessList.add(id);
		}
	}

	public ArrayList<Integer> getContacterList() {
		return mContacterList;
	}

	public int getContacterListSize() {
		return mContacterList.size();
	}

	public int getContacterListItem(int index) {
		return mContacterList.get(index);
	}

	public boolean isContainsJoinedUser(int userId) {
		// contains compares the boxed value by equals, so it matches by id value.
		return mJoinedList.contains(userId);
	}

	public void removeJoinedUser(int userId) {
		// Integer.valueOf selects remove(Object), so the user id is removed rather than the entry
		// at that index.
		mJoinedList.remove(Integer.valueOf(userId));
	}

	public void clearContacterList() {
		mContacterList.clear();
	}

	public void addContacterList(int id) {
		if (!mContacterList.contains(id)) {
			mContacterList.add(id);
		}
	}
}
