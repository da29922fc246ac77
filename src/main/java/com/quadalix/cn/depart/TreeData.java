/*
 * Keeps the picker state in four lists that the screen fills and reads through these methods:
 * allowed user ids, chosen user ids (free of duplicates), the rows shown now, and the department
 * path. getSelectList and getUpList return the live lists, so any change a caller makes through
 * them changes this state.
 */
package com.quadalix.cn.depart;

import java.util.ArrayList;

/**
 * State of the department/staff picker: the selectable user ids, the selected ones, the rows
 * shown and the department path (root first).
 */
public class TreeData {

	/**
	 * No duplicate check. contains and the other lookups scan the list linearly.
	 */
	private final ArrayList<Integer> mOptionalList = new ArrayList<Integer>();
	private final ArrayList<Integer> mSelectList = new ArrayList<Integer>();
	private final ArrayList<TreeItem> mTreeIdList = new ArrayList<TreeItem>();
	private final ArrayList<Integer> mUpList = new ArrayList<Integer>();

	public void addOptionalList(int id) {
		mOptionalList.add(id);
	}

	public void clearOptionalList() {
		mOptionalList.clear();
	}

	public boolean containsOptionalList(int id) {
		return mOptionalList.contains(id);
	}

	public int getOptionalListSize() {
		return mOptionalList.size();
	}

	public int getOptionalListItem(int i) {
		return mOptionalList.get(i);
	}

	/** A department's select-all adds ids again; they are kept once. */
	public void addSelectList(int id) {
		if (!mSelectList.contains(id)) {
			mSelectList.add(id);
		}
	}

	/** Removes the id (by value). */
	public void removeSelectList(int id) {
		// Boxed so the id is removed by value and not used as an index. A missing id changes
		// nothing.
		mSelectList.remove(Integer.valueOf(id));
	}

	public void clearSelectList() {
		mSelectList.clear();
	}

	public boolean containsSelectList(int id) {
		return mSelectList.contains(id);
	}

	public ArrayList<Integer> getSelectList() {
		return mSelectList;
	}

	public int getSelectListSize() {
		return mSelectList.size();
	}

	public int getSelectListItem(int i) {
		return mSelectList.get(i);
	}

	public void addTreeIdList(TreeItem item) {
		mTreeIdList.add(item);
	}

	public void clearTreeIdList() {
		mTreeIdList.clear();
	}

	public int getTreeIdListSize() {
		return mTreeIdList.size();
	}

	public TreeItem getTreeIdListItem(int i) {
		return mTreeIdList.get(i);
	}

	public void addUpList(int id) {
		mUpList.add(id);
	}

	/**
	 * An index of 0 puts the id in front. For example, adding 5 and then adding 3 at index 0 gives
	 * [3, 5].
	 */
	public void addUpList(int index, int id) {
		mUpList.add(index, id);
	}

	public void clearUpList() {
		mUpList.clear();
	}

	public ArrayList<Integer> getUpList() {
		return mUpList;
	}

	public int getUpListSize() {
		return mUpList.size();
	}

	public int getUpListItem(int i) {
		return mUpList.get(i);
	}
}
