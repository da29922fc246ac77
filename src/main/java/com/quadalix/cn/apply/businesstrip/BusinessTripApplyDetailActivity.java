/*
 * Shows one business-trip application and its replies, identified by the local row id passed in
 * the intent. Data is read from the local SQLite helper into the application's item map and into
 * an ApplyReplyData that the adapter displays. Pull-to-refresh asks the receiver for the detail of
 * model type 400, and broadcast results come back through onGetApplyDetail and onRecvApplyReply,
 * which query the database again and refresh the list. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.quadalix.cn.apply.businesstrip;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

public class BusinessTripApplyDetailActivity extends MyActivity implements View.OnClickListener, ApplyItemDataReceiver.ApplyItemDataInterface,OnRefreshListner{

	private ApplyItemDataReceiver receiver;

	private CustomListView listView;

	private BusinessTripApplyDetailAdapter adapter;

	private ApplyReplyData replyData;

	private long rowId;

	private boolean isOnlyCopy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// row_id defaults to 0 when absent. The isApply extra is kept as isOnlyCopy and read back
		// through isOnlyCopy().
		rowId = getIntent().getLongExtra("row_id",0);isOnlyCopy = getIntent().getBooleanExtra("isApply",false);
		receiver = new ApplyItemDataReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		// Listens for the JSON client action broadcast, which delivers results to the
		// ApplyItemDataInterface callbacks below.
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
		// Result pair 0xb01/0xb02 reloads both the application info and the replies; 100/1001
		// reloads only the replies.
		if(requestCode == 0xb01 && resultCode == 0xb02){
			queryApplyInfoData();
			queryApplyReplyData();
		}else if(requestCode == 100 && resultCode == 1001){
			queryApplyReplyData();
		}
	}

	private void init(){
		((TextView) findViewById(R.id.apply_title)).setText(R.string.apply_businesstrip);
		listView = (CustomListView) findViewById(R.id.apply_data_list);
		findViewById(R.id.back_image).setOnClickListener(this);
		listView.setOnRefreshListner(this);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// replyData must exist before the first queryApplyReplyData call, since that query fills
		// this object.
		replyData = new ApplyReplyData();
		adapter = new BusinessTripApplyDetailAdapter(this, listView);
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
		TeamApplication ta = (TeamApplication) this.getApplication();
		ta.getSQLiteHelper().queryApprovalReply(this, rowId, replyData);
		adapter.notifyDataSetChanged();
	}

	private void queryApplyInfoData(){
		TeamApplication ta = (TeamApplication) this.getApplication();
		ta.getSQLiteHelper().queryApprovalDetailInfo(this, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(), ta.getApplyData().getItemMap(rowId));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks the item read both in the shared item map and in the database; it runs after a new
	 * reply arrives.
	 */
	private void updateApplyIsRead(){
		TeamApplication ta = (TeamApplication) this.getApplication();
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
	public void onSubmitApplyRet(String json) {

	}

	@Override
	public void onGetApplyDetail(int ret) {
		adapter.onDismissMenu();
		// -1 shows the update-failure toast and any other value re-reads the data.
		// onRefreshComplete runs in both cases, so the refresh header always closes.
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
		// Requests the detail with model type 400, the same type used when the application is
		// created.
		receiver.getApplyDetailInfo(this,400,rowId);
	}
}
