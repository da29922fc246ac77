/*
 * Keeps one department's fields and two ordered int lists: member user ids and child department
 * ids. Only the list accessors are synchronized on the item, so one thread can fill a list while
 * another reads it; the scalar getters and setters take no lock.
 */
package com.quadalix.cn.depart;

import java.util.ArrayList;

/**
 * One department: its leader (staffId), parent (departUpId, 0 = top), members and children.
 */
public class DepartItem {

	private int departId;
	/**
	 * Starts as "" and the setter maps null to "", so getDepartName never returns null.
	 */
	private String departName = "";
	private int departUpId;
	private int staffId;
	private int sort;
	private final ArrayList<Integer> mStaffList = new ArrayList<Integer>();
	private final ArrayList<Integer> mDepartList = new ArrayList<Integer>();

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName == null ? "" : departName;
	}

	public int getDepartUpId() {
		return departUpId;
	}

	public void setDepartUpId(int departUpId) {
		this.departUpId = departUpId;
	}

	public int getStaffId() {
		return staffId;
	}

	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public synchronized int getStaffListSize() {
		return mStaffList.size();
	}

	/**
	 * The index must lie in 0..size-1, or ArrayList throws IndexOutOfBoundsException.
	 */
	public synchronized int getStaffListItem(int i) {
		return mStaffList.get(i);
	}

	public synchronized boolean containsStaffList(int userId) {
		return mStaffList.contains(userId);
	}

	/**
	 * Inserts at index 0..size and shifts later ids back. There is no duplicate check, so the same
	 * id can be listed twice.
	 */
	public synchronized void addStaffList(int index, int userId) {
		mStaffList.add(index, userId);
	}

	/** Removes the user id (by value). */
	public synchronized void removeStaffList(int userId) {
		// Boxing picks remove(Object), so the id is matched by value and not taken as a position.
		// Only the first occurrence goes.
		mStaffList.remove(Integer.valueOf(userId));
	}

	public synchronized void clearStaffList() {
		mStaffList.clear();
	}

	public synchronized int getDepartListSize() {
		return mDepartList.size();
	}

	public synchronized int getDepartListItem(int i) {
		return mDepartList.get(i);
	}

	public synchronized boolean containsDepartList(int did) {
		return mDepartList.contains(did);
	}

	/**
	 * Appends at the end with no duplicate check.
	 */
	public synchronized void addDepartList(int did) {
		mDepartList.add(did);
	}
}
