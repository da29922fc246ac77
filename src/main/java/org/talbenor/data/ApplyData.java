package org.talbenor.data;

import com.quadalix.cn.apply.data.ApplyItem;

import java.util.HashMap;

/**
 * Applications in memory, keyed by their local SQLite row id.
 */
public class ApplyData {

	private final HashMap<Long, ApplyItem> mItemMap = new HashMap<Long, ApplyItem>();

	/** Null when the row is not loaded. */
	public synchronized ApplyItem getItemMap(long rowId) {
		return mItemMap.get(rowId);
	}

	public synchronized void putItemMap(long rowId, ApplyItem item) {
		mItemMap.put(rowId, item);
	}
}
