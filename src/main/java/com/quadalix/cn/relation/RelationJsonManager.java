package com.quadalix.cn.relation;

import com.quadalix.cn.login.LoginJsonManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;
import org.talbenor.logic.TextLogic;

/**
 * Related accounts: the same person's accounts in other teams (153, pushes 150/152/154/155) and
 * the switch login into one of them (164). The program has no related-account screen; the list
 * of related user ids is kept here.
 */
public class RelationJsonManager {

	private TeamApplication ta;

	private ArrayList<Integer> relatedUserList = new ArrayList<Integer>();

	public RelationJsonManager(TeamApplication ta) {
		this.ta = ta;
	}

	public byte[] getRelatedUserListJson() {
		return JsonPacket.create(ta.getClientAPI(), 153, new JSONObject());
	}

	public synchronized void getJsonGetRelatedUserList(String json) {
		relatedUserList.clear();
		relatedUserList.addAll(JsonPacket.getIdList(JsonPacket.parse(json), "related_user_list", "user_id"));
	}

	public byte[] getSwitchLoginJson(int teamId, int userId, int peerTeamId, int peerUserId, String account,
			String relatedLoginKey, int versionCode, String mac, String imsi, int netType) {
		try {
			JSONObject person = new JSONObject();
			person.put("team_id", teamId);
			person.put("user_id", userId);
			person.put("peer_team_id", peerTeamId);
			person.put("peer_user_id", peerUserId);
			person.put("account", TextLogic.getIntent().enCodeUrl(account));
			person.put("related_login_key", TextLogic.getIntent().enCodeUrl(relatedLoginKey));
			person.put("version_code", versionCode);
			person.put("mac", TextLogic.getIntent().enCodeUrl(mac));
			person.put("imsi", TextLogic.getIntent().enCodeUrl(imsi));
			person.put("net_type", netType);
			return JsonPacket.create(ta.getClientAPI(), 164, person);
		} catch (Exception e) {
		}
		return null;
	}

	/** 164 answers like a login (100): the user info is read the same way. Returns result. */
	public int getJsonRelatedUserLogin(String json, TeamApplication app) {
		return new LoginJsonManager(app.getClientAPI()).getJsonLogin(json, app.getUserInfo(), app);
	}

	public synchronized void onRevBeAddRelatedUser(String json) {
		int userId = JsonPacket.getInt(json, "user_id", 0);
		if (userId != 0 && !relatedUserList.contains(userId)) {
			relatedUserList.add(userId);
		}
	}

	public synchronized void onRevBeDeleteRelatedUser(String json) {
		relatedUserList.remove(Integer.valueOf(JsonPacket.getInt(json, "user_id", 0)));
	}

	/** 155: a related account logged in; it is related again if it was dropped. */
	public void onRevRelatedUserLogin(String json) {
		onRevBeAddRelatedUser(json);
	}

	/** 154: a related account has new messages; the account must be one of mine. */
	public void getJsonRelatedUserMsgNotice(String json) {
		onRevBeAddRelatedUser(json);
	}
}
