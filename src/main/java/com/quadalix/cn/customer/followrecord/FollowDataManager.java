/*
 * Holds per-user follow statistics for five record types and totals them for a chosen set of
 * users. addData stores each record under the key "type_userId" and lists the user under that
 * type. initShowUserList sets which users count, and initShowShowData builds one total per type
 * into numMap. getShowData reads those totals, so it reflects only the last initShowShowData call.
 */
package com.quadalix.cn.customer.followrecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FollowDataManager {

	public final static int type_id_visit = 1;

	public final static int type_id_phone = 2;

	public final static int type_id_email = 3;

	public final static int type_id_sms = 4;

	public final static int type_id_quick = 5;

	private long start_time = 0;
	private long end_time = 0;

	/**
	 * Fixed order of the five type IDs; totals are built in this order.
	 */
	private ArrayList<Integer> typeList;

	private LinkedHashMap<Integer, String> typeMap;

	/**
	 * For each type, the users that have data, without repeats.
	 */
	private LinkedHashMap<Integer, ArrayList<Integer>> typeToUserList;

	/**
	 * Per-user entries keyed as type + "_" + user id, for example "2_15".
	 */
	private LinkedHashMap<String, FollowData> dataMap;

	private ArrayList<Integer> showUserList;

	/**
	 * Totals per type, rebuilt from scratch by each initShowShowData call.
	 */
	private LinkedHashMap<Integer, FollowData> numMap;

	public FollowDataManager() {
		typeList = new ArrayList<Integer>();
		typeMap = new LinkedHashMap<Integer, String>();
		typeToUserList = new LinkedHashMap<Integer, ArrayList<Integer>>();
		dataMap = new LinkedHashMap<String, FollowData>();
		showUserList = new ArrayList<Integer>();
		numMap = new LinkedHashMap<Integer, FollowData>();

		initTypeData(type_id_visit, "拜访记录");
		initTypeData(type_id_phone, "电话记录");
		initTypeData(type_id_email, "邮件记录");
		initTypeData(type_id_sms, "短信记录");
		initTypeData(type_id_quick, "快速记录");
	}

	private void initTypeData(int type_id, String type_str) {
		typeList.add(type_id);
		typeToUserList.put(type_id, new ArrayList<Integer>());
		typeMap.put(type_id, type_str);
	}
	public String getTypeStr(int type_id){
		return typeMap.containsKey(type_id) ? typeMap.get(type_id) : null;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	/**
	 * Only the per-type user lists are reset; dataMap keeps its entries, but initShowShowData can
	 * no longer reach them until addData lists those users again.
	 */
	public void clearData() {
		typeToUserList.clear();
		typeToUserList.put(type_id_visit, new ArrayList<Integer>());
		typeToUserList.put(type_id_phone, new ArrayList<Integer>());
		typeToUserList.put(type_id_email, new ArrayList<Integer>());
		typeToUserList.put(type_id_sms, new ArrayList<Integer>());
		typeToUserList.put(type_id_quick, new ArrayList<Integer>());
	}

	/**
	 * Unknown types are ignored. A second entry for the same type and user replaces the first in
	 * dataMap.
	 */
	public void addData(int type, FollowData fData) {
		if (typeList.contains(type)) {
			int userID = fData.getUserId();
			ArrayList<Integer> list = typeToUserList.get(type);
			if (!list.contains(userID)) {
				list.add(userID);
			}
			dataMap.put(type + "_" + userID, fData);
		}
	}

	public void initShowUserList(ArrayList<Integer> userList) {
		showUserList.clear();
		if (userList != null && userList.size() > 0) {
			showUserList.addAll(userList);
		}
	}

	/**
	 * An empty show list counts all users. For example, with show list [7] and users 7 and 9
	 * holding 3 and 4 visit times, the visit total is 3.
	 */
	public void initShowShowData() {
		numMap.clear();
		int showUserSize = showUserList.size();
		for (int i = 0; i < typeList.size(); i++) {
			int type = typeList.get(i);
			ArrayList<Integer> userList = typeToUserList.get(type);
			FollowData total = new FollowData();
			for (int j = 0; j < userList.size(); j++) {
				int userId = userList.get(j);
				if (showUserSize <= 0 || showUserList.contains(userId)) {
					String key = type + "_" + userId;
					if (dataMap.containsKey(key)) {
						FollowData fData = dataMap.get(key);
						total.setRelate(total.getRelate() + fData.getRelate());
						total.setTimes(total.getTimes() + fData.getTimes());
					}
				}
			}
			numMap.put(type, total);
		}
	}

	public FollowData getShowData(int type) {
		// Types with no total yield a new FollowData rather than null.
		return numMap.containsKey(type) ? numMap.get(type) : new FollowData();
	}

}
