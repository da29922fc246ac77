/*
 * Screen for creating a work application with start and end times, an hour count, an approver, a
 * note and pictures. onCreate registers a broadcast receiver whose callbacks deliver the submit
 * result and employee-list updates, and onDestroy unregisters it. A draft saved on back is
 * restored by mLogic.parserApplyCache at the end of init. Submitting takes three steps:
 * judgeApplyInfo validates, picUpload uploads the pictures, and onPicUploadComplete calls
 * submitApply. The server reply comes back in onSubmitApplyRet.
 */
package com.quadalix.cn.apply.work;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.apply.ApplyItemDataReceiver;
import com.quadalix.cn.apply.ApplyLogic;
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.pic.ApplyPicAdapter;
import com.quadalix.cn.apply.pic.ApplyPicUpload;
import com.quadalix.cn.apply.selectuser.ApplySelectUserActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.menu.DateTimePickerMenu;
import com.quadalix.view.MyGridView;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.PictureLogic;

public class WorkApplyCreateActivity extends MyActivity implements View.OnClickListener,
		ApplyPicUpload.ApplyPicInterface, DateTimePickerMenu.OnDateTimeListener, AdapterView.OnItemClickListener,
		ApplyItemDataReceiver.ApplyItemDataInterface {

	private TextView superiorTv;

	private EditText noteEdit, dayEdit;
	
	private TextView apply_start_time, apply_end_time, time_unit;

	private DateTimePickerMenu dateMenu;

	/**
	 * Both times are held in seconds; 0 means not chosen. Display code multiplies by 1000 to get
	 * the milliseconds ApplyLogic.getApplyDate expects.
	 */
	private long startTime = 0L, endTime = 0L;

	/**
	 * approval is the chosen approver's staff id, 0 when none is chosen. spaceHasInput and
	 * spaceNoInput are the right padding of dayEdit with and without the hour unit label.
	 */
	private int approval = 0, spaceHasInput, spaceNoInput = 0;

	private WorkApplyCreateLogic mLogic;

	private ApplyPicUpload picUpload;

	private ApplyPicAdapter picAdapter;
	
	private ApplyItemDataReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		receiver = new ApplyItemDataReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		registerReceiver(receiver, filter);
		
		View mainView = View.inflate(this, R.layout.activity_apply_work, null);
		setContentView(mainView);
		init(mainView);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the approver picker, which answers with result 101 and a "StaffId" extra;
		// an id of 0 is ignored. Every other result goes to picUpload for picture picking.
		if (requestCode == 100 && resultCode == 101) {
			if (data != null) {
				int userId = data.getIntExtra("StaffId", 0);
				if (userId != 0) {
					showApplyApproval(userId);
				}
			}
		} else {
			picUpload.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key saves the draft and then lets the default handling finish the
			// activity.
			saveApplyCache();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init(View mainView) {

		dayEdit = (EditText) findViewById(R.id.time_day_edit);
		time_unit = (TextView) findViewById(R.id.time_unit);

		apply_start_time = (TextView) findViewById(R.id.apply_start_time);
		apply_end_time = (TextView) findViewById(R.id.apply_end_time);
		superiorTv = (TextView) findViewById(R.id.apply_approval_superior);
		noteEdit = (EditText) findViewById(R.id.work_notice_edit);

		MyGridView picGrid = (MyGridView) findViewById(R.id.pic_data_grid);

		dayEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		// Five dp converted to pixels, used as padding so the typed hours don't overlap the unit
		// label.
		spaceHasInput = new PictureLogic().dip2px(this, 5.0F);

		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.submit_text).setOnClickListener(this);
		apply_start_time.setOnClickListener(this);
		apply_end_time.setOnClickListener(this);
		superiorTv.setOnClickListener(this);

		noteEdit.addTextChangedListener(new MyTextWatcher(false));
		dayEdit.addTextChangedListener(new MyTextWatcher(true));

		picGrid.setOnItemClickListener(this);

		mLogic = new WorkApplyCreateLogic(this);
		picUpload = new ApplyPicUpload(this, mainView, mLogic.getImageUrls(), this);
		picAdapter = new ApplyPicAdapter(this, mLogic.getImageUrls(), 3, picGrid, 4);
		picGrid.setAdapter(picAdapter);

		dateMenu = new DateTimePickerMenu(this, this);

		// Runs last, after mLogic and every view exists, so restoring the draft can fill the
		// fields.
		mLogic.parserApplyCache();
	}

	protected int getApprovalId() {
		return approval;
	}

	protected int getCloserId() {
		return ApplyModel.getIntence().getCloserId(500);
	}

	protected String getApplyContent() {
		return noteEdit.getText().toString().trim();
	}

	protected void showApplyApproval(int userId) {
		// A positive id shows the staff member's name, or the id itself when the name is blank;
		// for example, id 42 with a blank name shows "42". Zero or a negative id clears both the
		// id and the label.
		if (userId > 0) {
			approval = userId;
			TeamApplication ta = (TeamApplication) this.getApplication();
			StaffItem si = ta.getDepartData().getStaffMap(userId);
			String name = si.getUserName();
			if (TextUtils.isEmpty(name.trim())) {
				name = userId + "";
			}
			superiorTv.setText(name);
		} else {
			approval = userId;
			superiorTv.setText("");
		}
	}

	protected void showApplyNote(String note) {
		noteEdit.setText(note);
	}

	protected void showDayTime(int dayTime) {
		if (dayTime > 0) {
			dayEdit.setText(dayTime + "");
		}
	}

	/**
	 * Returns -1 when the field is empty or not a valid int, for example "" or a value beyond
	 * Integer range.
	 */
	private int getDayTime() {
		int dayTime = -1;
		try {
			dayTime = Integer.valueOf(dayEdit.getText().toString().trim());
		} catch (NumberFormatException e) {

		}
		return dayTime;
	}

	protected void showStartTime(long startTime) {
		this.startTime = startTime;
		// Stores the time in seconds and formats it in milliseconds, so 1700000000 becomes
		// 1700000000000 ms.
		apply_start_time.setText(ApplyLogic.getApplyDate(startTime * 1000L));
	}

	protected void showEndTime(long endTime) {
		this.endTime = endTime;
		apply_end_time.setText(ApplyLogic.getApplyDate(endTime * 1000L));
	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
	}

	private void saveApplyCache() {
		// Saves the draft from the current field values.
		mLogic.saveApplyCache(startTime, endTime, approval, getApplyContent(), getDayTime());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_image:
			hideKeyBoard();
			saveApplyCache();
			finish();
			break;
		case R.id.submit_text:
			hideKeyBoard();
			// Validation receives the approver's displayed name rather than its id. The upload
			// starts only when every check passes.
			if (mLogic.judgeApplyInfo(startTime, endTime, superiorTv.getText().toString().trim(),
					getApplyContent(), getDayTime())) {
				picUpload.startUploadPic();
			}
			break;
		case R.id.apply_approval_superior:
			hideKeyBoard();
			intent = new Intent(this, ApplySelectUserActivity.class);
			// Sends the current approver so the picker can preselect it.
			intent.putExtra("StaffId", approval);
			startActivityForResult(intent, 100);
			break;
		case R.id.apply_start_time:
			hideKeyBoard();
			dateMenu.onShowMenu("start_time");
			break;
		case R.id.apply_end_time:
			hideKeyBoard();
			dateMenu.onShowMenu("end_time");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		picUpload.onClickPicItem(position);
	}

	@Override
	public void onPicUploadComplete() {
		mLogic.submitApply(startTime, endTime, superiorTv.getText().toString().trim(),
				getApplyContent(), getDayTime());
	}

	@Override
	public void onUpdatePicShowUI() {

		picAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDateTime(String tag, long time) {
		if (tag.equals("start_time")) {
			// The picker gives milliseconds, and the fields store whole seconds.
			startTime = (int) (time / 1000);
			apply_start_time.setText(ApplyLogic.getApplyDate(time));
		} else if (tag.equals("end_time")) {
			endTime = (int) (time / 1000);
		}
		// This check also runs when the start time changes, so moving the start to or past a
		// chosen end clears the end. For example, with end at 1000 s, picking start 1200 s shows
		// the toast and resets the end to 0.
		if (endTime != 0) {
			if (endTime <= startTime) {
				TeamToast.getToast(this).showToast(R.string.apply_time_select_limit);
				endTime = 0;
				apply_end_time.setText("");
			} else {
				apply_end_time.setText(ApplyLogic.getApplyDate(endTime * 1000));
			}
		}
	}

	@Override
	public void onSubmitApplyRet(String result) {
		picUpload.cancelDialog();
		mLogic.submitResult(result);
	}

	@Override
	public void onGetApplyDetail(int isSuccess) {

	}

	@Override
	public void onRecvApplyReply() {

	}

	@Override
	public void onGetTeamEmployeeList() {
		mLogic.onGetTeamEmployeeList();
	}

	@Override
	public void onGetApplyModelList() {

	}
	
	/**
	 * One class serves both inputs: with isDayTime it checks the hour count, and otherwise it
	 * limits the note length.
	 */
	private class MyTextWatcher implements TextWatcher{

		private boolean isDayTime;
		
		private String dayStr;
		
		/**
		 * The hour count must be between 1 and 999, and the note is capped at 200 characters.
		 */
		private final int dayMax = 999, maxLen = 200;
		
		private MyTextWatcher(boolean isDayTime){
			this.isDayTime = isDayTime;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
			if(isDayTime){
				// Non-empty input shows the hour unit and makes room for it with padding.
				if(!TextUtils.isEmpty(str.trim())){
					dayEdit.setPadding(0, 0, spaceHasInput, 0);
					time_unit.setText(R.string.apply_unit_hour);
					int day = -1;
					try {
						day = Integer.valueOf(str);
					} catch (NumberFormatException e) {
						
					}
					// A zero value, or one that doesn't parse, such as an int overflow, clears the
					// field. That clearing calls this method again with empty text, which removes
					// the unit label.
					if(day <= 0){
						dayEdit.setText("");
						dayEdit.setPadding(0, 0, spaceNoInput, 0);
						time_unit.setText("");
						TeamToast.getToast(WorkApplyCreateActivity.this).
								showToast(R.string.apply_work_day_limit_tips2);
					}else if(day > dayMax){
						// Restores the last accepted value: after "999", typing one more 9 gives
						// "9999", which is over dayMax, so the field goes back to "999" with the
						// cursor at the end.
						dayEdit.setText(dayStr);
						dayEdit.setSelection(dayEdit.getText().length());
						TeamToast.getToast(WorkApplyCreateActivity.this).
								showToast(R.string.apply_work_day_limit_tips);
					}else{
						dayStr = str;
					}
				}else{
					dayEdit.setPadding(0, 0, spaceNoInput, 0);
					time_unit.setText("");
				}
			}else{
				// Cuts the note to 200 characters. Setting the cut text calls this method again,
				// where the length check then passes.
				if (str.length() > maxLen) {
					str = str.substring(0, maxLen);
					noteEdit.setText(str);
					noteEdit.setSelection(str.length());
					TeamToast.getToast(WorkApplyCreateActivity.this).showToast(
							R.string.input_limit_tips);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
}
