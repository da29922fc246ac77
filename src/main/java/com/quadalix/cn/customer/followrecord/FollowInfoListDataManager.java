package com.quadalix.cn.customer.followrecord;

import com.quadalix.cn.customer.infodata.CustomerProgressData;

import java.util.HashMap;

/**
 * The filter of one follow-record list (period, type name as key words, key id and key type: 0 all,
 * 1 department, 2 user) and the records received for it by log id.
 */
public class FollowInfoListDataManager {

	private long start_time;
	private long end_time;
	private String key_words = "";
	private int key_id;
	private int key_type;
	private final HashMap<Integer, CustomerProgressData> dataMap = new HashMap<Integer, CustomerProgressData>();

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

	public String getKey_words() {
		return key_words;
	}

	public void setKey_words(String key_words) {
		this.key_words = key_words;
	}

	public int getKey_id() {
		return key_id;
	}

	public void setKey_id(int key_id) {
		this.key_id = key_id;
	}

	public int getKey_type() {
		return key_type;
	}

	public void setKey_type(int key_type) {
		this.key_type = key_type;
	}

	/** How many records were received for the filter, all of them shown: where the next page starts. */
	public int getShowRroIdListSize() {
		return dataMap.size();
	}

	/** The record with that log id, created empty on first use. */
	public CustomerProgressData getCustomerProgressData(int logId) {
		CustomerProgressData data = dataMap.get(logId);
		if (data == null) {
			data = new CustomerProgressData();
			data.setProId(logId);
			dataMap.put(logId, data);
		}
		return data;
	}
}
