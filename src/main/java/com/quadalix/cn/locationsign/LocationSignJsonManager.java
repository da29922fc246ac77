package com.quadalix.cn.locationsign;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Location-sign requests JsonLogic handles. The login sequence asks for the location managers
 * (240), kept by LocSignUserManager. The sign screens' replies (241-244, 350) give JsonLogic their
 * result and paging here; the screens take the records from the broadcast.
 */
public class LocationSignJsonManager {

	private TeamApplication ta;

	public LocationSignJsonManager(TeamApplication ta) {
		this.ta = ta;
	}

	public byte[] getJsonGetLocationManagerUserList() {
		return JsonPacket.create(ta.getClientAPI(), 240, new JSONObject());
	}

	public void parserJsonGetLocationManagerUserList(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			LocSignUserManager.getIntence().setUserList(JsonPacket.getIdList(person, "manager_list", "user_id"));
		}
	}

	public void parserJsonGetLocationUserTimeList(String json) {
	}

	/** 242: returns is_finish_pkt. */
	public int parserJsonGetUserLocSignLog(String json) {
		return JsonPacket.getInt(json, "is_finish_pkt", 1);
	}

	/** 243: returns result. */
	public int parserJsonSendUserLocSign(String json) {
		return JsonPacket.getInt(json, "result", 20001);
	}

	/** 244: returns result. */
	public int parserJsonResault(String json) {
		return JsonPacket.getInt(json, "result", 20001);
	}

	/** 350: returns is_finish_pkt. */
	public int onRevGetUserLocalSignLogList(String json) {
		return JsonPacket.getInt(json, "is_finish_pkt", 1);
	}
}
