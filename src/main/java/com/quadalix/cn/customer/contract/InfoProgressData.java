package com.quadalix.cn.customer.contract;

import com.quadalix.cn.report.ReportReplyItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The contract progress screens' data: progress items and replies by id, and the reply ids of the
 * newly list in the order shown.
 */
public class InfoProgressData {

	private final HashMap<Integer, InfoProgressItem> mProgressMap = new HashMap<Integer, InfoProgressItem>();
	private final HashMap<Integer, ReportReplyItem> mReplyMap = new HashMap<Integer, ReportReplyItem>();
	private final ArrayList<Integer> mNewlyList = new ArrayList<Integer>();

	/** The progress with this id, an empty one (pro_id set) when not loaded. */
	public InfoProgressItem getProgressMap(int proId) {
		InfoProgressItem item = mProgressMap.get(proId);
		if (item == null) {
			item = new InfoProgressItem();
			item.setPro_id(proId);
			mProgressMap.put(proId, item);
		}
		return item;
	}

	public void putProgressMap(int proId, InfoProgressItem item) {
		mProgressMap.put(proId, item);
	}

	public ReportReplyItem getReplyMap(int replyId) {
		return mReplyMap.get(replyId);
	}

	public void putReplyMap(int replyId, ReportReplyItem item) {
		mReplyMap.put(replyId, item);
	}

	public void addNewlyList(int replyId) {
		if (!mNewlyList.contains(replyId)) {
			mNewlyList.add(replyId);
		}
	}

	public int getNewlyListSize() {
		return mNewlyList.size();
	}

	public int getNewlyListItem(int index) {
		return mNewlyList.get(index);
	}
}
