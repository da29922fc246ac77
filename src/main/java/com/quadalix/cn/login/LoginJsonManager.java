package com.quadalix.cn.login;

import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_REQUEST_DATA;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.talbenor.data.HelpInfo;
import org.talbenor.data.LastVersionInfo;
import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.logic.TextLogic;

/**
 * Requests and replies of the login sequence: login address (11), login (100), misc info (104),
 * managed departments (323, 324), system time (97), kick-out (96, 99), account info change (105),
 * the heartbeat (1) and the app type (107).
 */
public class LoginJsonManager {

	/** The client kind sent with 107: this Android app. */
	private static final int APP_TYPE_ANDROID = 1;

	private ClientAPI mClientAPI;
	private TextLogic logic;

	public LoginJsonManager(ClientAPI mClientAPI) {
		this.mClientAPI = mClientAPI;
		this.logic = TextLogic.getIntent();
	}

	private byte[] onCreatePacket(int requestId, JSONObject json) {
		OUT_REQUEST_DATA outData = new OUT_REQUEST_DATA();
		if (mClientAPI.onCreatePacket(outData, requestId, json.toString())) {
			return outData.GetByteBufferBytes();
		}
		return null;
	}

	private JSONObject parse(String json) throws Exception {
		return (JSONObject) new JSONTokener(json).nextValue();
	}

	private int getInt(String json, String key, int def) {
		try {
			JSONObject person = parse(json);
			if (!person.isNull(key)) {
				return person.getInt(key);
			}
		} catch (Exception e) {
		}
		return def;
	}

	private String getString(JSONObject person, String key) throws Exception {
		return person.isNull(key) ? "" : logic.deCodeUrl(person.getString(key));
	}

	public byte[] getHeartbeatJson() {
		return onCreatePacket(1, new JSONObject());
	}

	/** Asks the login server for the logic server of the team (11). */
	public byte[] getLoginAddrJson(int teamId, int clientFlag) {
		try {
			JSONObject person = new JSONObject();
			person.put("team_id", teamId);
			person.put("client_flag", clientFlag);
			return onCreatePacket(11, person);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reply 11: stores the logic server address in the login item. Returns the result, 20001 when
	 * the reply can't be read.
	 */
	public int getJsonLoginAddr(String json, LoginItem item, UserInfo info) {
		int result = 20001;
		try {
			JSONObject person = parse(json);
			if (!person.isNull("result")) {
				result = person.getInt("result");
			}
			if (result < 20000) {
				item.setLogic_server_ip(getString(person, "logic_server_ip"));
				item.setLogic_server_port(person.getInt("logic_server_port"));
			}
		} catch (Exception e) {
			result = 20001;
		}
		return result;
	}

	public int getJsonClientFlag(String json) {
		return getInt(json, "client_flag", 0);
	}

	/** netType: 2 Wi-Fi, 1 other (100). */
	public byte[] getLoginJson(String account, int teamId, String password, int versionCode, String mac,
			String imsi, int netType) {
		try {
			JSONObject person = new JSONObject();
			person.put("account", logic.enCodeUrl(account));
			person.put("team_id", teamId);
			person.put("password", logic.enCodeUrl(password));
			person.put("version_code", versionCode);
			person.put("mac", logic.enCodeUrl(mac));
			person.put("imsi", logic.enCodeUrl(imsi));
			person.put("net_type", netType);
			return onCreatePacket(100, person);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reply 100 (also 164, 189): on success (0 < result < 20000) fills the user. Returns the
	 * result, 20001 when the reply can't be read.
	 */
	public int getJsonLogin(String json, UserInfo info, TeamApplication app) {
		int result = 20001;
		try {
			JSONObject person = parse(json);
			if (!person.isNull("result")) {
				result = person.getInt("result");
			}
			if (result > 0 && result < 20000) {
				info.setUserId(person.getInt("user_id"));
				info.setTeamId(person.optInt("team_id", info.getTeamId()));
				info.setNick_name(getString(person, "nick_name"));
				info.setTeam_name(getString(person, "team_name"));
				info.setTeam_pay_type(person.optInt("team_pay_type"));
				info.setDepartment_id(person.optInt("department_id"));
				info.setIs_nb_admin(person.optInt("is_nb_admin"));
				info.setIs_system_admin(person.optInt("is_system_admin"));
				info.setHead_pic_url(getString(person, "head_pic_url"));
				info.setLocked_notice_url(getString(person, "locked_notice_url"));
				info.setFile_server_url(getString(person, "file_server_url"));
			}
		} catch (Exception e) {
			result = 20001;
		}
		return result;
	}

	/** 1 on the user's first login. */
	public int getJsonIsFirstLogin(String json) {
		return getInt(json, "is_first_login", 0);
	}

	/** Reply 189, an experience account's login: read as a login reply. */
	public int onRevExperienceUserLogin(String json, UserInfo info, TeamApplication app) {
		return getJsonLogin(json, info, app);
	}

	/** Reply 97: keeps the difference between server and device time. */
	public void onRevSystemTime(String json, UserInfo info) {
		int time = getInt(json, "system_time", 0);
		if (time > 0) {
			info.setTime_difference(time - System.currentTimeMillis() / 1000L);
		}
	}

	/** Push 105: which of the user's data changed. */
	public int getJsonChangeInfoType(String json) {
		return getInt(json, "change_info_type", 0);
	}

	public byte[] getMiscInfo(int versionCode) {
		try {
			JSONObject person = new JSONObject();
			person.put("version_code", versionCode);
			return onCreatePacket(104, person);
		} catch (Exception e) {
		}
		return null;
	}

	/** Reply 104: help page and newest version. The team update time is read by DepartJsonManager. */
	public void getJsonMiscInfo(String json, HelpInfo help, LastVersionInfo version, UserInfo info) {
		try {
			JSONObject person = parse(json);
			if (!person.isNull("result") && person.getInt("result") >= 20000) {
				return;
			}
			help.setHelp_url(getString(person, "help_url"));
			version.setLast_version_code(person.optInt("last_version_code"));
			version.setLast_version_url(getString(person, "last_version_url"));
		} catch (Exception e) {
		}
	}

	/** Push 99: 1 clears the saved password, 2 deletes the saved login. */
	public int getJsonKickType(String json) {
		return getInt(json, "kick_type", 0);
	}

	/** Push 96: 1 logs the user out. */
	public int getJsonType(String json) {
		return getInt(json, "type", 0);
	}

	public byte[] getManageDepartList() {
		return onCreatePacket(323, new JSONObject());
	}

	public byte[] getCrmManageDepartList() {
		return onCreatePacket(324, new JSONObject());
	}

	private int getDepartListSize(String json) {
		try {
			JSONObject person = parse(json);
			if (!person.isNull("result") && person.getInt("result") < 20000 && !person.isNull("depart_list")) {
				return person.getJSONArray("depart_list").length();
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/** Reply 323: how many departments the user manages. */
	public void onRevGetManageDepartList(String json, TeamApplication app) {
		app.getUserInfo().setManageListSize(getDepartListSize(json));
	}

	/** Reply 324: how many departments the user manages in CRM (more than 0 = CRM manager). */
	public void onRevGetCrmManageDepartList(String json, TeamApplication app) {
		app.getUserInfo().setCrmManageListSize(getDepartListSize(json));
	}

	/** Tells the server the kind of app the user runs (107). */
	public byte[] updateUserAppType() {
		try {
			JSONObject person = new JSONObject();
			person.put("app_type", APP_TYPE_ANDROID);
			return onCreatePacket(107, person);
		} catch (Exception e) {
		}
		return null;
	}
}
