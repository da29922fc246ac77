package com.quadalix.cn.sign;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Attendance (sign clock) requests of the login sequence: the users whose signs I manage (294,
 * stored in UserInfo for the work grid's sign-manager item), the work-day rules of a year (360,
 * parsed by WorkDayConfig) and today's sign (362). The program has no sign clock screen.
 */
public class SignJsonManager {

	private TeamApplication ta;

	private int todaySignInTime;
	private int todaySignOutTime;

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

	/** 362: today's sign-in and sign-out times (0 = not signed). */
	public void onRevGetTodaySignedInfo(String json) {
		JSONObject person = JsonPacket.parse(json);
		todaySignInTime = JsonPacket.getInt(person, "sign_in_time", 0);
		todaySignOutTime = JsonPacket.getInt(person, "sign_out_time", 0);
	}

	/** 361: my sign was taken; its time becomes today's sign-in or sign-out (sign_type 2). */
	public void onRevUserWorkSigned(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			int time = JsonPacket.getInt(person, "sign_time", ta.getCurrSystermTime());
			if (JsonPacket.getInt(person, "sign_type", 1) == 2) {
				todaySignOutTime = time;
			} else if (todaySignInTime == 0) {
				todaySignInTime = time;
			}
		}
	}

	/** 187, 179, 363: lists shown only by the sign screens, which this program lacks. */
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
