/*
 * A process-wide singleton that, while registered, holds a partial wake lock, sets a 30 s
 * repeating wakeup alarm for a heartbeat broadcast, and runs a Timer task that sends a heartbeat
 * through AlarmLogic every 30 s after a 40 s delay. onUnregisterReceiver undoes all three and runs
 * first on each registration, so registering twice does not stack tasks or locks. It also keeps a
 * count and the time of recorded heartbeats for callers.
 */
package com.quadalix.net;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.quadalix.cn.login.AlarmLogic;

import java.util.Timer;
import java.util.TimerTask;

import org.talbenor.data.TeamApplication;

public class Heartbeat {
	
	private static Heartbeat mHeartbeat = null;
	private Timer mTimer;
	private TimerTask mTask;
	private int HeartbeatSize;
	private long HeartbeatTime;
	private PowerManager.WakeLock wakeLock;
	private TeamApplication mApplication;
	
	private Heartbeat(Context mContext){
		// Keeps the application context, so the singleton does not hold an Activity.
		this.mApplication = (TeamApplication) mContext.getApplicationContext();
		mTimer = new Timer();
	}
	
	/**
	 * Only the context from the first call is used; contexts passed on later calls are ignored.
	 */
	public synchronized static Heartbeat getIntent(Context mContext) {
		if (mHeartbeat == null) {
			mHeartbeat = new Heartbeat(mContext);
		}
		return mHeartbeat;
	}
	
	@SuppressLint("Wakelock")
	public void onRegisterReceiver(){
		onUnregisterReceiver();
		PowerManager mPowerManager = (PowerManager) mApplication.getSystemService(Context.POWER_SERVICE);
		wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
		wakeLock.acquire();
		AlarmManager am = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("alarm.team.heartbeat.action");
		PendingIntent sender = PendingIntent.getBroadcast(mApplication, 0, intent, PendingIntent.FLAG_NO_CREATE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30000L, 30000L, sender);
		mTask = new HeartbeatTask();
		// The first send comes 40 s after registration, then 70 s, 100 s and so on.
		mTimer.schedule(mTask, 40000L, 30000L);
	}
	
	public synchronized void onUnregisterReceiver(){
		if(mTask != null){
			mTask.cancel();
			mTask = null;
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		Intent _intent = new Intent("alarm.team.heartbeat.action");
		PendingIntent sender = PendingIntent.getBroadcast(mApplication, 0, _intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
	
	class HeartbeatTask extends TimerTask {
		@Override
		public void run() {
			AlarmLogic.getInstance(mApplication).onSendHeartbeat();
		}
	}
	
	/**
	 * Records the time of the latest heartbeat and counts how many have been recorded since
	 * clearHeartbeatSize.
	 */
	public void setHeartbeat(long time){
		HeartbeatTime = time;
		HeartbeatSize += 1;
	}
	
	public long getHeartbeatTime(){
		return HeartbeatTime;
	}
	
	public int getHeartbeatSize(){
		return HeartbeatSize;
	}
	
	public void clearHeartbeatSize(){
		HeartbeatSize = 0;
	}

}
