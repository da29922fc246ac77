/*
 * Holds starred-contact data in memory for the list screen. Group ids are kept in display order
 * together with each group's data, and each group also keeps an ordered list of its contact ids
 * alongside the contact data keyed by contact id. Two temporary sets sit beside these: groups that
 * need their members fetched again, and contact ids per group that come in with server replies.
 * Lookups by position give 0 when out of range, and lookups by id create an empty object rather
 * than return null.
 */
package com.quadalix.cn.staffstar;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 星标联系人数据
 *
 */
public class StarDataManager {

	/**
	 * Unique group ids in insertion order; positions in this list are the display positions.
	 */
	private ArrayList<Integer> classIdList;
	/**
	 * Groups whose members must be requested again, filled by addClassData.
	 */
	private ArrayList<Integer> classIdListTemp;
	private LinkedHashMap<Integer, StaffStarClassData> classDataMap;
	private LinkedHashMap<Integer, ArrayList<Integer>> staffIdMap;
	private LinkedHashMap<Integer, StaffStarData> staffDataMap;
	/**
	 * Contact ids per group from server replies, cleared after they are passed to the database
	 * delete.
	 */
	private LinkedHashMap<Integer, ArrayList<Integer>> staffTempIdMap;

	public StarDataManager() {
		classIdList = new ArrayList<Integer>();
		classIdListTemp = new ArrayList<Integer>();
		classDataMap = new LinkedHashMap<Integer, StaffStarClassData>();
		staffIdMap = new LinkedHashMap<Integer, ArrayList<Integer>>();
		staffDataMap = new LinkedHashMap<Integer, StaffStarData>();
		staffTempIdMap = new LinkedHashMap<Integer, ArrayList<Integer>>();
	}

	/**
	 * 清空星标联系人临时ID列表
	 */
	public void clearStaffTempIdList(){
		staffTempIdMap.clear();
	}
	
	/**
	 * 删除星标联系人分组ID列表
	 */
	public void clearClassIdList(){
		classIdList.clear();
		classIdListTemp.clear();
	}
	
	/**
	 * 删除星标联系人ID列表
	 */
	public void clearStaffIdList(){
		staffIdMap.clear();
	}
	
	/**
	 * 获取临时星标联系人分组ID列表
	 * @return
	 */
	public ArrayList<Integer> getClassIdListTemp(){
		return classIdListTemp;
	}
	
	/**
	 * 添加星标联系人分组数据
	 * @param clsData
	 */
	public void addClassData(StaffStarClassData clsData){
		
		int clsId = clsData.getClass_id();
		
		// A repeated group keeps its first position, while its data is replaced below.
		if(!classIdList.contains(clsId)){
			classIdList.add(clsId);
		}
		classDataMap.put(clsId, clsData);
		
		int updateTime = clsData.getUpdate_time();
		int lastTime = clsData.getLast_getTime();
		// A group needs a refresh when never fetched or updated since: last 0 always qualifies,
		// update 200 with last 150 qualifies, and update 150 with last 150 does not.
		if(lastTime==0 || updateTime>lastTime){
			if(!classIdListTemp.contains(clsId)){
				classIdListTemp.add(clsId);
			}
		}
	}
	
	/**
	 * 返回分组ID列表长度
	 * @return
	 */
	public int getClassSize(){
		return classIdList.size();
	}
	
	/**
	 * 返回分组ID
	 * @param position
	 * @return
	 */
	public int getClassId(int position){
		// Out-of-range positions give 0, which getClassData then turns into an empty group entry.
		if(position>=0 && position < getClassSize()){
			return classIdList.get(position);
		}
		return 0;
	}
	
	/**
	 * 通过分组ID获取分组对象
	 * @param clsId
	 * @return
	 */
	public StaffStarClassData getClassData(int clsId){
		if(!classDataMap.containsKey(clsId)){
			// Unknown ids get a fresh empty object stored in the map, so the result is never null;
			// classIdList is not changed by this.
			classDataMap.put(clsId, new StaffStarClassData());
		}
		return classDataMap.get(clsId);
	}
	
	/**
	 * 添加星标联系人数据
	 * @param starData
	 */
	public void addStaffData(StaffStarData starData){
		
		int clsId = starData.getClass_id();
		
		if(!staffIdMap.containsKey(clsId)){
			staffIdMap.put(clsId, new ArrayList<Integer>());
		}
		int staffId = starData.getStar_id();
		
		ArrayList<Integer> staffIdList = staffIdMap.get(clsId);
		if(!staffIdList.contains(staffId)){
			staffIdList.add(staffId);
		}
		// Contact data is keyed only by contact id, so the same id added under two groups shares
		// one entry, and the last add wins.
		staffDataMap.put(staffId, starData);
	}
	
	/**
	 * 获取该分组下星标联系人数量
	 * @param clsId
	 * @return
	 */
	public int getStaffListSize(int clsId){
		if(staffIdMap.containsKey(clsId)){
			return staffIdMap.get(clsId).size();
		}else{
			return 0;
		}
	}
	
	/**
	 * 获取条目在星标联系人列表中的ID
	 * @param clsId    分组ID
	 * @param position 条目位置
	 * @return
	 */
	public int getStaffId(int clsId,int position){

		if(staffIdMap.containsKey(clsId)){
			ArrayList<Integer> staffIdList = staffIdMap.get(clsId);
			if(position>=0 && position < staffIdList.size()){
				return staffIdList.get(position);
			}
		}
		return 0;
	}
	
	/**
	 * 通过ID获取星标联系人对象
	 * @param staffId
	 * @return
	 */
	public StaffStarData getStaffStarData(int staffId){
		if(!staffDataMap.containsKey(staffId)){
			staffDataMap.put(staffId, new StaffStarData());
		}
		return staffDataMap.get(staffId);
	}
	
	/**
	 * 添加星标联系人临时ID
	 * @param cls_id
	 * @param staffId
	 */
	public void addStaffTempId(int cls_id,int staffId){
		
		if(!staffTempIdMap.containsKey(cls_id)){
			staffTempIdMap.put(cls_id, new ArrayList<Integer>());
		}
		
		ArrayList<Integer> list = staffTempIdMap.get(cls_id);
		if(!list.contains(staffId)){
			list.add(staffId);
		}
	}
	
	/**
	 * 返回星标联系人临时ID列表大小
	 * @return
	 */
	public int getStaffTempIdSize(){
		// Counts groups that have temporary ids, not the total number of ids.
		return staffTempIdMap.size();
	}
	
	/**
	 * 返回星标联系人临时ID列表
	 * @return
	 */
	public LinkedHashMap<Integer, ArrayList<Integer>> getStaffTempId(){
		return staffTempIdMap;
	}
}
