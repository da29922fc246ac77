package com.quadalix.cn.memorandum;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;

import java.util.ArrayList;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Memorandum requests of the login sequence (172). The program has no memorandum screen; the ids
 * of the memoranda still available on the server are kept here.
 */
public class MemorandumJsonManager {

	private ClientAPI mClientAPI;

	private ArrayList<Integer> memorandumIdList = new ArrayList<Integer>();

	public MemorandumJsonManager(Context context) {
		this.mClientAPI = ((TeamApplication) context.getApplicationContext()).getClientAPI();
	}

	public byte[] sendJsonGetAvailableMemorandumIdList() {
		return JsonPacket.create(mClientAPI, 172, new JSONObject());
	}

	public synchronized void parserJsonGetAvailableMemorandumIdList(String json, TeamApplication ta) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			memorandumIdList.clear();
			memorandumIdList.addAll(JsonPacket.getIdList(person, "memo_id_list", "memo_id"));
		}
	}
}
