package com.quadalix.cn.customer.info;

import android.content.Context;

import com.clientlib.teamjni.ClientAPI;

import org.json.JSONObject;
import org.talbenor.data.TeamApplication;
import org.talbenor.data.UserInfo;
import org.talbenor.json.JsonPacket;

/**
 * Customer follow-up (progress) replies JsonLogic handles, and the unread CRM counts the login
 * sequence asks for (220), stored in UserInfo.
 */
public class CustomerProgressJsonManager {

	private ClientAPI mClientAPI;

	private TeamApplication ta;

	public CustomerProgressJsonManager(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
		this.mClientAPI = ta.getClientAPI();
	}

	public byte[] getJsonGetCustomerBusinessUnreadNum() {
		return JsonPacket.create(mClientAPI, 220, new JSONObject());
	}

	/** 220: unread follow-up replies on customers, businesses, contracts, and repays to check. */
	public void parserJsonGetCustomerBusinessUnreadNum(String json) {
		JSONObject person = JsonPacket.parse(json);
		if (JsonPacket.getInt(person, "result", 20001) < 20000) {
			UserInfo info = ta.getUserInfo();
			info.setUnread_ctm_count(JsonPacket.getInt(person, "unread_ctm_count", 0));
			info.setUnread_bus_count(JsonPacket.getInt(person, "unread_bus_count", 0));
			info.setUnread_con_count(JsonPacket.getInt(person, "unread_con_count", 0));
			info.setUnread_repay_count(JsonPacket.getInt(person, "unread_repay_count", 0));
		}
	}

	/** 212: {pro_id, customer_id}; pro_id is -2 at the team space limit, -1 on another failure. */
	public int[] parserJsonReplyProgress(String json) {
		JSONObject person = JsonPacket.parse(json);
		int result = JsonPacket.getInt(person, "result", 20001);
		int proId = result < 20000 ? JsonPacket.getInt(person, "pro_id", 0) : result == 20048 ? -2 : -1;
		return new int[] { proId, JsonPacket.getInt(person, "customer_id", 0) };
	}

	/** 213: {pro_id, customer_id} of a reply pushed to me. */
	public int[] parserJsonOnlineReceiveReplyProgress(String json) {
		JSONObject person = JsonPacket.parse(json);
		int customerId = JsonPacket.getInt(person, "customer_id", 0);
		ta.getUserInfo().setUnread_ctm_count(ta.getUserInfo().getUnread_ctm_count() + 1);
		return new int[] { JsonPacket.getInt(person, "pro_id", 0), customerId };
	}

	/** 201: the new progress id, -2 at the team space limit, -1 on another failure. */
	public int parserCreateCustomerProgress(String json) {
		JSONObject person = JsonPacket.parse(json);
		int result = JsonPacket.getInt(person, "result", 20001);
		if (result < 20000) {
			return JsonPacket.getInt(person, "pro_id", -1);
		}
		return result == 20048 ? -2 : -1;
	}

	public void parserJsonGetNewReplyProgressByIDList(String json) {
	}

	/** 209: returns is_finish_pkt. */
	public int parserJsonGetProgressInfoByIDList(String json) {
		return JsonPacket.getInt(json, "is_finish_pkt", 1);
	}

	/** 208: returns is_finish_pkt. */
	public int parserJsonGetProgressIDList(String json) {
		return JsonPacket.getInt(json, "is_finish_pkt", 1);
	}
}
