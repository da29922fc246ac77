/*
 * Shows one fee application and its reply thread in a pull-to-refresh list, keyed by the row id
 * passed in the intent. The item detail is loaded from SQLite into the application's shared apply
 * data, and the replies into replyData. The adapter reads both back through getApplyRowId,
 * getReplyData and isOnlyCopy. Pulling down asks the receiver for fresh server data, and
 * onGetApplyDetail then reloads from the database and closes the refresh. A result from the reply
 * screen, or a broadcast about a new reply, triggers the same reloads.
 */
package com.quadalix.cn.apply.fee;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.apply.ApplyItemDataReceiver;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.data.ApplyReplyData;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class FeeApplyDetailActivity extends MyActivity implements View.OnClickListener, ApplyItemDataReceiver.ApplyItemDataInterface, OnRefreshListner{
	
	private FeeApplyDetailAdapter adapter;
	private CustomListView listView;
	
	private ApplyReplyData replyData;
	private ApplyItemDataReceiver receiver;
	private long rowId;
	private boolean isOnlyCopy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra leaves rowId at 0.
		rowId = getIntent().getLongExtra("row_id", 0);
		isOnlyCopy = getIntent().getBooleanExtra("isApply", false);
		
		// The receiver is created before init, which starts a head refresh, and onHeadLoading uses
		// this receiver.
		receiver = new ApplyItemDataReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter .addAction("org.talbenor.data.JsonClient.Action");
		registerReceiver(receiver, filter);	

		// The layout must be set before init, because init looks up views in it.
		setContentView(R.layout.activity_apply_holiday_detail);
		
		init();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// 2817 is the request code the adapter uses when it starts ApplyReplyActivity.
		case 2817:
			if (resultCode == 2818) {

				queryApplyInfoData();
				queryApplyReplyData();
			}
			break;
		case 100:
			if (resultCode == 1001) {

				queryApplyReplyData();
			}
			break;
		default:
			break;
		}
	}
	
	private void init(){

		TextView title = (TextView) findViewById(R.id.apply_title);
		title.setText(R.string.apply_fee);

		listView = (CustomListView) findViewById(R.id.apply_data_list);
		
		findViewById(R.id.back_image).setOnClickListener(this);
		listView.setOnRefreshListner(this);
		listView.setSelector(new ColorDrawable(0));

		// replyData must exist before the adapter is attached, because the adapter's getCount
		// reads its size.
		replyData = new ApplyReplyData();
		
		adapter = new FeeApplyDetailAdapter(this, listView);
		listView.setAdapter(adapter);

		// The adapter must already be set here, since both queries call notifyDataSetChanged on
		// it.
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
	
	protected ApplyReplyData getReplyData(){
		return replyData;
	}
	
	private void queryApplyReplyData(){
		
		TeamApplication ta = (TeamApplication) getApplication();
		
		ta.getSQLiteHelper().queryApprovalReply(this, rowId, replyData);
		adapter.notifyDataSetChanged();
	}
	
	private void queryApplyInfoData(){

		TeamApplication ta = (TeamApplication) getApplication();
		
		ta.getSQLiteHelper().queryApprovalDetailInfo(this, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), ta.getApplyData().getItemMap(rowId));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the shared item's read flag to 1 in memory and then writes it to the database.
	 */
	private void updateApplyIsRead(){
		
		TeamApplication ta = (TeamApplication) getApplication();
		
		ApplyItem mItem = ta.getApplyData().getItemMap(rowId);
		mItem.setIsRead(1);
		ta.getSQLiteHelper().updateApproval(this, mItem);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:

			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onGetTeamEmployeeList() {
		
	}

	@Override
	public void onGetApplyModelList() {
		
	}

	@Override
	public void onSubmitApplyRet(String json) {
		
	}

	/**
	 * Whatever ret is, the handle menu is dismissed and the pull-down header is closed. Only a ret
	 * of -1 skips the reload and shows a failure toast.
	 */
	@Override
	public void onGetApplyDetail(int ret) {
		adapter.onDismissMenu();
		if (ret != -1) {

			queryApplyInfoData();
			queryApplyReplyData();
		}else {
			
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
	public void onHeadLoading() {

		receiver.getApplyDetailInfo(this, 200, rowId);
	}

}
