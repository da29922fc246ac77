package com.quadalix.cn.task;

import java.util.ArrayList;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Mission (task) requests and pushes JsonLogic handles. The program has no task screen: what
 * JsonLogic and the work grid read is the unread mission count in UserInfo.
 */
public class TaskJsonManager {

	private TeamApplication ta;

	public TaskJsonManager(TeamApplication ta) {
		this.ta = ta;
	}

	public byte[] getUnreadMissionIdCountJson() {
		return JsonPacket.create(ta.getClientAPI(), 368, new JSONObject());
	}

	/** 368: the number of unread missions the reply lists. */
	public int getTaskCount(String json) {
		return JsonPacket.getIdList(JsonPacket.parse(json), "mission_id_list", "mission_id").size();
	}

	/** 366: fills missionIds with the reply's mission ids. */
	public void onRevGetMissionIdList(String json, ArrayList<Integer> missionIds) {
		missionIds.addAll(JsonPacket.getIdList(JsonPacket.parse(json), "mission_id_list", "mission_id"));
	}

	public byte[] getMissionInfoByIdListJson(ArrayList<Integer> missionIds) {
		try {
			JSONObject person = new JSONObject();
			person.put("mission_id_list", JsonPacket.toIdArray(missionIds, "mission_id"));
			return JsonPacket.create(ta.getClientAPI(), 367, person);
		} catch (Exception e) {
		}
		return null;
	}

	/** 367: recounts the unread missions (is_read 0) among those of the reply. */
	public void onRevGetMissionInfoByIdList(String json) {
		int unread = 0;
		for (JSONObject item : JsonPacket.getList(JsonPacket.parse(json), "mission_info_list")) {
			if (JsonPacket.getInt(item, "is_read", 1) == 0) {
				unread++;
			}
		}
		ta.getUserInfo().setTask_count(unread);
	}

	/** 124: a mission was given to me; one more unread. */
	public void onRevOnlineCreatedMssion(String json) {
		ta.getUserInfo().setTask_count(ta.getUserInfo().getTask_count() + 1);
	}

	/** 126: a reply to one of my missions; one more unread. */
	public void onRevOnlineReplyMssion(String json) {
		ta.getUserInfo().setTask_count(ta.getUserInfo().getTask_count() + 1);
	}

	/** 364: {result, mission_id}. */
	public int[] paserJsonDeleteMissionInfo(String json) {
		JSONObject person = JsonPacket.parse(json);
		return new int[] { JsonPacket.getInt(person, "result", 20001), JsonPacket.getInt(person, "mission_id", 0) };
	}
}
