/*
 * Shows one holiday application, chosen by the row_id extra, as a list of its details and replies
 * read from the local SQLite store. A broadcast receiver on the JsonClient action is registered in
 * onCreate and unregistered in onDestroy. Pulling the list down asks the receiver to fetch fresh
 * details, and its callbacks reload the data into the adapter.
 */
package com.quadalix.cn.apply.holiday;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.apply.ApplyItemDataReceiver;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyReplyData;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class HolidayApplyDetailActivity extends MyActivity implements View.OnClickListener, ApplyItemDataReceiver.ApplyItemDataInterface, OnRefreshListner{
	
	private CustomListView listView;
	
	private HolidayApplyDetailAdapter adapter;
	
	private ApplyItemDataReceiver receiver;
	
	private ApplyReplyData replyData;
	
	/**
	 * SQLite row id of the application. It defaults to 0 when the extra is absent.
	 */
	private long rowId;
	
	/**
	 * Read from the "isApply" extra and exposed to the adapter through isOnlyCopy().
	 */
	private boolean isOnlyCopy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rowId = getIntent().getLongExtra("row_id", 0);
		isOnlyCopy = getIntent().getBooleanExtra("isApply", false);
		receiver = new ApplyItemDataReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		registerReceiver(receiver, filter);
		setContentView(R.layout.activity_apply_holiday_detail);
		init();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 2818 for request 2817 reloads both the details and the replies; result 1001 for
		// request 100 reloads only the replies.
		if(requestCode == 2817 && resultCode == 2818){
			queryApplyInfoData();
			queryApplyReplyData();
		}else if(requestCode == 100  && resultCode == 1001){
			queryApplyReplyData();
		}
	}

	private void init() {
		listView = (CustomListView) findViewById(R.id.apply_data_list);
		findViewById(R.id.back_image).setOnClickListener(this);
		listView.setOnRefreshListner(this);
		listView.setSelector(new ColorDrawable(0));
		replyData = new ApplyReplyData();
		// The adapter must exist before the two queries below, because both call
		// notifyDataSetChanged on it.
		adapter = new HolidayApplyDetailAdapter(this, listView);
		listView.setAdapter(adapter);
		queryApplyInfoData();
		queryApplyReplyData();
		listView.onRefreshHeadView(true);
	}
	
	protected long getApplyRowId(){
		return rowId;
	}

	protected boolean isOnlyCopy(){
		return isOnlyCopy;
	}
	
	protected ApplyReplyData getReplyData() {
		return replyData;
	}

	private void queryApplyReplyData(){
		TeamApplication ta = (TeamApplication) getApplication();
		// Fills the shared replyData object in place, so the adapter sees the new replies through
		// getReplyData.
		ta.getSQLiteHelper().queryApprovalReply(this, rowId, replyData);
		adapter.notifyDataSetChanged();
	}
	
	private void queryApplyInfoData(){
		TeamApplication ta = (TeamApplication) getApplication();
		// The item is looked up in the application's apply data by rowId and filled with details
		// for the current team and user.
		ta.getSQLiteHelper().queryApprovalDetailInfo(this, 
				ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), ta.getApplyData().getItemMap(rowId));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Marks the application as read in memory and persists it, so a reply that arrives while the
	 * screen is open does not stay unread.
	 */
	private void updateApplyIsRead(){
		TeamApplication ta = (TeamApplication) getApplication();
		ApplyItem mItem = ta.getApplyData().getItemMap(rowId);
		mItem.setIsRead(1);
		ta.getSQLiteHelper().updateApproval(this, mItem);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_image:
			finish();
			break;
		}
	}


	@Override
	public void onSubmitApplyRet(String json) {}


	@Override
	public void onGetApplyDetail(int ret) {
		adapter.onDismissMenu();
		if(ret != -1){
			queryApplyInfoData();
			queryApplyReplyData();
		}else{
			TeamToast.getToast(this).showToast(R.string.update_failure_text);
		}
		listView.onRefreshComplete();
	}


	@Override
	public void onRecvApplyReply() {
		queryApplyInfoData();
		queryApplyReplyData();
		updateApplyIsRead();
	}


	@Override
	public void onGetTeamEmployeeList() {}


	@Override
	public void onGetApplyModelList() {}


	@Override
	public void onHeadLoading() {
		// Requests the details for model type 100 and this row; the answer returns through
		// onGetApplyDetail.
		receiver.getApplyDetailInfo(this, 100, rowId);
	}
}
