package com.quadalix.net;

import com.quadalix.cn.login.LoginJsonManager;

import org.talbenor.data.TeamApplication;

/**
 * Checks the logged-in connection when data is queued but no send thread runs: a closed link is
 * restarted at once; otherwise a heartbeat is sent on it and, when no reply arrives within the wait,
 * the connection is restarted.
 */
public class SyncSignalThread extends Thread {

	private static final long WAIT_TIME = 8000L;

	private final TeamApplication mApplication;
	private final TcpManager mTcpManager;

	public SyncSignalThread(TeamApplication mApplication, TcpManager mTcpManager) {
		this.mApplication = mApplication;
		this.mTcpManager = mTcpManager;
	}

	@Override
	public void run() {
		if (mTcpManager.isTcpClosed()) {
			mTcpManager.onStartRestartThread();
			return;
		}
		mTcpManager.SyncSignalType = TcpManager.SyncSignalSendType;
		byte[] data = new LoginJsonManager(mApplication.getClientAPI()).getHeartbeatJson();
		if (!mTcpManager.onSend(data, 0, data.length)) {
			mTcpManager.onStartRestartThread();
			return;
		}
		try {
			Thread.sleep(WAIT_TIME);
		} catch (InterruptedException e) {
			return;
		}
		if (mTcpManager.SyncSignalType != TcpManager.SyncSignalRevType && mTcpManager.isLogin()) {
			mTcpManager.onStartRestartThread();
		}
	}
}
