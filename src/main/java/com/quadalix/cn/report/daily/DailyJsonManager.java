package com.quadalix.cn.report.daily;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Builds and parses the daily report requests the login sequence and JsonLogic use. The program
 * has no daily report screen, so the report ids are only kept here by list type.
 */
public class DailyJsonManager {

	private ClientAPI mClientAPI;

	private LinkedHashMap<Integer, ArrayList<Integer>> reportIdMap = new LinkedHashMap<Integer, ArrayList<Integer>>();

	public DailyJsonManager(Context context) {
		this.mClientAPI = ((TeamApplication) context.getApplicationContext()).getClientAPI();
	}

	/** type 1 = my reports, 2 = reports sent to me, 3 = copied to me; start_idx/get_num page. */
	public byte[] sendJsonGetReportIDList(int type, int userId, int start, int count) {
		return JsonPacket.create(mClientAPI, 133, "type", type, "user_id", userId, "start_idx", start, "get_num", count);
	}

	/** Keeps the reply's report ids under its type; a page starting at 0 replaces the type's list. */
	public synchronized void parseJsonGetReportIDList(String json) {
		JSONObject person = JsonPacket.parse(json);
		int type = JsonPacket.getInt(person, "type", 0);
		if (!reportIdMap.containsKey(type) || JsonPacket.getInt(person, "start_idx", 0) == 0) {
			reportIdMap.put(type, new ArrayList<Integer>());
		}
		for (int id : JsonPacket.getIdList(person, "report_id_list", "report_id")) {
			if (!reportIdMap.get(type).contains(id)) {
				reportIdMap.get(type).add(id);
			}
		}
	}

	/** Returns the ids of the reports in the reply (134). */
	public int[] parseJsonGetReportListByIdArr(String json) {
		return JsonPacket.toArray(JsonPacket.getIdList(JsonPacket.parse(json), "report_info_list", "report_id"));
	}

	/** Returns the echoed client_flag (135). */
	public int parseJsonGetReplyListByUTime(String json) {
		return JsonPacket.getInt(json, "client_flag", 0);
	}

	public byte[] sendJsonGetNewlyReportReplyList(int userId) {
		return JsonPacket.create(mClientAPI, 136, "user_id", userId);
	}

	/** Returns how many new replies the reply lists (136). */
	public int parseJsonGetNewlyReportReplyList(String json) {
		return JsonPacket.getList(JsonPacket.parse(json), "reply_info_list").size();
	}

	/** Returns the replied report's id (131), -1 when the server refused. */
	public int parseJsonReplyReport(String json) {
		JSONObject person = JsonPacket.parse(json);
		return JsonPacket.getInt(person, "result", 20001) < 20000 ? JsonPacket.getInt(person, "report_id", -1) : -1;
	}

	/** Returns the id of the report a pushed reply belongs to (132). */
	public int parseJsonRecvReplyOnline(String json) {
		return JsonPacket.getInt(json, "report_id", 0);
	}

	/** Returns {report_id, type} of a pushed report (130) and puts it first in its type's list. */
	public synchronized int[] parseJsonRecvReportOnline(String json) {
		JSONObject person = JsonPacket.parse(json);
		int reportId = JsonPacket.getInt(person, "report_id", 0);
		int type = JsonPacket.getInt(person, "type", 0);
		if (reportId != 0 && reportIdMap.containsKey(type) && !reportIdMap.get(type).contains(reportId)) {
			reportIdMap.get(type).add(0, reportId);
		}
		return new int[] { reportId, type };
	}
}
