package org.talbenor.data;

import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The team's departments and staff in memory, filled from SQLite (queryDepart, queryStaff) and
 * from the replies 102 and 260. The maps never return null: an unknown id gives an empty item.
 */
public class DepartData {

	private final HashMap<Integer, StaffItem> mStaffMap = new HashMap<Integer, StaffItem>();
	private final HashMap<Integer, DepartItem> mDepartMap = new HashMap<Integer, DepartItem>();
	/** Every staff user id, in list order. */
	private final ArrayList<Integer> mDepartStaffList = new ArrayList<Integer>();

	public synchronized StaffItem getStaffMap(int userId) {
		StaffItem item = mStaffMap.get(userId);
		if (item == null) {
			item = new StaffItem();
			item.setUserId(userId);
		}
		return item;
	}

	public synchronized DepartItem getDepartMap(int departId) {
		DepartItem item = mDepartMap.get(departId);
		if (item == null) {
			item = new DepartItem();
			item.setDepartId(departId);
		}
		return item;
	}

	/**
	 * Stores the staff and adds it to the staff list and to its department's member list.
	 */
	public synchronized void putStaffMap(StaffItem item) {
		int userId = item.getUserId();
		StaffItem old = mStaffMap.put(userId, item);
		if (old == null) {
			mDepartStaffList.add(userId);
		} else if (old.getDepart_Id() != item.getDepart_Id()) {
			DepartItem oldDepart = mDepartMap.get(old.getDepart_Id());
			if (oldDepart != null) {
				oldDepart.removeStaffList(userId);
			}
		}
		DepartItem depart = mDepartMap.get(item.getDepart_Id());
		if (depart != null && !depart.containsStaffList(userId)) {
			depart.addStaffList(depart.getStaffListSize(), userId);
		}
		item.setIsleader(depart != null && depart.getStaffId() == userId ? 1 : 0);
	}

	/**
	 * Stores the department and links it under its parent. Staff already known join it.
	 */
	public synchronized void putDepartMap(DepartItem item) {
		int did = item.getDepartId();
		mDepartMap.put(did, item);
		for (DepartItem other : mDepartMap.values()) {
			if (other.getDepartUpId() == did && other.getDepartId() != did
					&& !item.containsDepartList(other.getDepartId())) {
				item.addDepartList(other.getDepartId());
			}
		}
		DepartItem parent = mDepartMap.get(item.getDepartUpId());
		if (parent != null && parent != item && !parent.containsDepartList(did)) {
			parent.addDepartList(did);
		}
		for (Integer userId : mDepartStaffList) {
			StaffItem staff = mStaffMap.get(userId);
			if (staff.getDepart_Id() == did && !item.containsStaffList(userId)) {
				item.addStaffList(item.getStaffListSize(), userId);
			}
			if (staff.getDepart_Id() == did) {
				staff.setIsleader(item.getStaffId() == userId ? 1 : 0);
			}
		}
	}

	public synchronized int getDepartStaffSize() {
		return mDepartStaffList.size();
	}

	public synchronized int getDepartStaffItem(int i) {
		return mDepartStaffList.get(i);
	}

	/**
	 * Fills list with did and every department id below it (children, grandchildren, ...): a
	 * department's funnel counts its own staff too.
	 */
	public synchronized void getUnderDidList(ArrayList<Integer> list, int did) {
		DepartItem item = mDepartMap.get(did);
		if (item == null || list.contains(did)) {
			return;
		}
		list.add(did);
		for (int i = 0; i < item.getDepartListSize(); i++) {
			getUnderDidList(list, item.getDepartListItem(i));
		}
	}

	public synchronized void clearDepart() {
		mDepartMap.clear();
	}

	public synchronized void clearStaff() {
		mStaffMap.clear();
		mDepartStaffList.clear();
		for (DepartItem item : mDepartMap.values()) {
			item.clearStaffList();
		}
	}

	// --- added for JsonLogic's managers ---

	private final ArrayList<Integer> mTeamManagerList = new ArrayList<Integer>();

	/** The team's managers (reply 245). */
	public synchronized void setTeamManagerList(ArrayList<Integer> list) {
		mTeamManagerList.clear();
		mTeamManagerList.addAll(list);
	}

	public synchronized boolean containsTeamManager(int userId) {
		return mTeamManagerList.contains(userId);
	}
}
