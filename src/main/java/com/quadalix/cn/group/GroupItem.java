/*
 * Plain holder for one group. setGroupName maps null to "", so the name is never null, and both
 * ids stay 0 until set.
 */
package com.quadalix.cn.group;

/**
 * One group chat: its id, name and creator.
 */
public class GroupItem {

	private int groupId;
	private String groupName = "";
	private int creater_id;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName == null ? "" : groupName;
	}

	public int getCreater_id() {
		return creater_id;
	}

	public void setCreater_id(int creater_id) {
		this.creater_id = creater_id;
	}
}
