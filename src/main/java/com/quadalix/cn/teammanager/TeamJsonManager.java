package com.quadalix.cn.teammanager;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;
import com.quadalix.cn.depart.DepartItem;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;
import org.talbenor.logic.TextLogic;

/**
 * Team administration: the team's managers (245, kept in DepartData), the requests to join the
 * team (416, their count kept in UserInfo for the recent-news list) and a department's new
 * leader (248).
 */
public class TeamJsonManager {

	private ClientAPI mClientAPI;

	private TeamApplication ta;

	public TeamJsonManager(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
		this.mClientAPI = ta.getClientAPI();
	}

	public byte[] getUserJoinTeamRequestList() {
		return JsonPacket.create(mClientAPI, 416, new JSONObject());
	}

	public void onRevGetUserJoinTeamRequestList(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			ta.getUserInfo().setJoin_request_count(JsonPacket.getList(person, "request_list").size());
		}
	}

	public byte[] getTeamManagerList() {
		return JsonPacket.create(mClientAPI, 245, new JSONObject());
	}

	public void onRevGetTeamManagerList(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			ta.getDepartData().setTeamManagerList(JsonPacket.getIdList(person, "manager_list", "user_id"));
		}
	}

	/** 248: the department keeps its name and parent; leader_id becomes its leader. */
	public byte[] getUpdateDepartment(DepartItem item, int leaderId) {
		return JsonPacket.create(mClientAPI, 248, "did", item.getDepartId(), "depart_name",
				TextLogic.getIntent().enCodeUrl(item.getDepartName()), "parent_did", item.getDepartUpId(),
				"leader_id", leaderId);
	}

	public int getJsonResult(String json) {
		return JsonPacket.getInt(json, "result", 20001);
	}

	public int getDepartId(String json) {
		return JsonPacket.getInt(json, "did", 0);
	}
}
