package com.quadalix.cn.customer.repay;

import android.content.Context;

import org.json.JSONObject;
import org.talbenor.json.JsonPacket;

/**
 * The pushed result of a repay check (445). JsonLogic counts it as unread in UserInfo.
 */
public class RepayJsonManager {

	public RepayJsonManager(Context context) {
	}

	/** {con_id, plan_id, repay_id, check_status (1 passed, 2 refused)}. */
	public int[] paserJsonOnlineRecvCheckRepayLogResult(String json) {
		JSONObject person = JsonPacket.parse(json);
		return new int[] { JsonPacket.getInt(person, "con_id", 0), JsonPacket.getInt(person, "plan_id", 0),
				JsonPacket.getInt(person, "repay_id", 0), JsonPacket.getInt(person, "check_status", 0) };
	}
}
