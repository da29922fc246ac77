/*
 * A lazily created singleton that wraps Android system services: it shows and hides the soft
 * keyboard, reads the app version code, Wi-Fi MAC address and subscriber ID, classifies the active
 * network, and starts a phone call. The string getters return an empty string instead of null when
 * a service, value or permission is missing.
 */
package org.talbenor.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Device facts sent with the login packets, the soft keyboard and the phone dialer.
 */
public class AndroidSystem {

	/** getNetType: no network */
	public static final int NET_NONE = 0;
	/** getNetType: mobile data */
	public static final int NET_MOBILE = 1;
	/** getNetType: Wi-Fi (JsonLogic sends 2 for it, 1 for anything else) */
	public static final int NET_WIFI = 4;

	private static AndroidSystem mAndroidSystem;

	private AndroidSystem() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance, which is then
	 * kept for the life of the process.
	 */
	public static synchronized AndroidSystem getIntent() {
		if (mAndroidSystem == null) {
			mAndroidSystem = new AndroidSystem();
		}
		return mAndroidSystem;
	}

	public void onShowInputKeyboard(Context context, View view) {
		// The view must be non-null here, unlike in onHideInputKeyboard, which skips a null view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void onHideInputKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// Flag 0 hides the keyboard however it was opened.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public int getiVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A version code of 0 means the package lookup failed.
			return 0;
		}
	}

	public String getLocalMacAddress(Context context) {
		try {
			// Any failure along the chain, including a missing service or connection info, yields
			// an empty string.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public String getimsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			// no permission to read it (API 29+)
			return "";
		}
	}

	public int getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NET_NONE;
		}
		// Any connected type other than Wi-Fi counts as mobile, so Wi-Fi gives 4 and mobile data
		// or Ethernet gives 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
	}

	public void onCallPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		// Starting an activity from a non-Activity context needs a new task, otherwise
		// startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
