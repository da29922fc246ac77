/*
 * Keeps one process-wide settings object backed by a SharedPreferences file for each team and user
 * pair. It stores notification switches, work-item visibility flags, one-time markers and cached
 * JSON drafts. getIntence creates the instance on the first call and repoints it at another file
 * when the ids change, so every holder then reads and writes the new pair's file. It also plays
 * the notification sound and vibration, each gated by its stored switch.
 */
package org.talbenor.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class ConfigManager {

	/**
	 * Ids of the pair whose preferences file is currently open; getIntence compares them on every
	 * call.
	 */
	private int TeamId, UserId;
	private static ConfigManager manager;
	private SharedPreferences preferences;
	/**
	 * Only the context from the first getIntence call is kept; it is used for the vibrator service
	 * and the media player.
	 */
	private Context mContext;
	/**
	 * Holds the last player started by msgTipsSound so the next call can release it first.
	 */
	private MediaPlayer player;

	private ConfigManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Synchronized so that concurrent calls cannot create two instances or interleave a file
	 * switch.
	 */
	public static synchronized ConfigManager getIntence(Context context, int TeamId, int UserId) {

		if (manager == null) {
			manager = new ConfigManager(context);
			manager.TeamId = TeamId;
			manager.UserId = UserId;
			// The file name joins both ids: TeamId 3 and UserId 17 give config_3_17.
			String configName = "config_" + TeamId + "_" + UserId;
			manager.preferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
		} else if (manager.TeamId != TeamId || manager.UserId != UserId) {
			manager.TeamId = TeamId;
			manager.UserId = UserId;
			String configName = "config_" + manager.TeamId + "_" + manager.UserId;
			manager.preferences = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
		}
		return manager;
	}

	public void switchTipsShake(boolean isOpen) {
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		Editor edit = preferences.edit();
		edit.putBoolean("switchTipsShake", isOpen);
		edit.commit();
	}

	public boolean getTipsShake() {
		// The shake, sound and push switches default to true, so each is on until false is saved.
		return preferences.getBoolean("switchTipsShake", true);
	}

	public void msgTipsShake() {
		if (getTipsShake()) {
			try {
				// Any exception here, such as a null vibrator service, is caught and ignored, so
				// the call just produces no vibration.
				Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			} catch (Exception e) {

			}
		}
	}

	public void switchTipsSound(boolean isOpen) {
		Editor edit = preferences.edit();
		edit.putBoolean("switchTipsSound", isOpen);
		edit.commit();
	}

	public boolean getTipsSound() {
		return preferences.getBoolean("switchTipsSound", true);
	}

	public void msgTipsSound() {
		if (getTipsSound()) {
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				// A player still held from an earlier call is released before a new one is built.
				if (player != null) {
					player.release();
					player = null;
				}
				player = new MediaPlayer();
				// MediaPlayer needs the stream type set before setDataSource and prepare take
				// effect.
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				MediaPlayerListener listener = new MediaPlayerListener();
				player.setOnCompletionListener(listener);
				player.setOnErrorListener(listener);
				player.setDataSource(mContext, notification);
				// prepare blocks until the default notification sound is ready, and any failure
				// along the way ends the call silently.
				player.prepare();
				player.start();
			} catch (Exception e) {
			}
		}
	}

	public void switchMsgPush(boolean isOpen) {
		Editor edit = preferences.edit();
		edit.putBoolean("switchMsgPush", isOpen);
		edit.commit();
	}

	public boolean getMsgPush() {
		return preferences.getBoolean("switchMsgPush", true);
	}

	public void saveApplyBusinessTripCacheContent(String json_mxt) {
		Editor edit = preferences.edit();
		edit.putString("ApplyBusinessTripCacheContent", json_mxt);
		edit.commit();
	}

	public String getApplyBusinessTripCacheContent() {
		// Each cache getter returns an empty string when nothing has been saved under its key.
		return preferences.getString("ApplyBusinessTripCacheContent", "");
	}

	public void saveApplyFeeCacheContent(String json_mxt) {
		Editor edit = preferences.edit();
		edit.putString("ApplyFeeCacheContent", json_mxt);
		edit.commit();
	}

	public String getApplyFeeCacheContent() {
		return preferences.getString("ApplyFeeCacheContent", "");
	}

	public void saveApplyFinanceCacheContent(String json_mxt) {
		Editor edit = preferences.edit();
		edit.putString("ApplyFinanceCacheContent", json_mxt);
		edit.commit();
	}

	public String getApplyFinanceCacheContent() {
		return preferences.getString("ApplyFinanceCacheContent", "");
	}

	public void saveApplyHolidayCacheContent(String json_mxt) {
		Editor edit = preferences.edit();
		edit.putString("ApplyHolidayCacheContent", json_mxt);
		edit.commit();
	}

	public String getApplyHolidayCacheContent() {
		return preferences.getString("ApplyHolidayCacheContent", "");
	}

	public void saveApplyWorkCacheContent(String json_mxt) {
		Editor edit = preferences.edit();
		edit.putString("ApplyWorkCacheContent", json_mxt);
		edit.commit();
	}

	public String getApplyWorkCacheContent() {
		return preferences.getString("ApplyWorkCacheContent", "");
	}

	public boolean isInitMemorandumLebel() {
		// Returns false exactly once per preferences file and records true on that call, so only
		// the first call for a given file sees false.
		boolean bool = preferences.getBoolean("isInitMemorandumLebel", false);
		if (!bool) {
			Editor edit = preferences.edit();
			edit.putBoolean("isInitMemorandumLebel", true);
			edit.commit();
		}
		return bool;
	}

	public void saveMemorandumCacheContent(String json_mxt) {
		Editor edit = preferences.edit();
		edit.putString("MemorandumCacheContent", json_mxt);
		edit.commit();
	}

	public String getMemorandumCacheContent() {
		return preferences.getString("MemorandumCacheContent", "");
	}

	public void saveWorkConfigFirstGet(boolean isFirst) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkConfigFirstGet", isFirst);
		edit.commit();
	}

	public boolean getWorkConfigFirstGet() {
		// Defaults to false until saveWorkConfigFirstGet stores a value.
		return preferences.getBoolean("WorkConfigFirstGet", false);
	}

	public void saveUpdateApplyUserType() {
		Editor edit = preferences.edit();
		// These markers can only be set to true here, and their getters report false until then.
		edit.putBoolean("UpdateApplyUserType", true);
		edit.commit();
	}

	public boolean getUpdateApplyUserType() {
		return preferences.getBoolean("UpdateApplyUserType", false);
	}

	public void saveUpdateApplyReportUserType() {
		Editor edit = preferences.edit();
		edit.putBoolean("UpdateApplyReportUserType", true);
		edit.commit();
	}

	public boolean getUpdateApplyReportUserType() {
		return preferences.getBoolean("UpdateApplyReportUserType", false);
	}

	public boolean getWorkItemShowOtherLocation() {
		// Every work-item visibility flag defaults to true and reads true until false is saved for
		// it.
		return preferences.getBoolean("WorkItemShowOtherLocation", true);
	}

	public void saveWorkItemShowOtherLocation(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowOtherLocation", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowOtherMemorandum() {
		return preferences.getBoolean("WorkItemShowOtherMemorandum", true);
	}

	public void saveWorkItemShowOtherMemorandum(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowOtherMemorandum", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowOtherLocationSign() {
		return preferences.getBoolean("WorkItemShowOtherLocationSign", true);
	}

	public void saveWorkItemShowOtherLocationSign(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowOtherLocationSign", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowWorkReport() {
		return preferences.getBoolean("WorkItemShowWorkReport", true);
	}

	public void saveWorkItemShowWorkReport(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowWorkReport", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowWorkTask() {
		return preferences.getBoolean("WorkItemShowWorkTask", true);
	}

	public void saveWorkItemShowWorkTask(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowWorkTask", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowWorkApply() {
		return preferences.getBoolean("WorkItemShowWorkApply", true);
	}

	public void saveWorkItemShowWorkApply(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowWorkApply", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowCrmManager() {
		return preferences.getBoolean("WorkItemShowCrmManager", true);
	}

	public void saveWorkItemShowCrmManager(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowCrmManager", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowCrmSaleChance() {
		return preferences.getBoolean("WorkItemShowCrmSaleChance", true);
	}

	public void saveWorkItemShowCrmSaleChance(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowCrmSaleChance", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowCrmSaleDashboard() {
		return preferences.getBoolean("WorkItemShowCrmSaleDashboard", true);
	}

	public void saveWorkItemShowCrmSaleDashboard(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowCrmSaleDashboard", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowSignClock() {
		return preferences.getBoolean("WorkItemShowSignClock", true);
	}

	public void saveWorkItemShowSignClock(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowSignClock", isShow);
		edit.commit();
	}

	public boolean getWorkItemShowSignManager() {
		return preferences.getBoolean("WorkItemShowSignManager", true);
	}

	public void saveWorkItemShowSignManager(boolean isShow) {
		Editor edit = preferences.edit();
		edit.putBoolean("WorkItemShowSignManager", isShow);
		edit.commit();
	}

	public void saveApplyCustomCacheContent(String json_mxt, int tm_id) {
		Editor edit = preferences.edit();
		// Keys are suffixed with tm_id, so each id keeps its own draft; tm_id 5 uses
		// ApplyCustomCacheContent_5.
		edit.putString("ApplyCustomCacheContent_" + tm_id, json_mxt);
		edit.commit();
	}

	public String getApplyCustomCacheContent(int tm_id) {
		return preferences.getString("ApplyCustomCacheContent_" + tm_id, "");
	}

	/**
	 * Releases the player itself when playback ends or fails, so a finished sound does not hold
	 * its resources until the next msgTipsSound call.
	 */
	private class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mp != null) {
				mp.release();
			}
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (mp != null) {
				mp.release();
			}
			// Returning false marks the error as not handled by this listener.
			return false;
		}
	}
}
