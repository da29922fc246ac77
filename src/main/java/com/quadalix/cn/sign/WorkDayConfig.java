package com.quadalix.cn.sign;

import android.content.Context;

import org.talbenor.data.TeamApplication;
import org.talbenor.system.UserConfig;

/**
 * Takes the work-day configuration reply (360) into the shared WorkDayManager: the weekday rules
 * and the year's holidays and adjusted work days. Once taken, the login no longer needs to fetch it.
 */
public class WorkDayConfig {

	private static WorkDayConfig config;

	private TeamApplication ta;

	private WorkDayConfig(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
	}

	public static synchronized WorkDayConfig getIntence(Context context) {
		if (config == null) {
			config = new WorkDayConfig(context);
		}
		return config;
	}

	public void onRevGetWorkdaysConfigInfo(String json) {
		WorkDayManager manager = WorkDayManager.getIntence();
		manager.parserWeekDayJson(json);
		manager.parserRestAdjustJson(json);
		UserConfig.getIntence(ta, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId()).saveWorkConfigFirstGet(false);
	}
}
