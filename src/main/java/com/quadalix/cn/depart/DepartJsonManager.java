/*
 * Builds request packets through ClientAPI for the departments (102), the staff (260) and one
 * user's info (106), and parses the matching JSON replies. Replies 102 and 260 can span several
 * packets. A packet flagged is_first_pkt clears the in-memory data before its rows are added, and
 * each row is written both to SQLite and to DepartData under the current team and user ids. Reply
 * 106 only updates the UserInfo passed in. Any exception while reading a reply ends its handling
 * quietly, and rows already stored stay.
 */
package com.quadalix.cn.depart;

import android.icu.text.Transliterator;
import android.os.Build;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.logic.TextLogic;

/**
 * The team organisation: departments (102), staff (260), the user's own staff info (106) and the
 * organisation's update time in the misc info (104). What arrives is stored in SQLite and in
 * DepartData.
 */
public class DepartJsonManager {

	/**
	 * Built on first use and shared by all instances. Only setPinyin touches it, and that method
	 * is static synchronized, so it is created once.
	 */
	private static Transliterator sPinyin;

	private TeamApplication ta;
	private ClientAPI mClientAPI;
	private TextLogic logic;

	public DepartJsonManager(TeamApplication ta) {
		this.ta = ta;
		this.mClientAPI = ta.getClientAPI();
		this.logic = TextLogic.getIntent();
	}

	private byte[] onCreatePacket(int requestId, JSONObject json) {
		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		// Returns null when ClientAPI reports that it could not build the packet, so callers must
		// check before sending.
		if (mClientAPI.onCreatePacket(outData, requestId, json.toString())) {
			return outData.GetByteBufferBytes();
		}
		return null;
	}

	private JSONObject parse(String json) throws Exception {
		// The cast makes a top-level array or bare value throw ClassCastException. Every caller
		// here catches it.
		return (JSONObject) new JSONTokener(json).nextValue();
	}

	private String getString(JSONObject person, String key) throws Exception {
		// A missing key or JSON null gives "". Any other value goes through TextLogic.deCodeUrl.
		return person.isNull(key) ? "" : logic.deCodeUrl(person.getString(key));
	}

	public byte[] getTeamOrganizationJson() {
		return onCreatePacket(102, new JSONObject());
	}

	/** Reply 102: the first packet replaces the departments. */
	public void getJsonTeamOrganization(String json) {
		try {
			JSONObject person = parse(json);
			int teamId = ta.getUserInfo().getTeamId();
			int userId = ta.getUserInfo().getUserId();
			// Clears only the in-memory departments. SQLite is only inserted into here.
			if (person.optInt("is_first_pkt") == 1) {
				ta.getDepartData().clearDepart();
			}
			if (person.isNull("depart_list")) {
				return;
			}
			JSONArray list = person.getJSONArray("depart_list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				DepartItem item = new DepartItem();
				// did is required: getInt throws when it is missing, which stops the loop, so
				// earlier rows of this packet stay and later ones are dropped. The optInt fields
				// default to 0, so a row without parent_did becomes a top department.
				item.setDepartId(o.getInt("did"));
				item.setDepartName(getString(o, "depart_name"));
				item.setDepartUpId(o.optInt("parent_did"));
				item.setStaffId(o.optInt("leader_id"));
				item.setSort(o.optInt("sort"));
				ta.getSQLiteHelper().insertDepart(ta, teamId, userId, item);
				ta.getDepartData().putDepartMap(item);
			}
		} catch (Exception e) {
		}
	}

	public byte[] getTeamEmployeeListJson() {
		return onCreatePacket(260, new JSONObject());
	}

	/**
	 * Reply 260: the first packet replaces the staff. After the last one the organisation counts
	 * as fetched at the team's update time.
	 */
	public void getJsonTeamEmployeeList(String json) {
		try {
			JSONObject person = parse(json);
			int teamId = ta.getUserInfo().getTeamId();
			int userId = ta.getUserInfo().getUserId();
			if (person.optInt("is_first_pkt") == 1) {
				ta.getDepartData().clearStaff();
			}
			if (!person.isNull("staff_list")) {
				JSONArray list = person.getJSONArray("staff_list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject o = list.getJSONObject(i);
					StaffItem item = new StaffItem();
					item.setUserId(o.getInt("user_id"));
					item.setUserName(getString(o, "nick_name"));
					item.setDepart_Id(o.optInt("department_id"));
					item.setUserPosition(getString(o, "position"));
					item.setUserUrl(getString(o, "head_pic_url"));
					setPinyin(item);
					ta.getSQLiteHelper().insertStaff(ta, teamId, userId, item);
					ta.getDepartData().putStaffMap(item);
				}
			}
			// Only the packet flagged is_finish_pkt records the team update time from UserInfo,
			// with flag 1.
			if (person.optInt("is_finish_pkt") == 1) {
				ta.getSQLiteHelper().insertFristTime(ta, teamId, userId, ta.getUserInfo().getTeam_update_time(), 1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 0 both when the flag is absent and when the text does not parse.
	 */
	public int getIs_finish_pkt(String json) {
		try {
			return parse(json).optInt("is_finish_pkt");
		} catch (Exception e) {
		}
		return 0;
	}

	public byte[] getStaffInfoJson(int userId) {
		try {
			JSONObject person = new JSONObject();
			person.put("user_id", userId);
			return onCreatePacket(106, person);
		} catch (Exception e) {
		}
		return null;
	}

	/** Reply 106: the user's own name, department and picture. */
	public void getJsonMyEmployeeInfo(String json, UserInfo info) {
		try {
			JSONObject person = parse(json);
			// A result of 20000 or more leaves info untouched. An absent result passes, and so
			// does one below 20000.
			if (!person.isNull("result") && person.getInt("result") >= 20000) {
				return;
			}
			// A reply for another user_id, or one without user_id (0), is ignored.
			if (person.optInt("user_id") != info.getUserId()) {
				return;
			}
			info.setNick_name(getString(person, "nick_name"));
			info.setDepartment_id(person.optInt("department_id"));
			info.setHead_pic_url(getString(person, "head_pic_url"));
		} catch (Exception e) {
		}
	}

	/** The organisation's update time in reply 104; 0 when absent. */
	public int getJsonUpdateTeamTime(String json) {
		try {
			return parse(json).optInt("team_update_time");
		} catch (Exception e) {
		}
		return 0;
	}

	/** Full pinyin and initials of the name, which the staff searches match. */
	private static synchronized void setPinyin(StaffItem item) {
		String name = item.getUserName();
		String latin = name.toLowerCase();
		// android.icu's Transliterator is used only from API 29. Below that, the lowercased name
		// is split as it stands. For example, "Ann Lee" gives "annlee" and "al".
		if (Build.VERSION.SDK_INT >= 29) {
			if (sPinyin == null) {
				sPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
			}
			latin = sPinyin.transliterate(name);
		}
		StringBuilder full = new StringBuilder();
		StringBuilder first = new StringBuilder();
		// trim keeps a leading space from yielding an empty first word. An empty name yields [""],
		// which the length check skips, so both values become "".
		for (String word : latin.trim().split("\\s+")) {
			if (word.length() > 0) {
				full.append(word);
				first.append(word.charAt(0));
			}
		}
		item.setSprll1(full.toString());
		item.setSprll2(first.toString());
	}
}
