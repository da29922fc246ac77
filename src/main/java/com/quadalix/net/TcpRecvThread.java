package com.quadalix.net;

/**
 * Reads packets from the connection one after the other. When a read fails and the thread was
 * not stopped, the connection is restarted.
 */
public class TcpRecvThread extends Thread {

	private final TcpInterface mTcpInterface;
	private final TcpConnect mTcpConnect;
	private volatile boolean isStop;

	public TcpRecvThread(TcpInterface mTcpInterface, TcpConnect mTcpConnect) {
		this.mTcpInterface = mTcpInterface;
		this.mTcpConnect = mTcpConnect;
	}

	@Override
	public void run() {
		while (!isStop) {
			if (!mTcpInterface.onRecvStart(mTcpConnect)) {
				if (!isStop) {
					mTcpInterface.onStartRestartThread();
				}
				break;
			}
		}
	}

	public void onStop() {
		isStop = true;
	}
}
