package org.talbenor.data;

import com.quadalix.cn.group.GroupItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The group chats the user belongs to, filled from SQLite (queryGroup) and reply 261.
 */
public class GroupData {

	private final HashMap<Integer, GroupItem> mGroupMap = new HashMap<Integer, GroupItem>();
	private final ArrayList<Integer> mGroupList = new ArrayList<Integer>();

	/** Never null: an unknown group gives an empty item. */
	public synchronized GroupItem getGroupMap(int groupId) {
		GroupItem item = mGroupMap.get(groupId);
		if (item == null) {
			item = new GroupItem();
			item.setGroupId(groupId);
		}
		return item;
	}

	public synchronized void putGroupMap(GroupItem item) {
		if (mGroupMap.put(item.getGroupId(), item) == null) {
			mGroupList.add(item.getGroupId());
		}
	}

	public synchronized void removeGroupList(int groupId) {
		mGroupList.remove(Integer.valueOf(groupId));
		mGroupMap.remove(groupId);
	}

	public synchronized int getGroupListSize() {
		return mGroupList.size();
	}

	public synchronized int getGroupListItem(int i) {
		return mGroupList.get(i);
	}

	public synchronized void clear() {
		mGroupMap.clear();
		mGroupList.clear();
	}
}
