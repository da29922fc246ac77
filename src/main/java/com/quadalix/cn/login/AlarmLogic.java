/*
 * Keeps a logged-in session alive. One instance per application registers a single receiver for
 * the heartbeat and restart alarm actions. On each heartbeat alarm it either sends a heartbeat
 * packet through TcpManager or, once the count kept by Heartbeat reaches MAX_UNANSWERED, clears
 * that count and starts the restart thread. The restart alarm restarts only when the user is
 * logged in and the TCP connection is closed. Alarms are handled only after onRegisterReceiver has
 * run.
 */
package com.quadalix.cn.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quadalix.net.Heartbeat;
import com.quadalix.net.TcpManager;

import org.talbenor.data.TeamApplication;

/**
 * While logged in: sends the heartbeat (every 30 s, from Heartbeat's timer and alarm) and
 * restarts the connection when heartbeats stay unanswered or the restart alarm finds it closed.
 */
public class AlarmLogic {

	/** Unanswered heartbeats after which the connection counts as lost. */
	private static final int MAX_UNANSWERED = 3;

	/**
	 * Replaced whenever a caller passes a context from a different application object, so the
	 * instance never holds a stale application.
	 */
	private static AlarmLogic mAlarmLogic;
	private TeamApplication mApplication;
	private AlarmReceiver mReceiver;

	private AlarmLogic(Context context) {
		this.mApplication = (TeamApplication) context.getApplicationContext();
	}

	public static synchronized AlarmLogic getInstance(Context context) {
		if (mAlarmLogic == null || mAlarmLogic.mApplication != context.getApplicationContext()) {
			mAlarmLogic = new AlarmLogic(context);
		}
		return mAlarmLogic;
	}

	public synchronized void onRegisterReceiver() {
		// Dropping the old receiver first means repeated calls leave only one registered, so each
		// alarm sends at most one heartbeat.
		onUnregisterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("alarm.team.heartbeat.action");
		filter.addAction("alarm.team.restart.action");
		mReceiver = new AlarmReceiver();
		// Registered on the application context, so alarms are handled independently of any
		// activity's lifetime.
		mApplication.registerReceiver(mReceiver, filter);
	}

	public synchronized void onUnregisterReceiver() {
		if (mReceiver != null) {
			mApplication.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public void onSendHeartbeat() {
		TcpManager manager = mApplication.getTcpManager();
		if (!manager.isLogin()) {
			return;
		}
		Heartbeat heartbeat = Heartbeat.getIntent(mApplication);
		// With MAX_UNANSWERED at 3, the alarm that finds three counted restarts instead of
		// sending, and clearing lets the new connection start from zero.
		if (heartbeat.getHeartbeatSize() >= MAX_UNANSWERED) {
			heartbeat.clearHeartbeatSize();
			manager.onStartRestartThread();
			return;
		}
		byte[] data = new LoginJsonManager(mApplication.getClientAPI()).getHeartbeatJson();
		heartbeat.setHeartbeat(mApplication.getCurrSystermTime());
		manager.onAddSendData(false, data);
	}

	class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("alarm.team.heartbeat.action".equals(intent.getAction())) {
				onSendHeartbeat();
			} else {
				TcpManager manager = mApplication.getTcpManager();
				if (manager.isLogin() && manager.isTcpClosed()) {
					manager.onStartRestartThread();
				}
			}
		}
	}
}
