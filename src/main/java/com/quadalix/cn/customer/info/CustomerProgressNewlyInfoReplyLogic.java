/*
 * Keeps the reply screen for one customer progress entry in step with local storage and the
 * server. The constructor reads the customer, progress and clue ids from the launching intent,
 * loads matching rows from SQLite into a CustomerProgressDataManager, and sends one request over
 * the TCP manager. Broadcasts routed in by the receiver either reload the progress list or reload
 * one progress's replies, and each reload ends with reply.showData(). Outgoing replies are built
 * here and sent as JSON, and their results come back through the same broadcast path.
 */
package com.quadalix.cn.customer.info;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.quadalix.R;
import com.quadalix.cn.customer.infodata.CustomerProgressData;
import com.quadalix.cn.customer.infodata.CustomerProgressDataManager;
import com.quadalix.cn.report.ReportReplyItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

class CustomerProgressNewlyInfoReplyLogic {
	
	/**
	 * The owning activity serves as the Context for receiver registration, toasts, SQLite queries
	 * and JSON building, and is called back to redraw, hide the input box or close the reply
	 * dialog.
	 */
	private CustomerProgressNewlyInfoReply reply;
	private TeamApplication ta;
	private TeamToast toast;
	
	private CustomerProgressNewlyInfoReplyReceiver receiver;
	private CustomerProgressDataManager dataManager;
	private CustomerProgressJsonManager jsonManager;
	
	/**
	 * These three values are read once from the intent and default to 0 when an extra is absent;
	 * customerId filters incoming results, proId picks the reply list shown, and is_clue is sent
	 * with every reply.
	 */
	private int customerId;
	private int proId;
	private int is_clue;
	
	protected CustomerProgressNewlyInfoReplyLogic(CustomerProgressNewlyInfoReply reply){
		this.reply = reply;
		toast = TeamToast.getToast(reply);
		receiver = new CustomerProgressNewlyInfoReplyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		// This registration stays live until onDestroy unregisters it, so the activity must call
		// onDestroy or the receiver outlives the screen.
		reply.registerReceiver(receiver, filter);
		ta = (TeamApplication) reply.getApplication();
		dataManager = new CustomerProgressDataManager();
		jsonManager = new CustomerProgressJsonManager(reply);
		
		customerId = reply.getIntent().getIntExtra("customer_id", 0);
		proId = reply.getIntent().getIntExtra(CustomerProgressNewlyInfoReply.PROGRESS_ID_STRING, 0);
		is_clue = reply.getIntent().getIntExtra(CustomerProgressNewlyInfoReply.PROGRESS_IS_CLUE, 0);
		
		// The local query must run first, because updateDataFromServer reads the source id list
		// that it fills.
		queryProgress();
		updateDataFromServer();
	}

	/**
	 * The activity must call this from its own teardown so that it balances the registerReceiver
	 * made in the constructor.
	 */
	protected void onDestroy() {
		reply.unregisterReceiver(receiver);
	}
	
	protected void queryProgress(){
		int userId = ta.getUserInfo().getUserId();
		int teamId = ta.getUserInfo().getTeamId();
		ta.getSQLiteHelper().queryCustomerProgressByProId(reply, teamId, userId, customerId, proId, dataManager);
	}
	
	private void updateDataFromServer(){
		// Nothing is sent when the local query found no progress; otherwise only the first source
		// id is refreshed.
		if(dataManager.getSrcRroIdListSize() > 0){
			int proId = getDataManager().getSrcProId(0);
			CustomerProgressData proData = getDataManager().getCustomerProgressData(proId);
			String content = proData.getProContent();
			// A progress with no content that has never fetched its detail asks for the full
			// record; any other progress only asks for replies newer than the last one it holds.
			if(TextUtils.isEmpty(content) && proData.getIsGetDetail() == 0){
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(proId);
				byte[] reportData = jsonManager.getJsonGetProgressInfoByIDList(list);
				ta.getTcpManager().onAddSendData(true, reportData);
			}else{
				ArrayList<int[]> list = new ArrayList<int[]>();
				ArrayList<Integer> rl = getDataManager().getReplyList(proId);
				// The time stays 0 when no replies are stored, which asks for all of them; if the
				// last stored reply has time 1500, the request pair is {proId, 1500}.
				int lastTime = 0;
				if(rl.size() > 0){
					int replyId = rl.get(rl.size() - 1);
					lastTime = getDataManager().getReplyItem(replyId).getReplyTime();
				}
				int []arr = {proId, lastTime};
				list.add(arr);
				byte[] reportData = jsonManager.getJsonGetNewReplyProgressByIDList(list);
				ta.getTcpManager().onAddSendData(true, reportData);
			}
		}
	}
	
	protected CustomerProgressDataManager getDataManager(){
		return dataManager;
	}
	
	protected ArrayList<Integer> getReplyList(){
		return dataManager.getReplyList(proId);
	}
	
	/**
	 * index is a position in the shown list and is turned into a progress id through getShowProId,
	 * so it must lie inside that list.
	 */
	protected void onSendReplyMsg(int replyType,int index, String replyContent, int receiverId, String receiverName){
		int proId = getDataManager().getShowProId(index);
		
		// The current system time acts as client_flag, which keys the temporary reply item and is
		// also sent in the JSON, so the local item and the request carry the same value.
		int client_flag = ta.getCurrSystermTime();
		ReportReplyItem rItem = ta.getReportDataManger().getTempReplyData(client_flag);
		rItem.setReportId(proId);
		rItem.setReplyerId(ta.getUserInfo().getUserId());
		rItem.setReplyerName(ta.getUserInfo().getNick_name());
		rItem.setReplyRecverId(receiverId);
		rItem.setReplyRecverName(receiverName);
		rItem.setReplyContent(replyContent);
		rItem.setReplyTime(ta.getCurrSystermTime());
		rItem.setReplyType(replyType);
		// Status 1 is set before the request goes out, and the server result arrives later through
		// onRevGetReplyProgressRet.
		rItem.setReplyStatus(1);
		byte[] data = jsonManager.getJsonReplyProgress(customerId, dataManager.getCustomerProgressData(proId).getProBusinessId(), proId, receiverId, replyContent, replyType, client_flag, is_clue);
		ta.getTcpManager().onAddSendData(true, data);
	}
	
	/**
	 * arr[0] is the progress id and arr[1] the customer id, and results for any other customer are
	 * ignored.
	 */
	protected void onRevGetReplyProgress(int[] arr, boolean isGoneInputEdit){
		if(customerId == arr[1]){
			if(isGoneInputEdit){
				reply.onGoneEditText();
			}
			onUpdateProgressReply(arr[0]);
		}
	}
	
	protected void onRevGetReplyProgressRet(int[] arr, boolean isGoneInputEdit){
		if(customerId == arr[1]){
			if(isGoneInputEdit){
				reply.onGoneEditText();
			}
			// The dialog closes for every result that belongs to this customer, whether it
			// succeeded or failed.
			cancelReplyDialog();
			// -2, -3 and -1 each select an error toast, and any other value counts as success and
			// is used as the progress id to refresh.
			if(arr[0] == -2){
				toast.showToast(R.string.team_space_limit);
			}else if(arr[0] == -3){
				toast.showToast(R.string.progress_deleted);
			}else if(arr[0] == -1){
				toast.showToast(R.string.reply_ret_failed);
			}else{
				toast.showToast(R.string.reply_ret_success);
				onUpdateProgressReply(arr[0]);
			}
		}
	}
	
	/**
	 * Replies for proId are reloaded from SQLite into dataManager before the view is redrawn, so
	 * showData sees the new rows.
	 */
	private void onUpdateProgressReply(int proId){
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		ta.getSQLiteHelper().queryCustomerProgressReply(reply,userId, teamId, proId, dataManager);
		reply.showData();
	}
	
	/**
	 * The progress rows are queried again and the shown id list is rebuilt from them before the
	 * redraw.
	 */
	protected void onRevGetDataProgressByID(){
		queryProgress();
		dataManager.initShowProIdList();
		reply.showData();
	}
	
	protected void cancelReplyDialog(){
		reply.cancelReplyDialog();
	}
	
}
