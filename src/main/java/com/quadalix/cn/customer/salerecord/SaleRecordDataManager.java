/*
 * Keeps an in-memory index of sale records and their replies, and builds the filtered id list a
 * view shows. Records go either into one overall id list or into per-date id lists, while their
 * data is stored once by id. initShowUserList sets a creator filter, and initShowLogList rebuilds
 * showLogList from the loaded ids and that filter, so it must run after both. Replies are grouped
 * by record id, and per-date counts are kept in a separate map. Lookups for unknown ids return
 * fresh empty objects or 0 instead of null.
 */
package com.quadalix.cn.customer.salerecord;

import com.quadalix.cn.report.ReportReplyItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SaleRecordDataManager {
	
	/**
	 * Ids are unique within logIdList and within each date bucket, and list order is display
	 * order. The same id may appear in both logIdList and a date bucket, but logDataMap holds only
	 * one object per id.
	 */
	private ArrayList<Integer> logIdList = new ArrayList<Integer>();
	private LinkedHashMap<Integer, ArrayList<Integer>> dateLogMap = new LinkedHashMap<Integer, ArrayList<Integer>>();
	private LinkedHashMap<Integer, SaleRecordData> logDataMap = new LinkedHashMap<Integer, SaleRecordData>();
	private LinkedHashMap<Integer, ArrayList<Integer>> replyIdMap = new LinkedHashMap<Integer, ArrayList<Integer>>();
	private LinkedHashMap<Integer, ReportReplyItem> replyDataMap = new LinkedHashMap<Integer, ReportReplyItem>();
	private LinkedHashMap<Integer, Integer> dateNumMap = new LinkedHashMap<Integer, Integer>();
	
	/**
	 * An empty showUserList means no creator filtering.
	 */
	private ArrayList<Integer> showUserList = new ArrayList<Integer>();
	private ArrayList<Integer> showLogList = new ArrayList<Integer>();
	
	/**
	 * 设置用于筛选显示记录的创建人列表，为空时不筛选
	 */
	public void initShowUserList(ArrayList<Integer> userList){
		showUserList.clear();
		if(userList != null && userList.size() > 0){
			showUserList.addAll(userList);
		}
	}
	
	/**
	 * 初始化显示的数据
	 */
	public void initShowLogList(int createDate){
		// A positive createDate picks that date's bucket, and an unknown date gives an empty list.
		// A createDate of 0 or less takes every id from logIdList.
		ArrayList<Integer> list = new ArrayList<>();
		if(createDate > 0){
			if(dateLogMap.containsKey(createDate)){
				list.addAll(dateLogMap.get(createDate));
			}
		}else{
			list.addAll(logIdList);
		}
		
		showLogList.clear();
		if(showUserList.size() == 0){
			showLogList.addAll(list);
		}else{
			// Ids with no stored data are dropped. For example, filter [5] with ids [1,2] whose
			// creators are 5 and 7 gives [1].
			for(int i = 0; i < list.size(); i++){
				int log_id = list.get(i);
				if(logDataMap.containsKey(log_id)){
					SaleRecordData data = logDataMap.get(log_id);
					int creator = data.getCreator_Id();
					if(showUserList.contains(creator)){
						
						showLogList.add(log_id);
					}
				}
			}
		}
	}
	
	
	public ArrayList<Integer> getShowRecordId(){
		
		// Returns the internal list itself, so a later initShowLogList call changes what the
		// caller holds.
		return showLogList;
	}
	
	public void clearRecordIdList(){
		logIdList.clear();
	}
	
	public void clearDateRecordIdList(int date){
		dateLogMap.remove(date);
	}
	
	public ArrayList<Integer> getRecordIdList(){
		return logIdList;
	}
	
	public int getRecordId(int idx){
		int log_id = 0;
		if(idx >= 0 && idx < logIdList.size()){
			log_id = logIdList.get(idx);
		}
		
		return log_id;
	}
	
	/**
	 * When isDate is true, the id is filed only in its date bucket, otherwise only in logIdList.
	 * In both cases the data replaces any earlier object with the same id.
	 */
	public void addRecordData(SaleRecordData mData, int myUserId, boolean isDate){
		int log_id = mData.getLog_id();
		
		if(isDate){
			int date = mData.getCreateTimeDate();
			ArrayList<Integer> dateLogIdList = getRecordIdListByDate(date);
			if(!dateLogIdList.contains(log_id)){
				dateLogIdList.add(log_id);
			}
		}else{
			if(!logIdList.contains(log_id)){
				logIdList.add(log_id);
			}
		}
		
		logDataMap.put(log_id, mData);
	}
	
	/**
	 * Inserts at idx in both logIdList and the date bucket, so idx must lie between 0 and each
	 * list's size or add throws IndexOutOfBoundsException. An id that is already present keeps its
	 * position.
	 */
	public void addRecordData(SaleRecordData mData, int myUserId, int idx){
		int log_id = mData.getLog_id();
		int date = mData.getCreateTimeDate();
		
		if(!logIdList.contains(log_id)){
			logIdList.add(idx, log_id);
		}
		
		ArrayList<Integer> dateLogIdList = getRecordIdListByDate(date);
		if(!dateLogIdList.contains(log_id)){
			dateLogIdList.add(idx, log_id);
		}
		logDataMap.put(log_id, mData);
	}
	
	/**
	 * An unknown id gets a new default object that is not stored, so changes made to it are lost.
	 */
	public SaleRecordData getRecordData(int logId){
		SaleRecordData data = null;
		if(logDataMap.containsKey(logId)){
			data = logDataMap.get(logId);
		}else{
			data = new SaleRecordData();
		}
		return data;
	}
	
	/**
	 * Creates and stores an empty bucket on first use, so even a read adds the date to dateLogMap.
	 */
	private ArrayList<Integer> getRecordIdListByDate(int date){
		if(!dateLogMap.containsKey(date)){
			ArrayList<Integer> list = new ArrayList<>();
			dateLogMap.put(date, list);
		}
		return dateLogMap.get(date);
	}
	
	public void clearRecordReplyIdList(int logId){
		replyIdMap.remove(logId);
	}
	
	/**
	 * Replies are grouped under getReportId, which serves as the record id key.
	 */
	public void addRecordReplyData(ReportReplyItem data){
		int replyId = data.getReplyId();
		ArrayList<Integer> replyIdList = getRecordReplyList(data.getReportId());
		if(!replyIdList.contains(replyId)){
			replyIdList.add(replyId);
		}
		replyDataMap.put(replyId, data);
	}
	
	/**
	 * Also creates an entry on first read, so getRecordReplyListSize and getRecordRelpyId add
	 * empty lists for unknown ids.
	 */
	public ArrayList<Integer> getRecordReplyList(int logId){
		if(!replyIdMap.containsKey(logId)){
			ArrayList<Integer> replyIdList = new ArrayList<>();
			replyIdMap.put(logId, replyIdList);
		}
		return replyIdMap.get(logId);
	}
	
	public int getRecordReplyListSize(int logId){
		return getRecordReplyList(logId).size();
	}
	
	/**
	 * An out-of-range position yields 0. Unless a reply with id 0 is stored,
	 * getRecordReplyData(logId, position) then returns a new empty item.
	 */
	public int getRecordRelpyId(int logId, int position){
		int replyId = 0;
		ArrayList<Integer> replyIdList = getRecordReplyList(logId);
		if(position >= 0 && position < replyIdList.size()){
			replyId = replyIdList.get(position);
		}
		return replyId;
	}
	
	public ReportReplyItem getRecordReplyData(int logId, int position){
		int replyId = getRecordRelpyId(logId, position);
		return getRecordReplyData(replyId);
	}
	
	public ReportReplyItem getRecordReplyData(int replyId){
		ReportReplyItem data = null;
		if(replyDataMap.containsKey(replyId)){
			data = replyDataMap.get(replyId);
		}else{
			data = new ReportReplyItem();
		}
		return data;
	}
	
	public void clearRecordDateNum(){
		dateNumMap.clear();
	}
	
	/**
	 * Overwrites any earlier count for this time key. getRecordNumByDate returns 0 for keys that
	 * were never set.
	 */
	public void addRecordDateHas(int time, int num){
		dateNumMap.put(time, num);
	}
	
	public int getRecordNumByDate(int time){
		int num = 0;
		if(dateNumMap.containsKey(time)){
			num = dateNumMap.get(time);
		}
		return num;
	}
}
