package com.quadalix.cn.customer.infodata;

import com.quadalix.cn.report.ReportReplyItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The progresses one screen loaded from SQLite (src ids, in query order), the ids it shows, and each
 * progress's replies (oldest first) with the reply items by id.
 */
public class CustomerProgressDataManager {

	private final ArrayList<Integer> srcProIdList = new ArrayList<Integer>();
	private final ArrayList<Integer> showProIdList = new ArrayList<Integer>();
	private final HashMap<Integer, CustomerProgressData> dataMap = new HashMap<Integer, CustomerProgressData>();
	private final HashMap<Integer, ArrayList<Integer>> replyListMap = new HashMap<Integer, ArrayList<Integer>>();
	private final HashMap<Integer, ReportReplyItem> replyMap = new HashMap<Integer, ReportReplyItem>();

	public int getSrcRroIdListSize() {
		return srcProIdList.size();
	}

	public int getSrcProId(int index) {
		return srcProIdList.get(index);
	}

	public void clearSrcProIdList() {
		srcProIdList.clear();
	}

	public void addSrcProId(int proId) {
		if (!srcProIdList.contains(proId)) {
			srcProIdList.add(proId);
		}
	}

	public int getShowRroIdListSize() {
		return showProIdList.size();
	}

	/** 0 for a position outside the shown list. */
	public int getShowProId(int index) {
		return index >= 0 && index < showProIdList.size() ? showProIdList.get(index) : 0;
	}

	/** The shown ids become the loaded ones. */
	public void initShowProIdList() {
		showProIdList.clear();
		showProIdList.addAll(srcProIdList);
	}

	/** The progress with that id, created empty on first use. */
	public CustomerProgressData getCustomerProgressData(int proId) {
		CustomerProgressData data = dataMap.get(proId);
		if (data == null) {
			data = new CustomerProgressData();
			data.setProId(proId);
			dataMap.put(proId, data);
		}
		return data;
	}

	/** The progress's reply ids, live (created empty on first use). */
	public ArrayList<Integer> getReplyList(int proId) {
		ArrayList<Integer> list = replyListMap.get(proId);
		if (list == null) {
			list = new ArrayList<Integer>();
			replyListMap.put(proId, list);
		}
		return list;
	}

	/** The reply with that id, created empty on first use. */
	public ReportReplyItem getReplyItem(int replyId) {
		ReportReplyItem item = replyMap.get(replyId);
		if (item == null) {
			item = new ReportReplyItem();
			item.setReplyId(replyId);
			replyMap.put(replyId, item);
		}
		return item;
	}
}
