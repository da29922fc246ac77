/*
 * Keeps app-wide settings in the private "System" SharedPreferences behind one shared instance.
 * These are the login server host and port, which fall back to the defaults until saveLoginServer
 * writes them, an experience flag, a login flag and a stored apply model JSON string. Every save
 * uses commit, so a read that comes right after it sees the new value.
 */
package org.talbenor.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings in the "System" preferences: the login server address, the login and
 * experience flags and the last apply model list.
 */
public class SystemConfig {

	public static final String DEFAULT_LOGIN_HOST = "tcp.server.example";
	public static final int DEFAULT_LOGIN_PORT = 49850;

	/**
	 * The one shared instance. getIntence replaces it whenever a different application context is
	 * passed in.
	 */
	private static SystemConfig mConfig;
	private Context mContext;
	private SharedPreferences preferences;

	private SystemConfig(Context context) {
		// Storing the application context, not the caller's, makes getIntence's identity check
		// compare the same kind of object.
		mContext = context.getApplicationContext();
		preferences = mContext.getSharedPreferences("System", Context.MODE_PRIVATE);
	}

	public static synchronized SystemConfig getIntence(Context context) {
		// This is a reference comparison, so a new Application object gets a fresh instance bound
		// to it.
		if (mConfig == null || mConfig.mContext != context.getApplicationContext()) {
			mConfig = new SystemConfig(context);
		}
		return mConfig;
	}

	public String getLoginHost() {
		return preferences.getString("LoginHost", DEFAULT_LOGIN_HOST);
	}

	public int getLoginPort() {
		return preferences.getInt("LoginPort", DEFAULT_LOGIN_PORT);
	}

	public void saveLoginServer(String host, int port) {
		// Host and port go in one edit so they change together.
		preferences.edit().putString("LoginHost", host).putInt("LoginPort", port).commit();
	}

	public boolean isExperience() {
		return preferences.getBoolean("isExperience", false);
	}

	public void saveExperience(boolean isExperience) {
		preferences.edit().putBoolean("isExperience", isExperience).commit();
	}


	public void saveLogin(boolean isLogin) {
		preferences.edit().putBoolean("isLogin", isLogin).commit();
	}

	public void saveApplyModelJson(String json) {
		preferences.edit().putString("ApplyModelJson", json).commit();
	}
}
