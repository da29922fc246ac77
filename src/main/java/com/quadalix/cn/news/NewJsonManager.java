package com.quadalix.cn.news;

import com.quadalix.cn.group.GroupItem;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Chat message requests and pushes: offline messages (108, 120) and online ones (110, 119) are
 * stored as recent-news rows in SQLite; the send replies (109, 118) echo the sending row's id.
 */
public class NewJsonManager {

	private TeamApplication ta;

	public NewJsonManager(TeamApplication ta) {
		this.ta = ta;
	}

	public byte[] getOfflineMessageListJson(int userId, int count) {
		return JsonPacket.create(ta.getClientAPI(), 108, "user_id", userId, "get_num", count);
	}

	/** Stores the page's messages. Returns result. */
	public int onRevOfflineMessageList(String json) {
		JSONObject person = JsonPacket.parse(json);
		int result = JsonPacket.getInt(person, "result", 20001);
		if (result < 20000) {
			for (JSONObject item : JsonPacket.getList(person, "msg_list")) {
				insertMessage(item, 0);
			}
		}
		return result;
	}

	/** 0 while the server holds more pages. */
	public int getJsonIsFinished(String json) {
		return JsonPacket.getInt(json, "is_finish", 1);
	}

	public byte[] getOfflineGroupMessageListJson(int groupId, int count) {
		return JsonPacket.create(ta.getClientAPI(), 120, "group_id", groupId, "get_num", count);
	}

	public int onRevOfflineGroupMessageList(String json) {
		JSONObject person = JsonPacket.parse(json);
		int result = JsonPacket.getInt(person, "result", 20001);
		if (result < 20000) {
			int groupId = JsonPacket.getInt(person, "group_id", 0);
			for (JSONObject item : JsonPacket.getList(person, "msg_list")) {
				insertMessage(item, groupId);
			}
		}
		return result;
	}

	public int getJsonGroupId(String json) {
		return JsonPacket.getInt(json, "group_id", 0);
	}

	/** The SQLite row id of the message a send reply answers. */
	public int getJsonClientFlag(String json) {
		return JsonPacket.getInt(json, "client_flag", 0);
	}

	public int getJsonResult(String json) {
		return JsonPacket.getInt(json, "result", 20001);
	}

	/** 110: returns the stored message's row id. */
	public long onRevOnlineMessage(String json) {
		return insertMessage(JsonPacket.parse(json), 0);
	}

	/** 119: returns the stored message's row id. */
	public long onRevOnlineGroupMessage(String json) {
		JSONObject person = JsonPacket.parse(json);
		return insertMessage(person, JsonPacket.getInt(person, "group_id", 0));
	}

	private long insertMessage(JSONObject msg, int groupId) {
		int sendId = JsonPacket.getInt(msg, "send_id", 0);
		NewsItem item = new NewsItem();
		item.setSendId(sendId);
		item.setStaffId(groupId == 0 ? sendId : 0);
		item.setGroupId(groupId);
		item.setType(groupId == 0 ? 1 : 2);
		item.setIsRead(0);
		item.setIsSend(1);
		item.setTime(JsonPacket.getInt(msg, "time", ta.getCurrSystermTime()));
		item.setContent(JsonPacket.getText(msg, "content"));
		item.setSequence(item.getContent());
		String name;
		if (groupId == 0) {
			name = ta.getDepartData().getStaffMap(sendId).getUserName();
		} else {
			GroupItem group = ta.getGroupData().getGroupMap(groupId);
			name = group == null ? "" : group.getGroupName();
		}
		return ta.getSQLiteHelper().insertNews(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), name, item);
	}
}
