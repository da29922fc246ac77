/*
 * Reads framed packets from a TcpConnect and hands their contents to JsonLogic. Each frame starts
 * with a 10-byte header: its first four bytes must match a fixed tag, and its last two bytes give
 * the total frame length. The rest of the frame is read into one buffer and decoded by ClientAPI
 * into a request id and JSON strings. Each string is then handled on a thread pool chosen by
 * request id.
 */
package com.quadalix.net;

import com.quadalix.cn.login.JsonLogic;
import com.clientlib.teamjni.ClientAPI;
import com.clientlib.teamjni.OUT_JSON_DATA;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.talbenor.data.TeamApplication;

public class TcpLogic {

	/**
	 * Header length; the size field sits in the header's last two bytes, at indices 8 and 9.
	 */
	private final int PackageFirstHeadTagLen = 10;
	private final byte[] PackageFirstHeadTag = new byte[]{80, 67, 72, 67};

	private TeamApplication mApp;
	private TcpManager mTcpManager;

	private ClientAPI mWaClientAPI;
	private JsonLogic mJsonLogic;

	private ExecutorService mExecutorService;
	private ExecutorService mMaxExecutorService;

	private ArrayList<Integer> mSleepList;

	public TcpLogic(TeamApplication mApp, TcpManager mTcpManager) {
		this.mApp = mApp;
		this.mTcpManager = mTcpManager;
		this.mWaClientAPI = mApp.getClientAPI();
		this.mJsonLogic = new JsonLogic(mApp);
		// The single-thread pool keeps responses for most request ids in arrival order, while the
		// three-thread pool lets the listed ids run side by side.
		this.mExecutorService = Executors.newFixedThreadPool(1);
		this.mMaxExecutorService = Executors.newFixedThreadPool(3);
		mSleepList = new ArrayList<Integer>();
		onAddSleep();
	}

	private void onAddSleep() {

	}

	public boolean recvData(TcpConnect mTcpConnect) {
		boolean result = false;
		byte[] temp = new byte[PackageFirstHeadTagLen];
		// OnRecv fills temp from offset 0; if it returns false, the header was not read and the
		// method returns false.
		if (mTcpConnect.OnRecv(temp, 0)) {
			if (checkFirstPackageHeadTag(temp)) {
				int size = GetPackageSizeInfo(temp);
				// A declared size of 10 or less carries no body, so the frame is dropped and the
				// method returns false.
				if (size > PackageFirstHeadTagLen) {
					byte[] data = new byte[size];
					// The header is copied in so ClientAPI receives the whole frame, header
					// included; the body is filled from offset 10.
					System.arraycopy(temp, 0, data, 0, PackageFirstHeadTagLen);
					if (mTcpConnect.OnRecv(data, PackageFirstHeadTagLen)) {
						result = onRspData(data);
					}
				}
			}
		}
		return result;
	}

	private boolean onRspData(byte[] data) {
		boolean result = false;
		if (data != null) {
			// The result is true once data is non-null, even if decoding then fails or yields no
			// JSON.
			result = true;
			OUT_JSON_DATA json_data = new OUT_JSON_DATA();
			if (mWaClientAPI.onGetRspJson(data, data.length, json_data)) {
				Object[] objects = json_data.getJson_array();
				if (objects != null) {
					final int Requst_id = json_data.getRequst_id();
					for (int i = 0; i < objects.length; i++) {
						final String json = (String) objects[i];
						getExecutorService(Requst_id).submit(new Runnable() {
							@Override
							public void run() {
								// Each worker marks the manager as having received data before it
								// dispatches the JSON.
								mTcpManager.SyncSignalType = TcpManager.SyncSignalRevType;
								mJsonLogic.switchJson(Requst_id, json);
							}
						});
					}
				}
			}
		}
		return result;
	}

	// These request ids are handled on the larger thread pool
	private ExecutorService getExecutorService(int requst_id) {
		ExecutorService executor;
		switch (requst_id) {
		case 161:
		case 193:
		case 222:
		case 267:
		case 292:
			executor = mMaxExecutorService;
			break;
		default:
			executor = mExecutorService;
			break;
		}
		return executor;
	}

	public int GetPackageSizeInfo(byte[] temp) {
		// Reads a big-endian 16-bit length, so 0x01 and 0x2C at indices 8 and 9 give 300, and the
		// largest possible size is 65535.
		int size = (temp[PackageFirstHeadTagLen - 2] & 0xFF) << 8
				| temp[PackageFirstHeadTagLen - 1] & 0xFF;
		return size;
	}

	public boolean checkFirstPackageHeadTag(byte[] temp) {
		return (temp[0] == PackageFirstHeadTag[0] && temp[1] == PackageFirstHeadTag[1])
				&& (temp[2] == PackageFirstHeadTag[2] && temp[3] == PackageFirstHeadTag[3]);
	}

	protected boolean isGetSleep() {
		return mSleepList.contains(mApp.getUserInfo().getTeamId());
	}

}
