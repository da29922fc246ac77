/*
 * Builds and parses BBS JSON packets through JsonPacket, using the ClientAPI taken once from the
 * application in the constructor. The 314 request has an empty body. Its reply replaces
 * managerList wholesale, but only on success, so a failed reply leaves the previous managers in
 * place.
 */
package com.quadalix.cn.community;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;

import java.util.ArrayList;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Community (BBS) requests of the login sequence: the BBS managers (314), kept here. The program
 * has no community screen.
 */
public class BBSJsonManager {

	private ClientAPI mClientAPI;

	private ArrayList<Integer> managerList = new ArrayList<Integer>();

	public BBSJsonManager(Context context) {
		this.mClientAPI = ((TeamApplication) context.getApplicationContext()).getClientAPI();
	}

	public byte[] getJsonGetBBSManagerList() {
		return JsonPacket.create(mClientAPI, 314, new JSONObject());
	}

	public synchronized void paserJsonGetBBSManagerList(String json) {
		JSONObject person = JsonPacket.parse(json);
		// A missing result reads as 20001, which fails the below-20000 success test.
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			managerList.clear();
			managerList.addAll(JsonPacket.getIdList(person, "manager_list", "user_id"));
		}
	}

	/** 311: {result, bbs_id}. */
	public int[] paserJsonBBSDelete(String json) {
		JSONObject person = JsonPacket.parse(json);
		return new int[] { JsonPacket.getInt(person, "result", 20001), JsonPacket.getInt(person, "bbs_id", 0) };
	}
}
