package com.quadalix.cn.pubnotice;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;

import java.util.ArrayList;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Public notices: the unread count of the login sequence (298, into UserInfo), the pushed notice
 * (301) and the notice managers (454, kept here). The program has no notice screen.
 */
public class PublicNoticeJsonManager {

	private ClientAPI mClientAPI;

	private TeamApplication ta;

	private ArrayList<Integer> managerList = new ArrayList<Integer>();

	public PublicNoticeJsonManager(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
		this.mClientAPI = ta.getClientAPI();
	}

	public byte[] getJsonGetUnReadPublicMsgSum() {
		return JsonPacket.create(mClientAPI, 298, new JSONObject());
	}

	public void paserJsonGetUnReadPublicMsgSum(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			ta.getUserInfo().setUnread_pubnotice_count(JsonPacket.getInt(person, "unread_sum", 0));
		}
	}

	/** 301: returns the notice's creator id. */
	public int paserJsonOnlineReceivePublicNotice(String json) {
		return JsonPacket.getInt(json, "creator_id", 0);
	}

	public byte[] getJsonGetPublicNoticeManagerList() {
		return JsonPacket.create(mClientAPI, 454, new JSONObject());
	}

	public synchronized void onRevGetPublicNoticeManagerList(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			managerList.clear();
			managerList.addAll(JsonPacket.getIdList(person, "manager_list", "user_id"));
		}
	}
}
