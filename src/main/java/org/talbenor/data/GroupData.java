package org.talbenor.data;

import com.quadalix.cn.group.GroupItem;

import java.util.HashMap;

/**
 * The group chats the user belongs to, filled from SQLite (queryGroup) and reply 261.
 */
public class GroupData {

	private final HashMap<Integer, GroupItem> mGroupMap = new HashMap<Integer, GroupItem>();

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
		mGroupMap.put(item.getGroupId(), item);
	}

	public synchronized void removeGroupList(int groupId) {
		mGroupMap.remove(groupId);
	}

	public synchronized void clear() {
		mGroupMap.clear();
	}
}
