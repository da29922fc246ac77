package com.quadalix.net;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The send queue. The UI and the dispatch threads add, the send thread takes.
 */
public class TcpSendDataInfo {

	static class TcpSendItem {
		byte[] data;
		/** Kept when the connection restarts. */
		boolean isRestart;
		boolean isSleep;
	}

	private final LinkedList<TcpSendItem> mDataList = new LinkedList<TcpSendItem>();

	public synchronized void addDataListItem(byte[] data, boolean isRestart, boolean isSleep) {
		TcpSendItem item = new TcpSendItem();
		item.data = data;
		item.isRestart = isRestart;
		item.isSleep = isSleep;
		mDataList.add(item);
	}

	/** Removes and returns the oldest item; null when the queue is empty. */
	public synchronized TcpSendItem getFirstDataListItem() {
		return mDataList.poll();
	}

	/** Drops the items that must not be sent again after a reconnect. */
	public synchronized void removeRestartDataList() {
		Iterator<TcpSendItem> it = mDataList.iterator();
		while (it.hasNext()) {
			if (!it.next().isRestart) {
				it.remove();
			}
		}
	}

	public synchronized void clearAllDataList() {
		mDataList.clear();
	}
}
