/*
 * Holds per-user settings in SharedPreferences named "config_<team>_<user>" through one shared
 * instance, which is rebound whenever the team or user id changes. Message tips and the
 * work-config flag are passed on to ConfigManager for the same ids, while the track and CRM caches
 * and the delete-apply-report flag are written here. getIntence must be called with the current
 * ids first, because every other method reads the fields it sets.
 */
package org.talbenor.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per team and user settings. They live in the same "config_<team>_<user>" preferences as
 * ConfigManager, whose message tips and work-config flag are used here.
 */
public class UserConfig {

	private static UserConfig mConfig;
	private Context mContext;
	/**
	 * These ids choose the preferences file and the ConfigManager. They start at 0 and are set by
	 * getIntence.
	 */
	private int TeamId, UserId;
	private SharedPreferences preferences;

	private UserConfig(Context context) {
		this.mContext = context.getApplicationContext();
	}

	public static synchronized UserConfig getIntence(Context context, int TeamId, int UserId) {
		if (mConfig == null || mConfig.mContext != context.getApplicationContext()) {
			mConfig = new UserConfig(context);
		}
		// preferences is null on a fresh instance, so the file is opened even when the ids equal
		// the initial 0s. For example, moving from (1001, 10005) to (1001, 10003) reopens
		// config_1001_10003.
		if (mConfig.preferences == null || mConfig.TeamId != TeamId || mConfig.UserId != UserId) {
			mConfig.TeamId = TeamId;
			mConfig.UserId = UserId;
			mConfig.preferences = mConfig.mContext.getSharedPreferences("config_" + TeamId + "_" + UserId,
					Context.MODE_PRIVATE);
		}
		return mConfig;
	}

	private ConfigManager getConfigManager() {
		// The lookup runs on each call, so it follows the ids of the latest getIntence.
		return ConfigManager.getIntence(mContext, TeamId, UserId);
	}

	public void msgTipsShake() {
		getConfigManager().msgTipsShake();
	}

	public void msgTipsSound() {
		getConfigManager().msgTipsSound();
	}

	public void saveWorkConfigFirstGet(boolean isFirst) {
		getConfigManager().saveWorkConfigFirstGet(isFirst);
	}

	public void saveTrackManageCache(String json) {
		preferences.edit().putString("TrackManageCache", json).commit();
	}

	public void saveCRMManageCache(String json) {
		preferences.edit().putString("CRMManageCache", json).commit();
	}

	public boolean getDeleteApplyReportFlag() {
		return preferences.getBoolean("DeleteApplyReportFlag", false);
	}

	public void saveDeleteApplyReportFlag() {
		// This only ever sets true; no method here clears the flag.
		preferences.edit().putBoolean("DeleteApplyReportFlag", true).commit();
	}
}
