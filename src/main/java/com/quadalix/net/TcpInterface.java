package com.quadalix.net;

/**
 * The contract TcpManager implements for the connection lifecycle: connecting, queuing and sending
 * data, starting receive and restart threads, and closing or destroying the link.
 */
public interface TcpInterface {

	boolean onLogicConnect(String ip, int port, byte[] data, boolean isLogic);
	
	void onLoginConnect(String ip, int port, byte[] data);

	boolean onSendData() throws InterruptedException;

	boolean onAddSendData(boolean isRestart, byte[] data);

	boolean onAddSendData(boolean isRestart, boolean isSleep, byte[] data);

	boolean onRecvStart(TcpConnect mTcpConnect);

	void onStartTcpThread();

	void onStopTcpThread();

	void onStartRestartThread();

	void onStopRestartThread();

	void onStopConnect();

	void onRestartLogin();

	void onStartStateTcp();

	void onCloseConnect();

	void onDestroyTcp();

}
