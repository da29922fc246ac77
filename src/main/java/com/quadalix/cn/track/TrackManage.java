package com.quadalix.cn.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.json.JsonPacket;

/**
 * Keeps the track state of the logged-in user: the managers allowed to see my position, the
 * server time last synced (97) and, once registered after login, answers a manager's position
 * request (184) with the last known location.
 */
public class TrackManage {

	private static TrackManage manage;

	private TeamApplication ta;

	private ArrayList<Integer> managerList = new ArrayList<Integer>();

	private boolean isRegister = false;

	private TrackManage(Context context) {
		this.ta = (TeamApplication) context.getApplicationContext();
	}

	public static synchronized TrackManage getIntent(Context context) {
		if (manage == null) {
			manage = new TrackManage(context);
		}
		return manage;
	}

	protected synchronized void setManagerList(ArrayList<Integer> list) {
		managerList.clear();
		managerList.addAll(list);
	}

	/** Saves the synced server time with the device's uptime, so a track point can be timed offline. */
	public void saveCurrSystermTime() {
		SharedPreferences.Editor edit = ta.getSharedPreferences("track", Context.MODE_PRIVATE).edit();
		edit.putInt("server_time", ta.getCurrSystermTime());
		edit.putLong("elapsed_time", SystemClock.elapsedRealtime() / 1000);
		edit.apply();
	}

	/** After login: position requests are answered from now on. */
	public void onRegisterReceiver() {
		isRegister = true;
	}

	/** 184: a manager asks where I am; answered with the last known location when allowed. */
	public void onReceiveGetMyPostion(String json) {
		int managerId = JsonPacket.getInt(json, "manager_id", 0);
		Location location = null;
		synchronized (this) {
			if (!isRegister || !managerList.contains(managerId)) {
				return;
			}
		}
		try {
			LocationManager lm = (LocationManager) ta.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (location == null || l.getTime() > location.getTime())) {
					location = l;
				}
			}
		} catch (SecurityException e) {
		}
		if (location != null) {
			byte[] data = JsonPacket.create(ta.getClientAPI(), 184, "manager_id", managerId,
					"longitude", String.valueOf(location.getLongitude()), "latitude",
					String.valueOf(location.getLatitude()), "time", ta.getCurrSystermTime());
			ta.getTcpManager().onAddSendData(true, data);
		}
	}
}
