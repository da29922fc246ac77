package com.quadalix.cn.locationsign;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the sign screens show of one user: the records of the shown day, month or year (ids newest
 * first, items by id), the record counts per day or month (keyed by the bucket's start in
 * seconds) and, for the calendar, the days that have signs (day starts in seconds, oldest first).
 */
public class LocSignData {

	private ArrayList<Integer> locSignList = new ArrayList<Integer>();
	private HashMap<Integer, LocSignItem> locSignMap = new HashMap<Integer, LocSignItem>();
	private HashMap<Long, Integer> sizeMap = new HashMap<Long, Integer>();
	private ArrayList<Integer> timeList = new ArrayList<Integer>();
	private HashMap<Long, Integer> timeMap = new HashMap<Long, Integer>();

	public synchronized void clearLocSign() {
		locSignList.clear();
		locSignMap.clear();
		sizeMap.clear();
	}

	public synchronized void addLocSign(LocSignItem item) {
		locSignList.add(item.getSignLogId());
		locSignMap.put(item.getSignLogId(), item);
	}

	public synchronized ArrayList<Integer> getLocSignList() {
		return locSignList;
	}

	public synchronized int getLocSignListSize() {
		return locSignList.size();
	}

	public synchronized int getLocSignListItem(int i) {
		return locSignList.get(i);
	}

	public synchronized LocSignItem getLocSignMap(int signLogId) {
		return locSignMap.get(signLogId);
	}

	/** Counts one more record in the bucket that starts at time (seconds). */
	public synchronized void addSizeMap(long time) {
		Integer size = sizeMap.get(time);
		sizeMap.put(time, size == null ? 1 : size + 1);
	}

	public synchronized int getSizeMap(long time) {
		Integer size = sizeMap.get(time);
		return size == null ? 0 : size;
	}

	public synchronized void clearTimeList() {
		timeList.clear();
		timeMap.clear();
	}

	public synchronized void addTimeList(int time) {
		timeList.add(time);
		timeMap.put((long) time, 1);
	}

	/** 1 when the day starting at time (seconds) has signs. */
	public synchronized int getTimeMap(long time) {
		Integer has = timeMap.get(time);
		return has == null ? 0 : has;
	}

	public synchronized int getTimeListSize() {
		return timeList.size();
	}

	public synchronized int getTimeListItem(int i) {
		return timeList.get(i);
	}
}
