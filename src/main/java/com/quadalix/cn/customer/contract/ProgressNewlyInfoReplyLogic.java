/*
 * Drives the reply screen for one progress entry of a contract: it loads the entry and its replies
 * from the local database into an InfoProgressData, opens the entry's images or map location, and
 * sends new replies through the TCP manager. Sent replies wait in a map keyed by a client flag
 * until the server answer arrives through ProgressNewlyInfoReplyReceiver. The receiver calls the
 * onRev methods here, which update the shared InfoProgressData and the database and then redraw
 * the activity. initData has to run first, because it sets mProgressItem and registers the
 * receiver that onUnRegisterReceiver later removes.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.location.MapActivity;
import com.quadalix.cn.pic.PicData;
import com.quadalix.cn.pic.ShowBigGalleryActivity;
import com.quadalix.cn.report.ReportReplyItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class ProgressNewlyInfoReplyLogic {

	private ProgressNewlyInfoReplyActivity mReply;
	private TeamApplication mApplication;
	private TeamToast mToast;
	private CustomerJsonManager mJsonManager;
	private ProgressNewlyInfoReplyReceiver mReceiver;

	private InfoProgressData mProgressData;
	private InfoProgressItem mProgressItem;

	/**
	 * Replies sent from this screen that are waiting for the server answer, keyed by the client
	 * flag sent with each one.
	 */
	private LinkedHashMap<Integer, ReportReplyItem> mReportReplyItem;

	/**
	 * Progress entry id taken from the launching intent's "progress_Id" extra; it is 0 when the
	 * extra is absent.
	 */
	private final int pro_id;
	
	public ProgressNewlyInfoReplyLogic(ProgressNewlyInfoReplyActivity mReply) {
		this.mReply = mReply;
		mApplication = (TeamApplication) mReply.getApplication();
		mToast = TeamToast.getToast(mReply);
		mJsonManager = new CustomerJsonManager(mApplication);
		
		Intent intent = mReply.getIntent();
		pro_id = intent.getIntExtra("progress_Id", 0);
		mProgressData = new InfoProgressData();	
		
		mReportReplyItem = new LinkedHashMap<Integer, ReportReplyItem>();
	}
	
	/**
	 * Listens for the JsonClient broadcast action, and the receiver forwards each message to this
	 * object's onRev methods.
	 */
	protected void onRegisterReceiver(){
		mReceiver = new ProgressNewlyInfoReplyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		mReply.registerReceiver(mReceiver, filter);
	}
	
	protected void onUnRegisterReceiver(){
		mReply.unregisterReceiver(mReceiver);
	}
	
	protected InfoProgressItem getProgressItem(){
		return mProgressItem;
	}
	
	protected InfoProgressData getProgressData(){
		return mProgressData;
	}
	
	protected void initData(){
		mProgressItem = mApplication.getSQLiteHelper().queryContractProgressItem(mReply, 
				mApplication.getUserInfo().getUserId(), mApplication.getUserInfo().getTeamId(), pro_id);
		// When the database has no row for the id, the code falls back to whatever the in-memory
		// map holds for it, and that result is then stored back under the same id.
		if(mProgressItem == null){
			mProgressItem = mProgressData.getProgressMap(pro_id);
		}
		mProgressData.putProgressMap(pro_id, mProgressItem);
		mApplication.getSQLiteHelper().queryContractProgressReplyToProId(mReply, 
				mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(),
				pro_id, mProgressData);
		// The receiver is registered only after the entry is loaded, so an incoming message finds
		// mProgressItem already set.
		onRegisterReceiver();
	}
	
	protected void onStartShowBig(int index){
		Intent intent = new Intent(mReply, ShowBigGalleryActivity.class);
		PicData data = new PicData();
		// The viewer gets the entry's whole image list plus the tapped index, so index 2 opens on
		// the third image.
		data.setImageUrls(mProgressItem.getImageList());
		data.setIndex(index);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("picData", data);
		intent.putExtras(mBundle);
		mReply.startActivity(intent);
	}
	
	protected void onGotLocation(){
		// A coordinate of exactly 0 on either axis counts as no location, and the map is then not
		// opened.
		if(mProgressItem.getLatitude() == 0 || mProgressItem.getLongitude() == 0)
			return;
		Intent intent = new Intent(mReply, MapActivity.class);
		intent.putExtra("latitude", mProgressItem.getLatitude());
		intent.putExtra("longitude", mProgressItem.getLongitude());
		intent.putExtra("addressName", mProgressItem.getAddr());
		mReply.startActivity(intent);
	}
	
	protected void onSendReplyMsg(int replyType, int index, String replyContent, int receiverId, String receiverName ){
		ReportReplyItem item = new ReportReplyItem();
		// The current system time doubles as a request id: it keys the pending map here and comes
		// back in results[1] of the server answer.
		int client_flag = mApplication.getCurrSystermTime();
		item.setReportId(mProgressItem.getPro_id());
		item.setReplyerId(mApplication.getUserInfo().getUserId());
		item.setReplyerName(mApplication.getUserInfo().getNick_name());
		item.setReplyRecverId(receiverId);
		item.setReplyRecverName(receiverName);
		
		item.setReplyContent(replyContent);	
		item.setReplyType(replyType);	
		// Status 1 marks the reply as pending, and onRevReplyProgress sets it to 0 once the server
		// accepts it.
		item.setReplyStatus(1);		
		
		mReportReplyItem.put(client_flag, item);
		
		// The contract is found through the entry's con_id so that its customer, business and
		// contract ids can go into the request.
		ContractItem mContractItem = mApplication.getCustomerData().getContractMap(mProgressItem.getCon_id());
		byte[] data = mJsonManager.getJsonReplyProgress(mContractItem.getCtm_id(), mContractItem.getBus_id(), mContractItem.getCon_id(), 
				item.getReportId(), item.getReplyRecverId(), item.getReplyContent(), item.getReplyType(), client_flag);
		mApplication.getTcpManager().onAddSendData(true, data);
	}
	
	protected void onRevGetProgressInfoByIDList(){
		
		// Reloads the entry and its replies from the database after the server has delivered them,
		// then stores the entry again and redraws the screen.
		mProgressItem = mApplication.getSQLiteHelper().queryContractProgressItem(mReply, 
				mApplication.getUserInfo().getUserId(), mApplication.getUserInfo().getTeamId(), pro_id);
		mApplication.getSQLiteHelper().queryContractProgressReplyToProId(mReply, 
				mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(),
				pro_id, mProgressData);
		
		mProgressData.putProgressMap(pro_id, mProgressItem);	
		mReply.showData();
	}
	
	protected void onRevReplyProgress(String json){
		int[] results = mJsonManager.onRevReplyProgress(json);
		// Only answers whose flag matches a reply sent from this screen are handled, and any other
		// answer is ignored.
		ReportReplyItem item = mReportReplyItem.get(results[1]);
		if(item != null){
			
			mReply.onGoneEditText();
			mReply.onCancelReplyDialog();
			
			// Codes below 20000 take the success path, 20048 and 20047 each show their own
			// message, and every other code shows a general failure message.
			if(results[0] < 20000){
				// results[3] is the server's reply id, and the client flag echoed in results[1]
				// becomes the reply time.
				item.setReplyId(results[3]);
				InfoProgressItem mItem = mProgressData.getProgressMap(item.getReportId());				
				item.setReplyTime(results[1]);
				item.setReplyStatus(0);
				mItem.addReplyList(results[3]);
				mProgressData.putReplyMap(results[3], item);
				// If the server's results[2] is later than the time of the reply listed before this one,
				// replies are missing locally. The code then asks for those newer than that time
				// for this progress entry.
				if(mItem.getReplyListSize() > 1){
					// Example: if the reply list is 7, 9, 12 after adding 12, reply 9 is read; if
					// its time is 100 and results[2] is 150, a request for this entry's replies
					// after time 100 is sent.
					int reply_id = mItem.getReplyListItem(mItem.getReplyListSize() - 2);
					int time = mProgressData.getReplyMap(reply_id).getReplyTime();
					if(time < results[2]){
						ArrayList<long[]> mReplyList = new ArrayList<long[]>();
						long[] arr = new long[2];
						arr[0] = mItem.getPro_id();
						arr[1] = time;
						mReplyList.add(arr);
						byte[] data = mJsonManager.getJsonGetNewReplyProgressByIDList(1, mReplyList);
						mApplication.getTcpManager().onAddSendData(true, data);
					}
				}
				// The accepted reply is also saved to the database so that a later load includes
				// it.
				mApplication.getSQLiteHelper().insertContractProgressReply(mApplication, 
						mApplication.getUserInfo().getUserId(), mApplication.getUserInfo().getTeamId(), item);
				
				mToast.showToast(R.string.reply_ret_success);
				mReply.onShowReply(mProgressItem);
			}else if(results[0] == 20048){
				mToast.showToast(R.string.team_space_limit);			
			}else if(results[0] == 20047){
				mToast.showToast(R.string.progress_deleted);				
			}else{
				mToast.showToast(R.string.reply_ret_failed);				
			}														
		}	
	}
	
	/**
	 * Handles replies pushed from elsewhere. results[2] is compared with the contract id, so a
	 * push for any progress entry of this contract reaches here, but only replies to this entry
	 * are added to its list. results[0] is the reply id.
	 */
	protected void onRevOnlineReceiveReplyProgress(String json){
		int[] results = mJsonManager.getOnlineReceiveReplyProgress(json);
		if(results[2] == mProgressItem.getCon_id()){
			ReportReplyItem item = mApplication.getSQLiteHelper().queryContractProgressReplyItem(mApplication, 
					mApplication.getUserInfo().getUserId(), mApplication.getUserInfo().getTeamId(), results[0]);
			if(item != null && item.getReportId() == mProgressItem.getPro_id()){
				mProgressItem.addReplyList(item.getReplyId());
				mProgressData.putReplyMap(item.getReplyId(), item);
			}
			// The reply id joins the newly list whenever the contract matches, even when the reply
			// belongs to another progress entry of that contract.
			mProgressData.addNewlyList(results[0]);
			mReply.onGoneEditText();
			mReply.onShowReply(mProgressItem);
		}
		
	}
	
}
