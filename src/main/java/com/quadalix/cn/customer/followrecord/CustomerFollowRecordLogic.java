/*
 * Drives the follow-record summary screen from a time window and a set of users. Choosing a date
 * computes a window in seconds and sends a count request. The receiver accepts the type 340 reply
 * only for that window, then refreshData totals each record type over showUserList and pushes pie
 * and per-type figures to the screen. Title choices and picker results set userId, departId and
 * key_type and rebuild showUserList. onGotoCheckDetail forwards these with the window to the
 * detail screen, and registerReceiver must run before any request so replies are seen.
 */
package com.quadalix.cn.customer.followrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quadalix.R;
import com.quadalix.cn.customer.manage.SearchManageActivity;
import com.quadalix.cn.customer.ranking.SelectedDepartActivity;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.talbenor.data.TeamApplication;

class CustomerFollowRecordLogic {

	private CustomerFollowRecord record;
	private TeamApplication ta;
	
	private MyReceiver receiver;

	/**
	 * Starts at -1 so the first onSiftDate call always computes a window, whatever index it gets.
	 */
	private int dateIdx = -1;
	private int departId;
	private int userId;
	private int siftIdx;
	/**
	 * Set to 0 by title index 0, 1 after a department pick and 2 when a single user is chosen.
	 * onGotoCheckDetail uses it to pick key_id.
	 */
	private int key_type;

	/**
	 * Order matches the values array in refreshData: visit, phone, email, sms, quick.
	 */
	private final int[] colors = { 0xffef505f, 0xff909bf0, 0xff9cd044, 0xff56c8f0, 0xffffcd3a };

	private final String[] recordSift;
	private final String[] recordSearchSift;
	private final String[] dateArr;

	private FollowJsonManager jsonManager;

	private FollowDataManager dataManager;
	
	/**
	 * User IDs whose data are totalled. An empty list makes FollowDataManager.initShowShowData
	 * count every user.
	 */
	private ArrayList<Integer> showUserList;

	private ProgressDialog mProgressDialog;
	
	public CustomerFollowRecordLogic(CustomerFollowRecord record) {
		this.record = record;
		ta = (TeamApplication) record.getApplication();
		mProgressDialog = new ProgressDialog(record, new ProgressDialog.CancelListener() {
			@Override
			public void onCancel(String tag) {
				mProgressDialog.cancelDialog();
			}
		});
		recordSift = record.getResources().getStringArray(R.array.follow_record);
		recordSearchSift = record.getResources().getStringArray(R.array.sale_funnel_search);
		dateArr = record.getResources().getStringArray(R.array.follow_record_date);
		jsonManager = new FollowJsonManager(record);
		dataManager = new FollowDataManager();
		showUserList = new ArrayList<Integer>();
	}

	public void registerReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		record.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver() {
		record.unregisterReceiver(receiver);
	}

	public String[] getRecordSift() {
		return recordSift;
	}

	public String[] getRecordSearchSift() {
		return recordSearchSift;
	}

	public int getSiftIdx() {
		return siftIdx;
	}

	public String[] getDateArr() {
		return dateArr;
	}

	public int getDateIdx() {
		return dateIdx;
	}
	
	public boolean judgeIsManager() {
		// Non-managers are pinned to their own user id with key_type 2. showUserList is not
		// changed here.
		boolean isManager = ta.getUserInfo().getCrmManageListSize() > 0 ? true:false;
		if (!isManager) {
			userId = ta.getUserInfo().getUserId();
			key_type = 2;
		}
		return isManager;
	}

	public void onSiftDate(int index) {
		if (dateIdx != index) {
			dateIdx = index;

			long start_time = 0;
			long end_time = 0;

			Calendar calendar = Calendar.getInstance();
			// Server time is in seconds, so it is scaled to milliseconds for Calendar. Results are
			// divided back to seconds below.
			calendar.setTimeInMillis(ta.getCurrSystermTime() * 1000L);

			int year = calendar.get(Calendar.YEAR);
			int monthIdx = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Maps Monday to 1 and Sunday to 7, so day - week + 1 is this week's Monday. On
			// Wednesday the 10th, DAY_OF_WEEK is 4, week is 3 and 10 - 3 + 1 gives Monday the 8th.
			int week = calendar.get(Calendar.DAY_OF_WEEK) -1;
			if (week == 0) {
				week = 7;
			}
			switch (index) {
				case 0:
					// Calendar is lenient by default, so a day of 0 or below rolls back into the
					// previous month. Each window ends one second before the midnight that starts
					// the next period.
					calendar.set(year, monthIdx, day - week + 1, 0, 0, 0);
					start_time = calendar.getTimeInMillis() / 1000;

					calendar.set(year, monthIdx, day - week + 1 + 7, 0, 0, 0);
					end_time = calendar.getTimeInMillis() / 1000 - 1;
					break;
				case 1:
					// Same Monday-based window shifted back seven days.
					calendar.set(year, monthIdx, day - week + 1 - 7, 0, 0, 0);
					start_time = calendar.getTimeInMillis() / 1000;

					calendar.set(year, monthIdx, day - week + 1, 0, 0, 0);
					end_time = calendar.getTimeInMillis() / 1000 - 1;
					break;
				case 2:
					// From midnight today to one second before midnight tomorrow.
					calendar.set(year, monthIdx, day, 0, 0, 0);
					start_time = calendar.getTimeInMillis() / 1000;

					calendar.set(year, monthIdx, day + 1, 0, 0, 0);
					end_time = calendar.getTimeInMillis() / 1000 - 1;
					break;
				case 3:
					// From midnight yesterday to one second before midnight today.
					calendar.set(year, monthIdx, day - 1, 0, 0, 0);
					start_time = calendar.getTimeInMillis() / 1000;

					calendar.set(year, monthIdx, day, 0, 0, 0);
					end_time = calendar.getTimeInMillis() / 1000 - 1;
					break;
				case 4:
					calendar.set(year, monthIdx, 1, 0, 0, 0);
					start_time = calendar.getTimeInMillis() / 1000;

					int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					// maxDay + 1 overflows into the first of the next month. In February 2024, day
					// 30 becomes March 1, so the end is the last second of February 29.
					calendar.set(year, monthIdx, maxDay + 1, 0, 0, 0);
					end_time = calendar.getTimeInMillis() / 1000 - 1;
					break;
				case 5:
					// In January, monthIdx 0 becomes year - 1 with monthIdx 12, so monthIdx - 1
					// selects December of the previous year.
					if (monthIdx -1 < 0) {
						year = year - 1;
						monthIdx = 12;
					}
					calendar.set(year, monthIdx -1, 1, 0, 0, 0);
					start_time = calendar.getTimeInMillis() / 1000;

					int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					calendar.set(year, monthIdx -1, lastDay + 1, 0, 0, 0);
					end_time = calendar.getTimeInMillis() / 1000 - 1;
					break;
				// Any other index leaves both times at 0, which is still stored and requested.
				default:
					break;
			}
			
			record.showDate(dateArr[index]);
			
			// The window is stored before the request because the receiver compares the reply's
			// echoed times against these values.
			dataManager.setEnd_time(end_time);
			dataManager.setStart_time(start_time);
			getDataFromServer();

		}
	}

	private void getDataFromServer() {
		// The dialog is closed only by the receiver when a reply matching the current window
		// arrives.
		mProgressDialog.showDialog("", R.string.get_processing_prompt);
		byte[] data = jsonManager.getJsonGetProgressCountInfoList(dataManager.getStart_time(), dataManager.getEnd_time());
		ta.getTcpManager().onAddSendData(true, data);
	}

	public void onSiftTitle(int index) {
		// Repeating the current choice does nothing. siftIdx starts at 0, so index 0 is ignored
		// until a staff or department pick sets siftIdx to -1.
		if (siftIdx != index) {
			siftIdx = index;
			showUserList.clear();
			// Index 0 drops all filters and leaves showUserList empty, meaning all users. Index 1
			// limits the totals to the logged-in user.
			if (index == 0) {
				userId = 0;
				departId = 0;
				key_type = 0;
			}else if(index == 1){
				userId = ta.getUserInfo().getUserId();
				key_type = 2;
				showUserList.add(userId);
			}
			record.setTitleStr(recordSift[index]);
			refreshData();
		}

	}

	public void onSiftTitleSearch(int index) {
		// Both pickers use request code 1. onActivityResult tells them apart only by result code.
		if (index == 0) {
			Intent intent = new Intent(record, SelectedDepartActivity.class);
			intent.putExtra(SelectedDepartActivity.DEPART_STRING, departId > 0 ? departId : ta.getUserInfo().getDepartment_id());
			record.startActivityForResult(intent, 1);
		} else if (index == 1) {
			Intent intent = new Intent(record, SearchManageActivity.class);
			intent.putExtra("Staff_Id", userId);
			record.startActivityForResult(intent, 1);
		}
	}

	/**
	 * Recomputes totals from data already received, without a network request. It can run after
	 * every filter change.
	 */
	private void refreshData() {
		dataManager.initShowUserList(showUserList);
		dataManager.initShowShowData();
		FollowData visitData = dataManager.getShowData(FollowDataManager.type_id_visit);
		int visit_times = visitData.getTimes();
		int visit_relate = visitData.getRelate();
		
		FollowData phoneData = dataManager.getShowData(FollowDataManager.type_id_phone);
		int phone_times = phoneData.getTimes();
		int phone_relate = phoneData.getRelate();
		
		FollowData emailData = dataManager.getShowData(FollowDataManager.type_id_email);
		int email_times = emailData.getTimes();
		int email_relate = emailData.getRelate();
		
		FollowData smsData = dataManager.getShowData(FollowDataManager.type_id_sms);
		int sms_times = smsData.getTimes();
		int sms_relate = smsData.getRelate();
		
		FollowData quickData = dataManager.getShowData(FollowDataManager.type_id_quick);
		int quick_times = quickData.getTimes();
		int quick_relate = quickData.getRelate();
		
		// Only the times, not the relate counts, feed the pie chart, in the same order as colors.
		long[] values = { visit_times, phone_times, email_times, sms_times, quick_times };
		record.showPieData(colors, values);
		record.showVisitData(visit_times, visit_relate);
		record.showPhoneData(phone_times, phone_relate);
		record.showEmailData(email_times, email_relate);
		record.showSmsData(sms_times, sms_relate);
		record.showQuickData(quick_times, quick_relate);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 64001 belongs to the create-record flow. 10085 chains into
		// CreateFollowRecord for the returned customer, and 64002 reloads the counts.
		if (requestCode == 64001) {
			if (resultCode == 10085 && data != null) {// 返回创建跟进记录
				int customer_id = data.getIntExtra("customer_id", 0);
				Intent intent = new Intent(record, CreateFollowRecord.class);
				intent.putExtra("ctmId", customer_id);
				record.startActivityForResult(intent, 64001);
			} else if (resultCode == 64002) {// 重新请求数据
				getDataFromServer();
			}
		} else if (resultCode == 10082 && data != null) {// 选择员工返回
			int userId = data.getIntExtra("Staff_Id", 0);
			if (userId > 0) {
				siftIdx = -1;
				this.userId = userId;
				departId = 0;
				key_type = 2;
				
				StaffItem item = ta.getDepartData().getStaffMap(userId);
				record.setTitleStr(item.getUserName());

				showUserList.clear();
				showUserList.add(userId);
				refreshData();
			}
		} else if (resultCode == 10106 && data != null) {// 选择部门返回
			int departId = data.getIntExtra("Did", 0);
			if (departId > 0) {
				siftIdx = -1;
				this.departId = departId;
				userId = 0;
				key_type = 1;
				showUserList.clear();
				
				DepartItem item = ta.getDepartData().getDepartMap(departId);
				record.setTitleStr(item.getDepartName());
				
				// Collects staff from the department and every sub-department.
				addDepart(item);		
				if (showUserList.size() == 0) {
					// With no staff found, -1 is added so the list is not empty. initShowShowData
					// would otherwise treat an empty list as no filter and count every user.
					showUserList.add(-1);
				}
				refreshData();
			}
		}
	}

	/**
	 * Recurses depth-first into sub-departments before adding this department's own staff. Users
	 * already in showUserList are skipped, so no one is counted twice.
	 */
	protected void addDepart(DepartItem item) {
		for (int i = 0; i < item.getDepartListSize(); i++) {
			DepartItem mItem = ta.getDepartData().getDepartMap(item.getDepartListItem(i));
			addDepart(mItem);
		}
		for (int i = 0; i < item.getStaffListSize(); i++) {
			int uId = item.getStaffListItem(i);
			if (!showUserList.contains(uId)) {
				showUserList.add(uId);
			}
		}
	}
	
	public void onGotoCheckDetail(int type){
		String typeStr = dataManager.getTypeStr(type);
		// Types unknown to FollowDataManager have no label and open nothing.
		if(typeStr != null){
			FollowData smsData = dataManager.getShowData(type);
			Intent it = new Intent(record, CustomerFollowRecordDetail.class);
			it.putExtra("type_str", typeStr);
			it.putExtra("start_time", dataManager.getStart_time());
			it.putExtra("end_time", dataManager.getEnd_time());
			it.putExtra("record_num", smsData.getTimes());	
			// Sends departId for key_type 1, userId for key_type 2, and 0 otherwise.
			it.putExtra("key_id", key_type == 1 ? departId	: key_type == 2 ? userId : 0);
			it.putExtra("key_type", key_type);
			record.startActivity(it);
		}
	}
	
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("org.talbenor.data.JsonClient.Action")) {
				String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
				int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
				switch (type) {
					case 340:// 各类跟进记录的统计
						long[] mList = jsonManager.paserJsonGetProgressCountInfoList(json, dataManager);
						// The reply is applied only when its first element is 1 and its times
						// match the current window. A reply for an earlier date choice leaves the
						// screen and dialog unchanged.
						if (mList[0] == 1 && mList[1] == dataManager.getStart_time() && mList[2] == dataManager.getEnd_time()) {
							refreshData();
							mProgressDialog.cancelDialog();
						}
						break;
				}
			}
		}

	}

}
