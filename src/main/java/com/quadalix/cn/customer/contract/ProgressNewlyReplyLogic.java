/*
 * Backs the newly-reply list of one contract with an InfoProgressData filled from the local
 * database. The activity calls initData, then getEarlyRecordNum for the footer, then
 * updateReplyStatus. Later it calls getLocalReplyData for more records and onItemClick for taps.
 * Each load reports back through the activity's onRefreshComplete.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;

import com.quadalix.cn.report.ReportReplyItem;

import org.talbenor.data.TeamApplication;

public class ProgressNewlyReplyLogic {
	
	private ProgressNewlyReplyActivity mReply;
	private TeamApplication mApplication;
	
	private InfoProgressData mProgressData;
	
	/**
	 * Contract id taken from the launching intent's "contract_id" extra; it is 0 when the extra is
	 * absent.
	 */
	private final int con_id;
	
	public ProgressNewlyReplyLogic(ProgressNewlyReplyActivity mReply) {
		this.mReply = mReply;
		mApplication = (TeamApplication) mReply.getApplication();
		mProgressData = new InfoProgressData();		
		
		Intent intent = mReply.getIntent();
		con_id = intent.getIntExtra("contract_id", 0);
	}
	
	protected InfoProgressData getProgressData(){
		return mProgressData;
	}
	
	protected void initData(){
		// Loads the records with flag 0 into the shared data before anything is counted.
		getLocalReplyData(0);
		getEarlyRecordNum();
	}
	
	protected void updateReplyStatus(){
		int user_id = mApplication.getUserInfo().getUserId();
		int team_id = mApplication.getUserInfo().getTeamId();
		mApplication.getSQLiteHelper().updateContractProgressReplyNewly(mReply, 
				user_id, team_id, con_id);
		
		ContractItem item = 
				mApplication.getCustomerData().getContractMap(con_id);
		// Subtracts this contract's unread count from the user's total before zeroing it, so a
		// total of 10 with 3 unread here leaves 7.
		mApplication.getUserInfo().setUnread_con_count(
				mApplication.getUserInfo().getUnread_con_count() - item.getUnread());
		item.setUnread(0);
		mApplication.getSQLiteHelper().updateContractInfoSize(mApplication, 
				team_id, user_id, con_id, 0);
		
		mApplication.getSQLiteHelper().updateContractInfoRead(mReply, 
				team_id, user_id, item);
	}
	
	protected int getEarlyRecordNum(){
		int num = 0;
		// Returns 0 without querying when no newly reply was loaded, so an empty list gets no
		// footer.
		if(mProgressData.getNewlyListSize() > 0){
			int user_id = mApplication.getUserInfo().getUserId();
			int team_id = mApplication.getUserInfo().getTeamId();
			num = mApplication.getSQLiteHelper().queryContractProgressReplyNewlySize(mReply, 
					user_id, team_id, con_id, 1);
		}
		return num;
	}
	
	protected void getLocalReplyData(int isRead){
		int user_id = mApplication.getUserInfo().getUserId();
		int team_id = mApplication.getUserInfo().getTeamId();
		boolean isFinish = mApplication.getSQLiteHelper().queryContractProgressReplyNewly(
				mReply, team_id, user_id, con_id, isRead, mProgressData);
		// Passes the query's finish flag to the activity, which reopens the footer lock only when
		// the flag is true.
		mReply.onRefreshComplete(isFinish);
	}
	
	protected void onItemClick(int idx){
		// The index gives a reply id, and that reply's report id names the progress entry that the
		// next screen opens, together with the contract id.
		int reply_id = mProgressData.getNewlyListItem(idx);
		ReportReplyItem mItem = mProgressData.getReplyMap(reply_id);
		Intent intent = new Intent(mReply, ProgressNewlyInfoReplyActivity.class);
		intent.putExtra("contract_id", con_id);
		intent.putExtra("progress_Id", mItem.getReportId());
		mReply.startActivity(intent);
	}
	
	
}
