package com.quadalix.cn.group;

import com.quadalix.R;
import com.quadalix.cn.news.NewsItem;

import java.util.ArrayList;

import org.json.JSONObject;
import org.talbenor.data.GroupData;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Group chat requests of the login sequence (114, 163, 261) and the group pushes (112, 122, 146).
 * Group info goes to GroupData and SQLite; a push that changes a group leaves a notice row in the
 * recent news whose row id is returned.
 */
public class GroupJsonManager {

	private TeamApplication ta;

	public GroupJsonManager(TeamApplication ta) {
		this.ta = ta;
	}

	public byte[] getGroupChatIdListJson() {
		return JsonPacket.create(ta.getClientAPI(), 114, new JSONObject());
	}

	/**
	 * Fills groupIds with every group of the reply (their info is fetched again) and groupsWithMsg
	 * with those holding offline messages. Returns result.
	 */
	public int getJsonGroupChatIdList(String json, ArrayList<Integer> groupIds, ArrayList<Integer> groupsWithMsg) {
		JSONObject person = JsonPacket.parse(json);
		int result = JsonPacket.getInt(person, "result", 20001);
		if (result < 20000) {
			for (JSONObject item : JsonPacket.getList(person, "group_list")) {
				int groupId = JsonPacket.getInt(item, "group_id", 0);
				if (groupId != 0) {
					groupIds.add(groupId);
					if (JsonPacket.getInt(item, "msg_count", 0) > 0) {
						groupsWithMsg.add(groupId);
					}
				}
			}
		}
		return result;
	}

	public byte[] getGetHandleGroupChatLogListJson() {
		return JsonPacket.create(ta.getClientAPI(), 163, new JSONObject());
	}

	/** Drops the groups the log says I left or that were dissolved (handle_type 2). */
	public void onRevGetHandleGroupChatLogList(String json) {
		for (JSONObject item : JsonPacket.getList(JsonPacket.parse(json), "log_list")) {
			if (JsonPacket.getInt(item, "handle_type", 0) == 2) {
				ta.getGroupData().removeGroupList(JsonPacket.getInt(item, "group_id", 0));
			}
		}
	}

	public byte[] getGroupChatInfoJson(ArrayList<Integer> groupIds) {
		try {
			JSONObject person = new JSONObject();
			person.put("group_id_list", JsonPacket.toIdArray(groupIds, "group_id"));
			return JsonPacket.create(ta.getClientAPI(), 261, person);
		} catch (Exception e) {
		}
		return null;
	}

	/** Stores each group of the reply in GroupData and SQLite. Returns result. */
	public int getJsonGroupChatInfo(String json, GroupData groupData) {
		JSONObject person = JsonPacket.parse(json);
		int result = JsonPacket.getInt(person, "result", 20001);
		if (result < 20000) {
			for (JSONObject info : JsonPacket.getList(person, "group_info_list")) {
				GroupItem item = new GroupItem();
				item.setGroupId(JsonPacket.getInt(info, "group_id", 0));
				item.setGroupName(JsonPacket.getText(info, "group_name"));
				item.setCreater_id(JsonPacket.getInt(info, "creater_id", 0));
				groupData.putGroupMap(item);
				ta.getSQLiteHelper().insertGroup(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), item);
			}
		}
		return result;
	}

	public int getIs_finish_pkt(String json) {
		return JsonPacket.getInt(json, "is_finish_pkt", 1);
	}

	/** 112: a group's info changed. Returns the row id of the notice. */
	public long onRevGroupChatInfoChanged(String json) {
		JSONObject person = JsonPacket.parse(json);
		GroupItem item = updateGroup(person);
		return insertNotice(item, ta.getString(R.string.group_info_changed_text));
	}

	/** 122: a member renamed the group. Returns the row id of the notice. */
	public long onRevOnlineGroupChatNameChanged(String json) {
		JSONObject person = JsonPacket.parse(json);
		GroupItem item = updateGroup(person);
		String name = ta.getDepartData().getStaffMap(JsonPacket.getInt(person, "user_id", 0)).getUserName();
		return insertNotice(item, ta.getString(R.string.group_name_changed_text, name, item.getGroupName()));
	}

	public int getJsonGroupId(String json) {
		return JsonPacket.getInt(json, "group_id", 0);
	}

	private GroupItem updateGroup(JSONObject person) {
		int groupId = JsonPacket.getInt(person, "group_id", 0);
		GroupItem item = ta.getGroupData().getGroupMap(groupId);
		if (item == null) {
			item = new GroupItem();
			item.setGroupId(groupId);
		}
		if (!person.isNull("group_name")) {
			item.setGroupName(JsonPacket.getText(person, "group_name"));
		}
		if (!person.isNull("creater_id")) {
			item.setCreater_id(JsonPacket.getInt(person, "creater_id", 0));
		}
		ta.getGroupData().putGroupMap(item);
		ta.getSQLiteHelper().insertGroup(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), item);
		return item;
	}

	private long insertNotice(GroupItem item, String content) {
		NewsItem news = new NewsItem();
		news.setTime(ta.getCurrSystermTime());
		news.setType(2);
		news.setIsRead(0);
		news.setIsSend(1);
		news.setGroupId(item.getGroupId());
		news.setContent(content);
		news.setSequence(content);
		return ta.getSQLiteHelper().insertNews(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(),
				item.getGroupName(), news);
	}
}
