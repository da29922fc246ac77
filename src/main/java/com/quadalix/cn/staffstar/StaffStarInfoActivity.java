/*
 * Shows one staff star's head picture, name, tag and note, with a progress dialog while fresh data
 * is fetched. All loading goes through StaffStarInfoLogic, which calls back into the protected
 * show and load methods. The back button or cancelling the dialog finishes the screen.
 */
package com.quadalix.cn.staffstar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;

public class StaffStarInfoActivity extends MyActivity {
	
	/**
	 * Request and result codes shared with StaffStarListActivity: the logic sets result_code when
	 * the server reports the star deleted, and the list then re-queries its classes.
	 */
	public static final int request_code = 0xf11;
	public static final int result_code = 0xf12;
	
	public static final String Value_ClassId = "Value_ClassId";
	public static final String Value_ClassName = "Value_ClassName";
	public static final String Value_StaffId = "Value_StaffId";
	
	private StaffStarInfoLogic mLogic;
	private ProgressDialog mDialog;
	
	private ImageView star_head_img;
	private TextView star_name;
	private TextView star_lebel;
	private TextView star_note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staffstar_info);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in init; mLogic is created there, so this relies on onCreate
		// having run.
		mLogic.unregisterReceiver();
		super.onDestroy();
	}
	
	private void init() {
		star_head_img = (ImageView) findViewById(R.id.star_head_img);
		star_name = (TextView) findViewById(R.id.star_name);
		star_lebel = (TextView) findViewById(R.id.star_lebel);
		star_note = (TextView) findViewById(R.id.star_note);
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		// The views and the dialog must exist before initData runs, because it immediately shows
		// cached fields and calls startLoadData. The receiver is registered before the request is
		// sent so the reply is not missed.
		mLogic = new StaffStarInfoLogic(this);
		mDialog = new ProgressDialog(this, listener);
		mLogic.registerReceiver();
		mLogic.initData();
	}
	
	protected void startLoadData() {
		mDialog.showDialog("", R.string.data_loading);
	}
	
	protected void onLoadComplete() {
		mDialog.cancelDialog();
	}
	
	protected void showHead() {
		mLogic.showHead(star_head_img);
	}
	
	protected void showName(String name) {
		star_name.setText(name);
	}
	
	protected void showLebel(String lebe) {
		star_lebel.setText(lebe);
	}
	
	protected void showNote(String note) {
		star_note.setText(note);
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
