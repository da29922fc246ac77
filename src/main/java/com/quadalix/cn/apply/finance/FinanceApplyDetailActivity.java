/*
 * Shows one finance application, picked by the row id in the launching intent, as a list with the
 * application at the top and its replies below. The queries fill shared objects in place: the
 * application's item-map entry and a reply-data holder. The adapter then redraws and reads that
 * state back through the protected getters. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, delivers server results through the ApplyItemDataInterface callbacks.
 * Pulling the list header asks the receiver for fresh details, and onGetApplyDetail handles the
 * result.
 */
package com.quadalix.cn.apply.finance;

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

public class FinanceApplyDetailActivity extends MyActivity implements View.OnClickListener,
		ApplyItemDataReceiver.ApplyItemDataInterface, OnRefreshListner{

	private long rowId = 0;
	/**
	 * Read from the "isApply" extra, default false; the adapter passes it on to the handle menu.
	 */
	private boolean isOnlyCopy;
	
	private ApplyReplyData replyData;
	
	private FinanceApplyDetailAdapter adapter;
	private CustomListView listView;
	private ApplyItemDataReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves 0, which is then used as the lookup key for every query.
		rowId = getIntent().getLongExtra("row_id", 0);
		isOnlyCopy = getIntent().getBooleanExtra("isApply", false);
		receiver = new ApplyItemDataReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("org.talbenor.data.JsonClient.Action");
		// The matching unregister is in onDestroy; the receiver forwards what it gets to this
		// activity's interface methods.
		registerReceiver(receiver, intentFilter);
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
		// 2817 is the request code the adapter uses to open ApplyReplyActivity; on result 2818
		// both the application and its replies are reloaded, while the other pair reloads only
		// replies.
		if (requestCode == 2817 && resultCode == 2818) {
			queryApplyInfoData();
			queryApplyReplyData();
		}else if (requestCode == 100 && resultCode == 1001) {
			queryApplyReplyData();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void init() {
		((TextView) findViewById(R.id.apply_title)).setText(R.string.apply_finance);
		listView = (CustomListView) findViewById(R.id.apply_data_list);
		findViewById(R.id.back_image).setOnClickListener(this);
		listView.setOnRefreshListner(this);
		listView.setSelector(new ColorDrawable(0));
		// Created before the adapter, because the adapter's getCount reads it through
		// getReplyData.
		replyData = new ApplyReplyData();
		adapter = new FinanceApplyDetailAdapter(this, listView);
		listView.setAdapter(adapter);
		queryApplyInfoData();
		queryApplyReplyData();
		listView.onRefreshHeadView(true);
	}
	
	protected long getApplyRowId() {
		return rowId;
	}
	
	protected boolean isOnlyCopy() {
		return isOnlyCopy;
	}
	
	protected ApplyReplyData getReplyData() {
		return replyData;
	}
	
	private void queryApplyReplyData() {
		TeamApplication ta = (TeamApplication) getApplication();
		// Fills replyData in place, so the adapter sees the new list once notified.
		ta.getSQLiteHelper().queryApprovalReply(this, rowId, replyData);
		adapter.notifyDataSetChanged();
	}
	
	private void queryApplyInfoData() {
		TeamApplication ta = (TeamApplication) getApplication();
		// Loads into the ApplyItem held in the application's item map for rowId, the same entry
		// the adapter's header row reads.
		ta.getSQLiteHelper().queryApprovalDetailInfo(this, ta.getUserInfo().getTeamId(), ta.getUserInfo().getUserId(),
				ta.getApplyData().getItemMap(rowId));
		adapter.notifyDataSetChanged();
	}
	
	private void updateApplyIsRead() {
		TeamApplication ta = (TeamApplication) getApplication();
		ApplyItem mItem = ta.getApplyData().getItemMap(rowId);
		// Marked read in memory first, then the changed item is written through the SQLite helper.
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
		// -1 is treated as failure and shows a toast; any other value reloads both queries. The
		// refresh header is completed in both cases.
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
		// A new reply counts as having been seen here, so the application is flagged read after
		// reloading.
		updateApplyIsRead();
	}

	@Override
	public void onHeadLoading() {
		// Pull-to-refresh request for this row; its outcome comes back through onGetApplyDetail.
		receiver.getApplyDetailInfo(this, 300, rowId);
	}

	@Override
	public void onGetApplyModelList() {
		
	}

	@Override
	public void onGetTeamEmployeeList() {
		
	}
	
}
