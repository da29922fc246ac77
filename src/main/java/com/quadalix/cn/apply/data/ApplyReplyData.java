/*
 * Keeps an application's replies in two views of the same data: insertion order as row ids in
 * replyList, and the objects keyed by row id in replyMap. Readers walk indexes, then look up each
 * id.
 */
package com.quadalix.cn.apply.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The answers of one application in order, by their row ids (filled by
 * SQLiteHelper.queryApprovalReply).
 */
public class ApplyReplyData {

	private ArrayList<Long> replyList = new ArrayList<Long>();
	private HashMap<Long, ApplyReplyItem> replyMap = new HashMap<Long, ApplyReplyItem>();

	public void clearReply() {
		replyList.clear();
		replyMap.clear();
	}

	public void addReply(ApplyReplyItem item) {
		// A repeated row id appears twice in the order but maps to the latest item.
		replyList.add(item.getRowId());
		replyMap.put(item.getRowId(), item);
	}

	public int getReplyListSize() {
		return replyList.size();
	}

	public long getReplyListItem(int index) {
		return replyList.get(index);
	}

	public ApplyReplyItem getReplyMap(long rowId) {
		return replyMap.get(rowId);
	}
}
