/*
 * Shows one work-time application and its replies, chosen by the row id passed in the intent.
 * Detail and replies are read from the local SQLite helper into the app's ApplyItem and this
 * activity's ApplyReplyData, and then the adapter is told to redraw. Pull-to-refresh asks the
 * server again through ApplyItemDataReceiver, whose callbacks query the local data again. The
 * receiver listens for the JSON client broadcast between onCreate and onDestroy.
 */
package com.quadalix.cn.apply.work;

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

public class WorkApplyDetailActivity extends MyActivity implements
		View.OnClickListener, ApplyItemDataReceiver.ApplyItemDataInterface, OnRefreshListner {

	private ApplyItemDataReceiver receiver;
	private CustomListView listView;
	private WorkApplyDetailAdapter adapter;
	private long rowId;
	private boolean isOnlyCopy = false;
	private ApplyReplyData replyData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is missing.
		rowId = getIntent().getLongExtra("row_id", 0);
		isOnlyCopy = getIntent().getBooleanExtra("isApply", false);
		receiver = new ApplyItemDataReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		// Registered before init, so a server reply to the refresh started in init can reach the
		// callbacks.
		registerReceiver(receiver, filter);
		setContentView(R.layout.activity_apply_holiday_detail);
		init();
	};

	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 2817/2818 reloads both detail and replies; 100/1001 reloads only the replies.
		if (requestCode == 2817
				&& resultCode == 2818) {
			queryApplyInfoData();
			queryApplyReplyData();
		} else if (requestCode == 100
				&& resultCode == 1001) {
			queryApplyReplyData();
		}
	};

	private void init() {
		TextView title = (TextView) findViewById(R.id.apply_title);
		title.setText(R.string.apply_work);
		listView = (CustomListView) findViewById(R.id.apply_data_list);
		findViewById(R.id.back_image).setOnClickListener(this);
		listView.setOnRefreshListner(this);
		listView.setSelector(new ColorDrawable(0));
		replyData = new ApplyReplyData();
		adapter = new WorkApplyDetailAdapter(this, listView);
		listView.setAdapter(adapter);
		queryApplyInfoData();
		queryApplyReplyData();
		// Local data is queried and shown before the head view refresh is triggered.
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
        // Fills replyData in place; the adapter reads the same object through getReplyData.
        ta.getSQLiteHelper().queryApprovalReply(this, rowId, replyData);
		adapter.notifyDataSetChanged();
	}

	private void queryApplyInfoData() {
        TeamApplication ta = (TeamApplication) getApplication();
        // Fills the ApplyItem held in the app's item map for rowId, which the adapter then
        // redraws.
        ta.getSQLiteHelper().queryApprovalDetailInfo(this,
                ta.getUserInfo().getTeamId(),
                ta.getUserInfo().getUserId(),
                ta.getApplyData().getItemMap(rowId));
		adapter.notifyDataSetChanged();
	}

	private void updateApplyIsRead() {
        TeamApplication ta = (TeamApplication) getApplication();
        // The item map must hold an entry for rowId; the read flag is set in memory and then
        // persisted.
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
		// The menu is dismissed and the refresh header is completed on both success and failure;
		// only -1 counts as failure.
		adapter.onDismissMenu();
		if (ret != -1) {
			queryApplyInfoData();
			queryApplyReplyData();
		} else {
			TeamToast.getToast(this).showToast(R.string.update_failure_text);
		}
		listView.onRefreshComplete();
	}

	@Override
	public void onRecvApplyReply() {
		// A new reply is shown right away, and the item is marked read because it is on screen.
		queryApplyInfoData();
		queryApplyReplyData();
		updateApplyIsRead();
	}

	@Override
	public void onGetTeamEmployeeList() {

	}

	@Override
	public void onGetApplyModelList() {

	}

	@Override
	public void onHeadLoading() {
		// 500 is the same model type the create side uses for work applications.
		receiver.getApplyDetailInfo(this, 500, rowId);
	}
}
