/*
 * Builds and parses the star-contact packets in order: the class list (319), the stars of chosen
 * classes (320) and one star's details (321). Class and star replies may span several packets;
 * each parse stores what it reads in the database under the current team id and returns
 * is_finish_pkt, so the caller knows when to stop waiting. Class ids gather in a list the caller
 * owns and passes back into 320, while star ids and the requested classes live in a
 * StarDataManager, which the last star packet uses to record each class's fetch time.
 */
package com.quadalix.cn.staffstar;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;
import org.talbenor.logic.TextLogic;

/**
 * 星标联系人协议: 319 分组列表, 320 按分组取星标联系人, 321 单个星标联系人详情.
 */
public class StaffStarJsonManager {

	/**
	 * ta supplies the client API, the current team id and the database helper used by every parse.
	 */
	private TeamApplication ta = null;
	private ClientAPI mClientAPI = null;
	private TextLogic logic = null;

	public StaffStarJsonManager(Context mContext) {
		this.ta = (TeamApplication) mContext.getApplicationContext();
		this.mClientAPI = ta.getClientAPI();
		this.logic = TextLogic.getIntent();
	}

	/**
	 * 请求星标联系人分组列表
	 */
	public byte[] getJsonGetStaffStarClassList() {
		return JsonPacket.create(mClientAPI, 319, new JSONObject());
	}

	/**
	 * Stores every class of the reply (its last_getTime stays as stored) and adds its id to ids.
	 * ids is emptied on the first packet. Returns is_finish_pkt.
	 */
	public int paserJsonGetStaffStarClassList(String json, ArrayList<Integer> ids) {
		// Stays 0 when the field is missing or parsing fails, so the caller treats the reply as
		// not yet finished.
		int is_finish_pkt = 0;
		try {
			// A reply that is not a JSON object throws here and is swallowed, giving back 0 with
			// ids untouched.
			JSONObject person = (JSONObject) new JSONTokener(json).nextValue();
			if (!person.isNull("is_first_pkt") && person.getInt("is_first_pkt") == 1) {
				ids.clear();
			}
			if (!person.isNull("is_finish_pkt")) {
				is_finish_pkt = person.getInt("is_finish_pkt");
			}
			if (!person.isNull("class_list")) {
				int teamId = ta.getUserInfo().getTeamId();
				JSONArray array = person.getJSONArray("class_list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					StaffStarClassData data = new StaffStarClassData();
					// getInt throws when class_id is missing, ending the loop; classes stored
					// before it stay stored and in ids.
					data.setClass_id(obj.getInt("class_id"));
					data.setClass_name(logic.deCodeUrl(obj.optString("class_name")));
					data.setCreate_time(obj.optInt("create_time"));
					data.setUpdate_time(obj.optInt("update_time"));
					// Stored once per packet it appears in; the contains check keeps ids unique,
					// so class 5 sent in packets 1 and 2 is added once.
					ta.getSQLiteHelper().insertStaffStarClass(ta, teamId, data);
					if (!ids.contains(data.getClass_id())) {
						ids.add(data.getClass_id());
					}
				}
			}
		} catch (Exception e) {
		}
		return is_finish_pkt;
	}

	/**
	 * 按分组ID请求星标联系人
	 */
	public byte[] getJsonGetStaffStarListByClass(ArrayList<Integer> classIds) {
		try {
			JSONObject person = new JSONObject();
			JSONArray array = new JSONArray();
			// Ids go into the array in list order; an empty list sends an empty class_id_list.
			for (int i = 0; i < classIds.size(); i++) {
				array.put(classIds.get(i));
			}
			person.put("class_id_list", array);
			return JsonPacket.create(mClientAPI, 320, person);
		} catch (Exception e) {
		}
		// Reached only when building the JSON threw.
		return null;
	}

	/**
	 * Stores every star of the reply and records its id in the manager's temp ids. On the last
	 * packet the requested classes (the manager's classIdListTemp) are marked fetched up to their
	 * update_time. Returns is_finish_pkt.
	 */
	public int paserJsonGetStaffStarListByClass(String json, StarDataManager manager) {
		int is_finish_pkt = 0;
		try {
			JSONObject person = (JSONObject) new JSONTokener(json).nextValue();
			if (!person.isNull("is_finish_pkt")) {
				is_finish_pkt = person.getInt("is_finish_pkt");
			}
			int teamId = ta.getUserInfo().getTeamId();
			if (!person.isNull("star_list")) {
				JSONArray array = person.getJSONArray("star_list");
				for (int i = 0; i < array.length(); i++) {
					StaffStarData data = new StaffStarData();
					paserStaffStar(array.getJSONObject(i), data);
					ta.getSQLiteHelper().insertStaffStarInfo(ta, teamId, data);
					// Each star id is recorded against its own class, so the manager can tell
					// which stars each class now has.
					manager.addStaffTempId(data.getClass_id(), data.getStar_id());
				}
			}
			// Fetch times are written only on the last packet, so an interrupted multi-packet
			// reply leaves the classes unmarked and they can be fetched again.
			if (is_finish_pkt == 1) {
				ArrayList<Integer> classIds = manager.getClassIdListTemp();
				for (int i = 0; i < classIds.size(); i++) {
					StaffStarClassData clsData = manager.getClassData(classIds.get(i));
					ta.getSQLiteHelper().updateStaffStarClassGetTime(ta, teamId, clsData.getClass_id(), clsData.getUpdate_time());
				}
			}
		} catch (Exception e) {
		}
		return is_finish_pkt;
	}

	/**
	 * 请求单个星标联系人详情
	 */
	public byte[] getJsonGetStaffStarInfo(int class_id, int star_id) {
		return JsonPacket.create(mClientAPI, 321, "class_id", class_id, "star_id", star_id);
	}

	/**
	 * Fills starData from a successful reply and updates its stored row. Returns the result
	 * (20047 when the star was deleted), or 20001 when the reply can't be read.
	 */
	public int paserJsonGetStaffStarInfo(String json, StaffStarData starData) {
		// 20001 is at or above 20000, so a reply that can't be read reports failure just as a
		// server refusal does.
		int ret = 20001;
		try {
			JSONObject person = (JSONObject) new JSONTokener(json).nextValue();
			if (!person.isNull("result")) {
				ret = person.getInt("result");
				// Only results below 20000 count as success; other results, such as 20047, leave
				// starData and the database as they were.
				if (ret < 20000) {
					paserStaffStar(person, starData);
					ta.getSQLiteHelper().insertStaffStarInfo(ta, ta.getUserInfo().getTeamId(), starData);
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Throws when class_id or star_id is missing, which the callers catch; the text fields are
	 * optional and become "" after decoding when absent.
	 */
	private void paserStaffStar(JSONObject obj, StaffStarData data) throws Exception {
		data.setClass_id(obj.getInt("class_id"));
		data.setStar_id(obj.getInt("star_id"));
		data.setTag_name(logic.deCodeUrl(obj.optString("tag_name")));
		data.setUser_name(logic.deCodeUrl(obj.optString("user_name")));
		data.setSmall_pic(logic.deCodeUrl(obj.optString("small_pic")));
		data.setBig_pic(logic.deCodeUrl(obj.optString("big_pic")));
		data.setNote(logic.deCodeUrl(obj.optString("note")));
	}
}
