package com.quadalix.cn.customer.infodata;

import com.quadalix.cn.report.ReportReplyItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The progress replies listed on the "new replies" screen of one customer, business or clue: reply
 * ids in list order with their progress ids, the reply items, and the count of earlier (read)
 * replies (-1 until counted) with the user of the newest of them.
 */
public class CustomerProgressNewlyManager {

	private int newlyReplyNum = -1;
	private int newlyReplyUserId;
	private final ArrayList<Integer> replyIdList = new ArrayList<Integer>();
	private final ArrayList<Integer> progressIdList = new ArrayList<Integer>();
	private final HashMap<Integer, ReportReplyItem> replyMap = new HashMap<Integer, ReportReplyItem>();

	public int getNewlyReplyNum() {
		return newlyReplyNum;
	}

	public void setNewlyReplyNum(int newlyReplyNum) {
		this.newlyReplyNum = newlyReplyNum;
	}

	public void setNewlyReplyUserId(int newlyReplyUserId) {
		this.newlyReplyUserId = newlyReplyUserId;
	}

	/** Appends a reply (once) with the progress it answers. */
	public void addReply(int proId, ReportReplyItem item) {
		if (!replyMap.containsKey(item.getReplyId())) {
			replyIdList.add(item.getReplyId());
			progressIdList.add(proId);
		}
		replyMap.put(item.getReplyId(), item);
	}

	public int getReplyListSize() {
		return replyIdList.size();
	}

	public int getReplyId(int position) {
		return replyIdList.get(position);
	}

	public int getProgressId(int index) {
		return progressIdList.get(index);
	}

	public ReportReplyItem getReplyItem(int replyId) {
		return replyMap.get(replyId);
	}
}
