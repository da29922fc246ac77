/*
 * Owns the main TCP link and its threads. onLogicConnect connects, starts a receive thread and,
 * once the first send succeeds, a send thread that drains the TcpSendDataInfo queue through
 * onSendData. onLoginConnect opens a separate short-lived connection for a login request and reads
 * one reply. A failed send requeues its data and starts TcpRestartThread, which calls
 * onRestartLogin to reconnect from stored credentials. A logged-in flag kept in SharedPreferences
 * gates restarts and sync threads, and SyncSignalType is shared with TcpLogic.
 */
package com.quadalix.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quadalix.cn.login.LoginData;
import com.quadalix.cn.login.LoginItem;
import com.quadalix.cn.login.LoginJsonManager;

import org.talbenor.data.TeamApplication;
import org.talbenor.system.SystemConfig;

public class TcpManager extends TcpConnect implements TcpInterface{

	private TeamApplication mApplication;
	private TcpSendDataInfo mTcpSendDataInfo;
	private TcpSendThread mTcpSendThread;
	private TcpRecvThread mRecvThread;
	private TcpLogic mTcpLogic;
	private TcpRestartThread mTcpRestartThread;

	private TcpConnect mLoginTcpConnect;

	private SharedPreferences preferences;

	public static final int SyncSignalIdleType = 0;
	public static final int SyncSignalSendType = 1;
	public static final int SyncSignalRevType = 2;
	/**
	 * TcpLogic's workers set this to SyncSignalRevType each time they dispatch a response.
	 */
	protected int SyncSignalType = SyncSignalIdleType;

	public TcpManager(TeamApplication mApplication) {
		this.mApplication = mApplication;
		this.mTcpLogic = new TcpLogic(mApplication, this);
		this.mTcpSendDataInfo = new TcpSendDataInfo();
		preferences = mApplication.getSharedPreferences("TCP", Context.MODE_PRIVATE);
	}

	@Override
	public void ConnectException() {
		Intent intent = new Intent("org.talbenor.data.Connect.Action");
		mApplication.sendBroadcast(intent);
	}

	@Override
	public void onLoginConnect(final String ip, final int port, final byte[] data) {
		new Thread() {
			public void run() {
				// Stops the main link's threads and connection, and any earlier login connection,
				// before sending the login request.
				onStopConnect();
				try {
					mLoginTcpConnect = new TcpConnect() {
						@Override
						public void ConnectException() {
							Intent intent = new Intent("org.talbenor.data.Connect.Action");
							mApplication.sendBroadcast(intent);
							if(isLogin()){
								onStartRestartThread();
							}
						}
					};
					// Only one reply is read, and the connection is closed right after, whether
					// the connect, send or read succeeded or not.
					if (mLoginTcpConnect.onConnect(ip, port)) {
						if (mLoginTcpConnect.onSend(data, 0, data.length)) {
							mTcpLogic.recvData(mLoginTcpConnect);
						}
					}
					mLoginTcpConnect.OnClose();
					mLoginTcpConnect = null;
				} catch (Exception e) {}
			}
		}.start();
	}

	@Override
	public boolean onLogicConnect(final String ip, final int port, final byte[] data, boolean isLogic) {
		// The login flag is stored before the thread starts, so restart checks see it while the
		// connection is still being made.
		setLogin(isLogic);
		new Thread() {
			public void run() {
				if (onConnect(ip, port)) {
					// The receive thread is already running before the first send, and the send
					// thread starts only if that first send succeeds.
					onStartTcpThread();
					if (onSend(data, 0, data.length)) {
						mTcpSendThread = new TcpSendThread(TcpManager.this);
						mTcpSendThread.start();
					}
				}
			}
		}.start();
		// Returns true at once; the connection outcome is not reported here.
		return true;
	}

	public void onStartTcpThread(){
		onStopTcpThread();
		onStopRestartThread();
		mRecvThread = new TcpRecvThread(this, this);
		mRecvThread.start();
	}

	@Override
	public synchronized void onStartRestartThread() {
		// In experience mode no restart thread is created and a broadcast is sent instead.
		// Otherwise at most one restart thread exists, and only while logged in.
		if(!SystemConfig.getIntence(mApplication).isExperience()){
			if(mTcpRestartThread == null){
				if(isLogin()){
					mTcpRestartThread = new TcpRestartThread(mApplication, this);
					mTcpRestartThread.start();
				}
			}
		}else{
			Intent intent = new Intent("org.talbenor.data.Experience.Action");
			mApplication.sendBroadcast(intent);
		}
	}

	@Override
	public void onStopTcpThread() {
		mTcpSendDataInfo.removeRestartDataList();
		if(mRecvThread != null){
			mRecvThread.onStop();
			mRecvThread = null;
		}
		if(mTcpSendThread != null){
			mTcpSendThread.onStop();
			mTcpSendThread = null;
		}
	}

	@Override
	public void onStopRestartThread() {
		if(mTcpRestartThread != null){
			mTcpRestartThread.onStop();
			mTcpRestartThread = null;
		}
	}

	@Override
	public boolean onSendData() throws InterruptedException {
		boolean result = false;
		TcpSendDataInfo.TcpSendItem sendData = mTcpSendDataInfo.getFirstDataListItem();
		if(sendData != null){
			if(sendData.data != null){
				// An item marked isSleep waits 6 s before sending when the current team id is in
				// TcpLogic's sleep list.
				if(sendData.isSleep){
					if(mTcpLogic.isGetSleep()){
						Thread.sleep(6000);
					}
				}
				result = onSend(sendData.data, 0, sendData.data.length);
				// A failed send puts the item back in the queue and starts the restart thread, and
				// the method returns false.
				if(!result){
					mTcpSendDataInfo.addDataListItem(sendData.data, sendData.isRestart, sendData.isSleep);
					onStartRestartThread();
				}
			}else{
				// An item with null data counts as sent.
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean onAddSendData(boolean isRestart, byte[] data) {
		// Queues the data with isSleep set to true. With no send thread, it starts a
		// SyncSignalThread if logged in and no restart is pending, then returns false.
		boolean result = true;
		mTcpSendDataInfo.addDataListItem(data, isRestart, true);
		if(mTcpSendThread != null){
			mTcpSendThread.onRestart();
		}else{
			if(isLogin()){
				if(mTcpRestartThread == null){
					new SyncSignalThread(this.mApplication, this).start();
				}
			}
			result = false;
		}
		return result;
	}

	public boolean onAddSendData(boolean isRestart, boolean isSleep, byte[] data){
		// Like the two-argument form but with a caller-chosen isSleep; here the result is true
		// only when a send thread was woken.
		boolean result = false;
		mTcpSendDataInfo.addDataListItem(data, isRestart, isSleep);
		if(mTcpSendThread != null){
			mTcpSendThread.onRestart();
			result = true;
		}else{
			if(isLogin() && mTcpRestartThread == null){
				new SyncSignalThread(this.mApplication, this).start();
			}
		}
		return result;
	}

	@Override
	public boolean onRecvStart(TcpConnect mTcpConnect) {
		return mTcpLogic.recvData(mTcpConnect);
	}

	@Override
	public void onStartStateTcp() {
		if(isLogin()){
			new SyncSignalThread(this.mApplication, this).start();
		}
	}

	@Override
	public void onCloseConnect() {
		// The field is read once into a local because the login thread sets it to null when it
		// finishes.
		TcpConnect loginConnect = mLoginTcpConnect;
		if(loginConnect != null){
			loginConnect.OnClose();
		}
		// The heartbeat stops whenever the connection closes.
		Heartbeat.getIntent(mApplication).onUnregisterReceiver();
		OnClose();
	}

	@Override
	public void onStopConnect() {
		onStopTcpThread();
		onCloseConnect();
	}

	@Override
	public void onRestartLogin() {
		// Stored credentials are used only while the logged-in flag is set. The first stored
		// account is taken, and nothing happens if it has no password.
		if(isLogin()){
			onStopTcpThread();
			onCloseConnect();
			LoginData mData = new LoginData();
			mApplication.getSQLiteHelper().queryLoginInfo(mApplication, mData);
			if(mData.getEmailListSize() > 0)
			{
				String account = mData.getEmailListItem(0);
				LoginItem mLoginItem = mData.getEmailMap(account);
				if(mLoginItem != null){
					if(!TextUtils.isEmpty(mLoginItem.getPassword())){
						mApplication.getLoginItem().setAccount(account);
						mApplication.getLoginItem().setPassword(mLoginItem.getPassword());
						mApplication.getLoginItem().setTeamId(mLoginItem.getTeamId());
						byte []data = new LoginJsonManager(mApplication.getClientAPI()).getLoginAddrJson(mApplication.getLoginItem().getTeamId(), 0);
						// Reconnects through the login connection, whose ConnectException override
						// starts the restart thread again while still logged in.
						onLoginConnect(SystemConfig.getIntence(mApplication).getLoginHost(), SystemConfig.getIntence(mApplication).getLoginPort(), data);
					}
				}
			}
		}
	}

	@Override
	public void onDestroyTcp() {
		// The flag is cleared first so that no new restart or sync thread starts while the
		// teardown thread runs.
		setLogin(false);
		new Thread(){
			public void run() {
				onStopConnect();
				onStopRestartThread();
				mTcpSendDataInfo.clearAllDataList();
			};
		}.start();
	}

	public boolean isTcpClosed(){
		return isClosed();
	}

	public void setLogin(boolean isLogin) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isLogin", isLogin);
		editor.commit();
	}

	public boolean isLogin(){
		return preferences.getBoolean("isLogin", false);
	}
}
