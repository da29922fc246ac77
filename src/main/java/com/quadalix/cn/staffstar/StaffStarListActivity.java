/*
 * Hosts the staff-star list: a back button, a container that StaffStarListLogic fills with one
 * section per class, and a tip shown when the list is empty. A progress dialog opens before the
 * server fetch starts and closes through onLoadComplete; cancelling it finishes the screen.
 */
package com.quadalix.cn.staffstar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;

public class StaffStarListActivity extends MyActivity {

	private StaffStarListLogic mLogic;
	private ProgressDialog mDialog;

	private TextView staff_no_ret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staffstar_list);
		init();
	}

	@Override
	protected void onRestart() {
		// When the user comes back from another screen, this refreshes every section's grid
		// adapter without rebuilding the sections.
		mLogic.notifyDataSetChanged();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		mLogic.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the detail screen's deletion result reloads the class list; a plain back press
		// leaves it as is.
		if (requestCode == StaffStarInfoActivity.request_code && resultCode == StaffStarInfoActivity.result_code) {
			mLogic.queryStaffStarInfoList();
		}

	}

	private void init() {
		staff_no_ret = (TextView) findViewById(R.id.staff_no_ret);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		mLogic = new StaffStarListLogic(this, container);
		mDialog = new ProgressDialog(this, listener);
		mDialog.showDialog("", R.string.data_loading);
		mLogic.registerReceiver();
		mLogic.getStaffStarClassIdListServer();
	}

	/**
	 * A size of zero or below shows the no-result tip, and any positive size hides it.
	 */
	protected void showNotips(int size) {
		if (size > 0) {
			staff_no_ret.setVisibility(View.GONE);
		} else {
			staff_no_ret.setVisibility(View.VISIBLE);
		}
	}

	protected void onLoadComplete() {
		mDialog.cancelDialog();
	}

	class MyListener implements View.OnClickListener, ProgressDialog.CancelListener {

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
		public void onCancel(String tag) {
			mDialog.cancelDialog();
			finish();
		}

	}

}
