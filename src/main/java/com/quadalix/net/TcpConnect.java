/*
 * Wraps one socket at a time. onConnect closes any previous socket, connects with a ten-second
 * timeout and only then publishes the new socket, so onSend and OnRecv see either a fully opened
 * connection or none. onSend serializes writers on this object. OnClose empties mSocket before
 * closing the socket, so other threads see the link as gone first.
 */
package com.quadalix.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP connection (java.net.Socket). A failed connect calls ConnectException, which the
 * owners override to report it.
 */
public class TcpConnect {

	/**
	 * Timeout in milliseconds, passed to Socket.connect.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private volatile Socket mSocket;
	private InputStream mInputStream;
	private OutputStream mOutputStream;

	public boolean onConnect(String ip, int port) {
		OnClose();
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			socket.setTcpNoDelay(true);
			mInputStream = socket.getInputStream();
			mOutputStream = socket.getOutputStream();
			// Assigned last, so a non-null mSocket means the streams belong to it.
			mSocket = socket;
			return true;
		} catch (Exception e) {
			ConnectException();
			return false;
		}
	}

	public boolean onSend(byte[] data, int offset, int len) {
		Socket socket = mSocket;
		if (socket == null || data == null) {
			return false;
		}
		try {
			// Locking on the instance keeps two callers' packets from interleaving on the stream.
			synchronized (this) {
				mOutputStream.write(data, offset, len);
				mOutputStream.flush();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Blocks until buf is filled from offset to its end; false on end of stream or error.
	 */
	public boolean OnRecv(byte[] buf, int offset) {
		Socket socket = mSocket;
		if (socket == null) {
			return false;
		}
		try {
			InputStream in = mInputStream;
			while (offset < buf.length) {
				// For example, with an 8-byte buffer at offset 0, reads of 5 and then 3 bytes fill
				// it; a read returning -1 makes the method return false.
				int n = in.read(buf, offset, buf.length - offset);
				if (n < 0) {
					return false;
				}
				offset += n;
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void OnClose() {
		Socket socket = mSocket;
		mSocket = null;
		if (socket != null) {
			try {
				// A failed close is ignored, since mSocket is already null.
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public boolean isClosed() {
		Socket socket = mSocket;
		return socket == null || socket.isClosed();
	}

	public void ConnectException() {
	}
}
