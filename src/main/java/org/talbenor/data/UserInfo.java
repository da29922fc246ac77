/*
 * Holds the logged-in user's profile, team flags, server URLs, unread counters and server time
 * offset, each in its own field. The single values are volatile, so a write from a network thread
 * is seen by the screens without locking. Values set by separate calls are not updated together.
 * The two id lists are guarded by this object's lock instead. The CRM list also mirrors its size
 * into a volatile field, so the size can be read without the lock.
 */
package org.talbenor.data;

/**
 * The logged-in user: filled by the login replies (100, 106, 104, 97, 324) and the unread
 * counters of the pushes. Read and written from the network threads and the screens.
 */
public class UserInfo {

	private volatile int teamId;
	private volatile int userId;
	private volatile String nick_name = "";
	private volatile int department_id;
	private volatile String team_name = "";
	private volatile int team_pay_type;
	private volatile int is_nb_admin;
	private volatile int is_system_admin;
	private volatile String locked_notice_url = "";
	private volatile String head_pic_url = "";
	private volatile String file_server_url = "";
	/**
	 * Written only by setCrmManageList, where it is set to the size of the list just stored.
	 */
	private volatile int crmManageListSize;
	private volatile int manageListSize;
	private volatile int unread_ctm_count;
	private volatile int unread_bus_count;
	private volatile int unread_con_count;
	private volatile int unread_repay_count;
	private volatile int unread_cooperation_count;
	private volatile int unread_pubnotice_count;
	private volatile int task_count;
	private volatile int team_update_time;
	private volatile long time_difference;

	public int getTeamId() { return teamId; }
	public void setTeamId(int teamId) { this.teamId = teamId; }
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getNick_name() { return nick_name; }
	public void setNick_name(String nick_name) { this.nick_name = nick_name; }
	public int getDepartment_id() { return department_id; }
	public void setDepartment_id(int department_id) { this.department_id = department_id; }
	public String getTeam_name() { return team_name; }
	public void setTeam_name(String team_name) { this.team_name = team_name; }
	public int getTeam_pay_type() { return team_pay_type; }
	public void setTeam_pay_type(int team_pay_type) { this.team_pay_type = team_pay_type; }
	public int getIs_nb_admin() { return is_nb_admin; }
	public void setIs_nb_admin(int is_nb_admin) { this.is_nb_admin = is_nb_admin; }
	public int getIs_system_admin() { return is_system_admin; }
	public void setIs_system_admin(int is_system_admin) { this.is_system_admin = is_system_admin; }
	public String getLocked_notice_url() { return locked_notice_url; }
	public void setLocked_notice_url(String locked_notice_url) { this.locked_notice_url = locked_notice_url; }
	public String getHead_pic_url() { return head_pic_url; }
	public void setHead_pic_url(String head_pic_url) { this.head_pic_url = head_pic_url; }
	public String getFile_server_url() { return file_server_url; }
	public void setFile_server_url(String file_server_url) { this.file_server_url = file_server_url; }
	/** Departments the user manages in CRM (reply 324); more than 0 makes a CRM manager. */
	public int getCrmManageListSize() { return crmManageListSize; }
	/** The departments the user manages in CRM (reply 324), read by the staff and department pickers. */
	private final java.util.ArrayList<Integer> crmManageList = new java.util.ArrayList<Integer>();
	/**
	 * Shares the lock with setCrmManageList, so a read never lands between its clear and addAll.
	 * Valid indexes are 0 to getCrmManageListSize() - 1; any other index throws
	 * IndexOutOfBoundsException.
	 */
	public synchronized int getCrmManageListItem(int index) { return crmManageList.get(index); }
	public synchronized void setCrmManageList(java.util.ArrayList<Integer> dids) {
		// Clears and refills the same list instead of replacing it, and copies the ids, so later
		// changes to the caller's list do not reach it. With dids [4, 9], the size becomes 2 and
		// getCrmManageListItem(1) returns 9.
		crmManageList.clear();
		crmManageList.addAll(dids);
		// The size is written after the list is filled, inside the same lock.
		crmManageListSize = dids.size();
	}
	/** Departments the user manages (reply 323). */
	public void setManageListSize(int manageListSize) { this.manageListSize = manageListSize; }
	public int getUnread_ctm_count() { return unread_ctm_count; }
	public void setUnread_ctm_count(int unread_ctm_count) { this.unread_ctm_count = unread_ctm_count; }
	public int getUnread_bus_count() { return unread_bus_count; }
	public void setUnread_bus_count(int unread_bus_count) { this.unread_bus_count = unread_bus_count; }
	public int getUnread_con_count() { return unread_con_count; }
	public void setUnread_con_count(int unread_con_count) { this.unread_con_count = unread_con_count; }
	public int getUnread_repay_count() { return unread_repay_count; }
	public void setUnread_repay_count(int unread_repay_count) { this.unread_repay_count = unread_repay_count; }
	public int getUnread_cooperation_count() { return unread_cooperation_count; }
	public void setUnread_cooperation_count(int unread_cooperation_count) { this.unread_cooperation_count = unread_cooperation_count; }
	public int getUnread_pubnotice_count() { return unread_pubnotice_count; }
	public void setUnread_pubnotice_count(int unread_pubnotice_count) { this.unread_pubnotice_count = unread_pubnotice_count; }
	public int getTask_count() { return task_count; }
	public void setTask_count(int task_count) { this.task_count = task_count; }
	public int getTeam_update_time() { return team_update_time; }
	public void setTeam_update_time(int team_update_time) { this.team_update_time = team_update_time; }
	/** Server time minus device time, in seconds (reply 97). */
	public long getTime_difference() { return time_difference; }
	/**
	 * Positive when the server clock is ahead of the device. TeamApplication.getCurrSystermTime
	 * adds it to device seconds.
	 */
	public void setTime_difference(long time_difference) { this.time_difference = time_difference; }

	// --- added for JsonLogic's managers ---

	private java.util.ArrayList<Integer> signManageList = new java.util.ArrayList<Integer>();
	private int join_request_count;

	/** The users whose attendance I manage (reply 294). */
	public synchronized void setSignManageList(java.util.ArrayList<Integer> list) {
		// Swaps in a new copy of the list under the lock, so the caller may go on changing its own
		// list.
		signManageList = new java.util.ArrayList<Integer>(list);
	}

	/** Open requests to join the team (reply 416, system admins). */
	public void setJoin_request_count(int join_request_count) {
		this.join_request_count = join_request_count;
	}
}
