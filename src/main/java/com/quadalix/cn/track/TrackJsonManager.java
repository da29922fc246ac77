package com.quadalix.cn.track;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Track (staff location trail) requests. The login sequence asks for the managers who may see my
 * track (191), kept by TrackManage. The track screens are not part of this program: their lists
 * (180, 182, 190) reach them as the broadcast json.
 */
public class TrackJsonManager {

	private TeamApplication ta;

	public TrackJsonManager(TeamApplication ta) {
		this.ta = ta;
	}

	public byte[] getTrackManagerList() {
		return JsonPacket.create(ta.getClientAPI(), 191, new JSONObject());
	}

	public void onRevGetTrackManagerList(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			TrackManage.getIntent(ta).setManagerList(JsonPacket.getIdList(person, "manager_list", "user_id"));
		}
	}

	public void onRevGetTrackTimeList(String json) {
	}

	public void onRevGetUserTrackLog(String json) {
	}

	public void onRevGetUserTrackStatusList(String json) {
	}
}
