/*
 * Keeps the customer sale-record list screen in step between the local SQLite cache and the
 * server, and answers the screen's list, calendar and filter queries. refreshData asks the server
 * for the full record id list. Once the last packet of that list arrives, the broadcast receiver
 * drops local records the server no longer keeps and reads the first page from SQLite.
 * getNeedInfoFromServer then requests record info for records not yet fetched, and after that
 * their replies and "up" lists. flag tracks these pending requests, and the list is redrawn only
 * when all three are clear.
 */
package com.quadalix.cn.customer.salerecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quadalix.R;
import com.quadalix.cn.customer.manage.SearchManageActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.report.ReportReplyItem;
import com.quadalix.dialog.RoundProgressDialog;
import com.quadalix.imageloader.UserItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

class CustomerSaleRecordLogic {
	
	private SaleRecordDataManager dataManager;
	private SaleRecordJsonManager jsonManager;
	private CustomerSaleRecord record;
	private TeamApplication ta;
	private MyReceiver receiver;
	private int userId;
	private int siftIdx;
	private int createTimeDate;
	/**
	 * Page size for the SQLite reads. A page that comes back with exactly 20 rows leaves load-more
	 * enabled, and a shorter page disables it.
	 */
	private final int oneTimeGetNum = 20;
	
	private final String[] recordSift;
	private final String[] recordSearchSift;
	
	/**
	 * logIdList holds the ids the adapter shows, tempIdList the ids of the page being completed
	 * from the server, and keepIdList the server's id list, gathered across packets until the
	 * finish packet arrives.
	 */
	private ArrayList<Integer> logIdList;
	private ArrayList<Integer> tempIdList;
	private ArrayList<Integer> keepIdList;
	/**
	 * Maps a record id to the user item listing who has "upped" that record; filled from server
	 * packets and from the current user's own up replies.
	 */
	private LinkedHashMap<Integer, UserItem> upUserMap;
	
	private RoundProgressDialog mProgressDialog;
	private TeamToast toast;
	
	private int mShowYear;
	private int mShowMonth;
	private int mShowDay;
	// Pending requests: [0] record info, [1] reply list, [2] up list
	private final boolean[] flag = new boolean[3];
	private boolean isAllDate = true;
	/**
	 * Stays true until the server's id list has fully arrived, and onFilterDate ignores date
	 * changes until then.
	 */
	private boolean isGetIdList = true;

	private ArrayList<Integer> showUserList;
	
	public CustomerSaleRecordLogic (CustomerSaleRecord record) {
		this.record = record;
		ta = (TeamApplication) record.getApplication();
		jsonManager = new SaleRecordJsonManager(record);
		recordSift = record.getResources().getStringArray(R.array.sale_record);
		recordSearchSift = record.getResources().getStringArray(R.array.staff_search);
		logIdList = new ArrayList<Integer>();
		tempIdList = new ArrayList<Integer>();
		keepIdList = new ArrayList<Integer>();
		upUserMap = new LinkedHashMap<Integer, UserItem>();
		dataManager = new SaleRecordDataManager();
		toast = TeamToast.getToast(record);
		mProgressDialog = new RoundProgressDialog(record, new RoundProgressDialog.CancelListener() {
			
			@Override
			public void onCancel(String tag) {
				mProgressDialog.cancelDialog();
			}
		});
		Calendar calendar = Calendar.getInstance();
		mShowYear = calendar.get(Calendar.YEAR);
		mShowMonth = calendar.get(Calendar.MONTH) + 1;
		mShowDay = calendar.get(Calendar.DAY_OF_MONTH);
		showUserList = new ArrayList<Integer>();
	}
	
	/**
	 * The receiver created here is the one unregisterReceiver removes, so the two calls must be
	 * paired in that order.
	 */
	public void registerReceiver(){
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		record.registerReceiver(receiver, filter);
	}
	
	public void unregisterReceiver(){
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
	
	/**
	 * A createTimeDate of 0 means all dates. The first page is read from SQLite and shown at once,
	 * and server details are requested only when the page is not empty.
	 */
	private void setCreateTimeDate(int createTimeDate) {
		this.createTimeDate = createTimeDate;
		ArrayList<Integer> idList = ta.getSQLiteHelper().querySaleRecordInfoAndReplyList(record,
				ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), 
				createTimeDate, dataManager, 0, oneTimeGetNum);
		initShowData();
		tempIdList.clear();
		if (idList.size() > 0) {
			tempIdList.addAll(idList);
			record.limitLoadMore(idList.size() == oneTimeGetNum ? true : false);
			getNeedInfoFromServer(idList);
		}else {
			record.limitLoadMore(false);
		}
	}
	
	public boolean judgeIsManager() {
		return ta.getUserInfo().getCrmManageListSize() > 0;
	}
	
	public void onSiftTitle(int index) {
		if (siftIdx != index) {
			userId = 0;
			siftIdx = index;
			record.setTitleStr(recordSift[index]);
			showUserList.clear();
			if (siftIdx == 1) {
				int myUserId = ta.getUserInfo().getUserId();
				showUserList.add(myUserId);
				querySaleReocrdNumOfDate(myUserId);
			}else {
				querySaleReocrdNumOfDate(0);
			}
			initShowData();
		}
	}
	
	/**
	 * A creator of 0 counts every creator's records per date; these counts drive the calendar
	 * markers through judgeIsHasData.
	 */
	private void querySaleReocrdNumOfDate(int creator) {
		ta.getSQLiteHelper().querySaleReocrdNumOfDate(record, ta.getUserInfo().getTeamId(),
				ta.getUserInfo().getUserId(), creator, dataManager);
	}
	
	public void onSiftTitleSearch(int index) {
		if (index == 0) {
			Intent intent = new Intent(record, SearchManageActivity.class);
			intent.putExtra("Staff_Id", userId);
			record.startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * The answer arrives as broadcast type 336, which rebuilds the list.
	 */
	public void refreshData(){
		byte[] data = jsonManager.getJsonGetSaleRecordIdList();
		ta.getTcpManager().onAddSendData(true, data);
	}
	
	/**
	 * Rebuilds the visible id list from the user and date filters held in the data manager, then
	 * redraws the list.
	 */
	private void initShowData(){
		dataManager.initShowUserList(showUserList);
		dataManager.initShowLogList(createTimeDate);
		logIdList.clear();
		logIdList.addAll(dataManager.getShowRecordId());
		record.onRefeshAdapter();
	}
	
	/**
	 * The offset is the number of records already loaded, so each call reads the next 20 rows for
	 * the current date filter.
	 */
	public void loadMoreData() {
		
		ArrayList<Integer> idList = ta.getSQLiteHelper().querySaleRecordInfoAndReplyList(record,
				ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), 
				createTimeDate, dataManager, dataManager.getRecordIdList().size(), oneTimeGetNum);
		record.limitLoadMore(idList.size() == oneTimeGetNum ? true : false);
		tempIdList.clear();
		tempIdList.addAll(idList);
		getNeedInfoFromServer(idList);
	}
	
	/**
	 * Builds two parallel arrays. For each id, logIds holds the id and times holds the reply time
	 * of its last cached reply, or 0 if it has none, so the server can send only newer replies.
	 * Ids of 0 or less keep 0 in both arrays.
	 */
	private void getNeedInfoFromServer(ArrayList<Integer> idList){
		ArrayList<Integer> logList = new ArrayList<Integer>();
		int log_id;
		int[] logIds = new int[idList.size()];
		int[] times = new int[idList.size()];
		
		for (int i = 0; i < idList.size(); i++) {
			log_id = idList.get(i);
			if (log_id > 0) {
				SaleRecordData mData = dataManager.getRecordData(log_id);
				if (mData.getIsGet() == 0 && !logList.contains(log_id)) {
					logList.add(log_id);
				}
				logIds[i] = log_id;
				times[i] = 0;
				
				ArrayList<Integer> replyIdList = dataManager.getRecordReplyList(log_id);
				if (replyIdList.size() > 0) {
					times[i] = dataManager.getRecordReplyData(log_id, replyIdList.size() - 1).getReplyTime();
				}
			}
		}
	
		// Record info is fetched first. When it arrives as type 337, this method runs again on
		// tempIdList, and those records should then take the else branch.
		if (logList.size() > 0) {
			flag[0] = true;
			byte[] data = jsonManager.getJsonGetSaleRecordInfoListById(logList);
			ta.getTcpManager().onAddSendData(true, data);
		}else {
			flag[1] = true;
			byte[] replyData = jsonManager.getJsonGetSaleRecordReplyListByIdAndTime(logIds, times);
			ta.getTcpManager().onAddSendData(true, replyData);
			flag[2] = true;
			byte[] upData = jsonManager.getJsonGetSaleRecordUpListById(logIds);
			ta.getTcpManager().onAddSendData(true, upData);
		}
	}
	
	/**
	 * Loads a record returned by another screen and raises its date's count by one, so the
	 * calendar marks that day without a fresh count query.
	 */
	private void loadDataByLogId(int log_id){
		int userId = ta.getUserInfo().getUserId();
		int teamId = ta.getUserInfo().getTeamId();
		ta.getSQLiteHelper().querySaleRecordInfoByLogId(record, teamId, userId, log_id, dataManager);
		SaleRecordData mData = dataManager.getRecordData(log_id);
		int time = mData.getCreateTimeDate();
		int num = dataManager.getRecordNumByDate(time);
		dataManager.addRecordDateHas(time, num + 1);
		initShowData();
	}
	
	public int getRecordListSize(){
		return logIdList.size();
	}
	
	/**
	 * Out-of-range positions give 0 instead of throwing.
	 */
	public int getRecordId(int position){
		return position >= 0 && position < logIdList.size() ? logIdList.get(position) : 0;
	}
	
	public SaleRecordData getRecordData(int logId){
		return dataManager.getRecordData(logId);
	}
	
	public int getRecordReplySize(int logId){
		return dataManager.getRecordReplyListSize(logId);
	}
	
	public ReportReplyItem getRecordReplyData(int logId, int position){
		return dataManager.getRecordReplyData(logId, position);
	}
	
	public UserItem getUpUserData(int log_id) {
		return upUserMap.containsKey(log_id) ? upUserMap.get(log_id) : null;
	}
	
	/**
	 * Sends an up only when no one has upped the record yet, or when the latest upper held in the
	 * map is someone else. After a successful up, type 335 stores the current user's id, so a
	 * second tap only shows the already-done toast.
	 */
	public void upSaleRecord(int log_id){
		UserItem userItem = getUpUserData(log_id);
		if (userItem == null || userItem.getUserId() != ta.getUserInfo().getUserId()) {
			byte[] data = jsonManager.getJsonUpSaleRecord(1, log_id);
			ta.getTcpManager().onAddSendData(true, data);
		}else {
			toast.showToast(R.string.up_ret_done);
		}
	}
	
	public void onReply(int replyType, int reportId, String replyContent, int receiverId, String receiverName){

		// The current system time doubles as the client flag. It keys the temporary reply item and
		// is sent with the request.
		int client_flag = ta.getCurrSystermTime();
		ReportReplyItem mData = ta.getReportDataManger().getTempReplyData(client_flag);
		mData.setReportId(reportId);
		mData.setReplyerId(ta.getUserInfo().getUserId());
		mData.setReplyerName(ta.getUserInfo().getNick_name());
		mData.setReplyRecverId(receiverId);
		mData.setReplyRecverName(receiverName);
		mData.setReplyContent(replyContent);
		mData.setReplyTime(ta.getCurrSystermTime());
		mData.setReplyType(replyType);
		mData.setReplyStatus(1);
		byte[] data = jsonManager.getJsonReplySaleRecord(mData.getReportId(), mData.getReplyRecverId(), 
				mData.getReplyContent(), mData.getReplyType(), client_flag);
		ta.getTcpManager().onAddSendData(true, data);
	}

	
	public int getShowYear() {
		return mShowYear;
	}

	public int getShowMonth() {
		return mShowMonth;
	}
	
	public boolean judgeIsHasData(int time){
		int num = dataManager.getRecordNumByDate(time);
		return num > 0;
	}
	
	public void onFilterDate(int year, int month, int day, boolean isAllDate) {
		// The filter runs only after the id list has arrived and something actually changed.
		// Setting the same day twice does not reload.
		if (!isGetIdList && (this.isAllDate != isAllDate || mShowYear != year || mShowMonth != month ||
				mShowDay != day)) {
			this.isAllDate = isAllDate;
			mShowYear = year;
			mShowMonth = month;
			mShowDay = day;
			if (isAllDate) {
				setCreateTimeDate(0);
			}else {
				Calendar calendar = Calendar.getInstance();
				// Calendar months are 0-based, so month 3 from the picker becomes index 2. The
				// time is local midnight, divided down to whole seconds to match createTimeDate.
				calendar.set(year, month - 1, day, 0, 0, 0);
				int time =(int)(calendar.getTimeInMillis() / 1000);
				setCreateTimeDate(time);
			}
		}
	}
	
	/**
	 * Result code 210 for request 209 carries a new record id.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 209 && 
				resultCode == 210 && data != null) {
			int log_id = data.getIntExtra("logId", 0);
			if (log_id > 0) {
				loadDataByLogId(log_id);
			}
		}else if (resultCode == 10082 && data != null) {
			// Result code 10082 carries a chosen staff member. siftIdx becomes -1 so that any
			// later onSiftTitle index differs from it and resets the filter.
			int userId = data.getIntExtra("Staff_Id", 0);
			if (userId > 0) {
				this.userId = userId;
				siftIdx = -1;
				StaffItem item = ta.getDepartData().getStaffMap(userId);
				record.setTitleStr(item.getUserName());
				showUserList.clear();
				showUserList.add(userId);
				querySaleReocrdNumOfDate(userId);
				initShowData();
			}
		}
	}
	
	/**
	 * Dispatches on the JSON type number in the broadcast. Types 336 to 339 drive the load
	 * sequence; 334 and 335 answer onReply and upSaleRecord.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("org.talbenor.data.JsonClient.Action")) {
				String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
				int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
				switch (type) {
				case 336:
					// Returns 1 only on the last packet of the id list; earlier packets just add
					// to keepIdList.
					int is_finish_pkt = jsonManager.parseJsonGetSaleRecordIdList(json, keepIdList);
					if (is_finish_pkt == 1) {
						isGetIdList = false;
						// Only the ids for the selected date are cleared when a date filter is
						// active; otherwise all ids are.
						if (createTimeDate > 0) {
							dataManager.clearDateRecordIdList(createTimeDate);
						}else {
							dataManager.clearRecordIdList();
						}
						int myTeamId = ta.getUserInfo().getTeamId();
						int myUserId = ta.getUserInfo().getUserId();
						// Local records absent from keepIdList are deleted. An empty keepIdList
						// leads to the empty-list branch below.
						ta.getSQLiteHelper().deleteSaleRecord(record, myTeamId, myUserId, keepIdList);
						if (keepIdList.size() > 0) {
							// The creator is the chosen staff member if there is one, else 0 for a
							// manager not limited to own records, else the current user.
							querySaleReocrdNumOfDate(userId > 0 ? userId : (judgeIsManager() && siftIdx != 1 ? 0 : myUserId));
							tempIdList.clear();
							ArrayList<Integer> idList = ta.getSQLiteHelper().querySaleRecordInfoAndReplyList(record,
									myTeamId, myUserId, createTimeDate, dataManager, 0, oneTimeGetNum);
							if (idList.size() > 0) {
								tempIdList.addAll(idList);
								record.limitLoadMore(idList.size() == oneTimeGetNum ? true : false);
								getNeedInfoFromServer(idList);
							}else {
								initShowData();
								record.limitLoadMore(false);
								record.onLoadComplete();
							}
						}else {
							initShowData();
							record.limitLoadMore(false);
							record.onLoadComplete();
						}
						keepIdList.clear();
					}
					break;
				case 337:
					
					is_finish_pkt = jsonManager.parseJsonGetSaleRecordInfoListById(json);
					if (is_finish_pkt == 1) {
						ta.getSQLiteHelper().querySaleRecordInfoList(record,
								ta.getUserInfo().getTeamId(),ta.getUserInfo().getUserId(),createTimeDate,dataManager,
								0,dataManager.getRecordIdList().size());
						flag[0] = false;
						// Each record now has its info, so this call should move on to the reply
						// and up-list requests for the same page.
						getNeedInfoFromServer(tempIdList);
					}
					break;
				case 338:
					
					is_finish_pkt = jsonManager.parseJsonGetSaleRecordReplyListByIdAndTime(json);
					if (is_finish_pkt == 1) {
						ta.getSQLiteHelper().querySaleRecordReplyList(record, 
								ta.getUserInfo().getTeamId(),ta.getUserInfo().getUserId(),dataManager,tempIdList);
						flag[1] = false;
						// The list is redrawn only when none of the three requests is still
						// pending.
						if (!flag[0] && !flag[1] && !flag[2]) {
							initShowData();
							record.onLoadComplete();
						}
					}
					break;
				case 334:
					
					record.cancelReplyDialog();
					// Negative ids are error codes, each mapped to its own toast. Any other value
					// is the new reply's id, which is then read back from SQLite.
					int reply_id = jsonManager.parseJsonReplySaleRecord(json);
					
					if (reply_id == -1) {
						toast.showToast(R.string.reply_ret_failed);
					}else if (reply_id == -2) {
						toast.showToast(R.string.team_space_limit);
					}else if (reply_id == -3) {
						toast.showToast(R.string.log_deleted);
					}else {
						ArrayList<Integer> list = new ArrayList<Integer>();
						list.add(reply_id);
						ta.getSQLiteHelper().querySaleRecordReplyList(record, 
								ta.getUserInfo().getTeamId(),ta.getUserInfo().getUserId(),dataManager,list);
						record.onRefeshAdapter();
						record.onGoneEditText();
						toast.showToast(R.string.reply_ret_success);
					}
					break;
				case 335:
					
					// arr[0] is the upped record id; a value of 0 or less means failure.
					int[] arr = jsonManager.parseJsonUpSaleRecord(json);
					if (arr[0] > 0) {
						toast.showToast(R.string.up_ret_ok);
						UserItem userItem = getUpUserData(arr[0]);
						if (userItem == null) {
							userItem = new UserItem();
							userItem.setUserName(ta.getUserInfo().getNick_name());
						}else if (userItem.getUserId() != ta.getUserInfo().getUserId()) {
							// An up by someone else gets the current user's nick put in front, so
							// the displayed name becomes "me, other".
							StringBuffer buffer = new StringBuffer(ta.getUserInfo().getNick_name() + ", ");
							buffer.append(userItem.getUserName());
							userItem.setUserName(buffer.toString());
						}
						// Recording the current user as the latest upper is what makes
						// upSaleRecord refuse a second up.
						userItem.setUserId(ta.getUserInfo().getUserId());
						upUserMap.put(arr[0], userItem);
						record.onRefeshAdapter();
					}else {
						toast.showToast(R.string.up_ret_failed);
					}
					
					break;
				case 339:
					
					is_finish_pkt = jsonManager.parseJsonGetSaleRecordUpListById(json,upUserMap);
					if (is_finish_pkt == 1) {
						flag[2] = false;
						if (!flag[0] && !flag[1] && !flag[2]) {
							initShowData();
							record.onLoadComplete();
						}
					}
					break;
				}
			}
		}
	}


}
