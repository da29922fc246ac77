package com.quadalix.net;

import java.util.concurrent.Semaphore;

/**
 * Sends the queued data; waits when the queue is empty or a send failed, until onRestart.
 */
public class TcpSendThread extends Thread {

	private final TcpManager mTcpManager;
	private final Semaphore mSignal = new Semaphore(0);
	private volatile boolean isStop;

	public TcpSendThread(TcpManager mTcpManager) {
		this.mTcpManager = mTcpManager;
	}

	@Override
	public void run() {
		while (!isStop) {
			try {
				if (!mTcpManager.onSendData()) {
					mSignal.acquire();
					mSignal.drainPermits();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/** New data is queued. */
	public void onRestart() {
		mSignal.release();
	}

	public void onStop() {
		isStop = true;
		mSignal.release();
	}
}
