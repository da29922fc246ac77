package org.talbenor.json;

import android.content.Context;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;

/**
 * Cooperation (micro collaboration): the count of new cooperations and replies the login sequence
 * asks for (428), stored in UserInfo; the pushes 437/438 add to it in JsonLogic.
 */
public class MicroCollaborationJsonManager {

	private TeamApplication ta;

	public MicroCollaborationJsonManager(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
	}

	public byte[] getJsonGetNewCooperationCount() {
		return JsonPacket.create(ta.getClientAPI(), 428, new JSONObject());
	}

	public void paserJsonGetNewCooperationCount(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			ta.getUserInfo().setUnread_cooperation_count(JsonPacket.getInt(person, "new_count", 0));
		}
	}
}
