package com.quadalix.cn.sign;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Attendance (sign clock) requests of the login sequence: the users whose signs I manage (294,
 * stored in UserInfo), the work-day rules of a year (360, parsed by WorkDayConfig) and today's
 * sign (362). The program has no sign clock screen, so nothing shows today's sign.
 */
public class SignJsonManager {

	private TeamApplication ta;

	public SignJsonManager(TeamApplication ta) {
		this.ta = ta;
	}

	public byte[] getJsonSignManagerUserList() {
		return JsonPacket.create(ta.getClientAPI(), 294, new JSONObject());
	}

	public void parseJsonSignManagerUserList(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			ta.getUserInfo().setSignManageList(JsonPacket.getIdList(person, "manage_user_list", "user_id"));
		}
	}

	public byte[] getWorkDayConfigJson(int year) {
		return JsonPacket.create(ta.getClientAPI(), 360, "get_year", year);
	}

	public byte[] getTodaySignedInfo() {
		return JsonPacket.create(ta.getClientAPI(), 362, new JSONObject());
	}

	/** 362, 361, 187, 179, 363: today's sign and lists shown only by the sign screens, which this program lacks. */
	public void onRevGetTodaySignedInfo(String json) {
	}

	public void onRevUserWorkSigned(String json) {
	}

	public void onRevDepartSignedStatusList(String json) {
	}

	public void onRevGetUnprocessedSignedLog(String json) {
	}

	public void onRevGetDailySignedList(String json) {
	}

	/** 369: returns is_finish_pkt. */
	public int onRevGetDepartmentSignedList(String json) {
		return JsonPacket.getInt(json, "is_finish_pkt", 1);
	}
}
