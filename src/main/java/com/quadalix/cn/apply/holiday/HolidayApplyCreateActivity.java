/*
 * A holiday leave application form: the user picks a leave type from a label popup, start and end
 * times from a date picker, a day count, an approver from a separate staff picker and a note, and
 * attaches pictures. The back button and back image save the fields as a draft through mLogic, and
 * mLogic.parserApplyCache restores a draft through the protected show methods. Submitting runs
 * mLogic.judgeApplyInfo, then uploads the pictures; onPicUploadComplete calls submitApply, and the
 * broadcast receiver hands the reply to onSubmitApplyRet. The receiver is registered in onCreate
 * and must be unregistered in onDestroy.
 */
package com.quadalix.cn.apply.holiday;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quadalix.cn.lebelmanager.LebelManager;
import com.quadalix.cn.lebelmanager.LebelPopup;
import com.quadalix.menu.DateTimePickerMenu;
import com.quadalix.view.ChildGridView;
import com.quadalix.view.MyGridView;
import com.quadalix.view.MyScrollView;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.PictureLogic;

public class HolidayApplyCreateActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ApplyPicUpload.ApplyPicInterface,
DateTimePickerMenu.OnDateTimeListener, ApplyItemDataReceiver.ApplyItemDataInterface,
LebelPopup.LebelSelecteListener, ChildGridView.OnChildScrollListener {
	
	/**
	 * Built with this activity so it can call back into the show methods; its image URL list is
	 * shared by picUpload and picAdapter.
	 */
	private HolidayApplyCreateLogic mLogic;
	
	/**
	 * Turns broadcasts into calls on this activity's ApplyItemDataInterface methods, such as
	 * onSubmitApplyRet and onGetTeamEmployeeList.
	 */
	private ApplyItemDataReceiver receiver;
	
	private ApplyPicAdapter picAdapter;
	
	private ApplyPicUpload picUpload;
	
	private DateTimePickerMenu dateMenu;
	private LebelPopup lebelPopup;
	private LebelManager lebelManager;

	private TextView apply_start_time, apply_end_time,holiday_type,superiorTv, time_unit;
	private EditText noteEdit,dayEdit;
	private MyScrollView myScroll;
	
	/**
	 * Both hold seconds, not milliseconds; 0 means no time has been chosen yet, which onDateTime
	 * relies on when it checks the end time.
	 */
	private long startTime = 0, endTime = 0;
	/**
	 * approval is the chosen approver's staff id (0 when none); the two space values are right
	 * paddings in pixels for the day field with and without text.
	 */
	private int approval = 0, spaceHasInput, spaceNoInput = 0;
	private TeamToast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new ApplyItemDataReceiver(this);
		IntentFilter filter = new IntentFilter();
		// Only broadcasts carrying this action reach the receiver.
		filter.addAction("org.talbenor.data.JsonClient.Action");
		registerReceiver(receiver, filter);
		View view = View.inflate(this, R.layout.activity_apply_holiday, null);
		setContentView(view);
		init(view);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the one onClick uses for the approver picker; every other result
		// goes to the picture uploader.
		if(requestCode == 100 && resultCode == 101) {
			if(null == data) {
				return;
			}
			// A missing or 0 StaffId leaves the current approver unchanged.
			int userId = data.getIntExtra("StaffId", 0);
			if(0 != userId) {
				showApplyApproval(userId);
			}
		}else {
			picUpload.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The draft is saved before the default handling closes the activity.
			saveApplyCache();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init(View mainView){
		holiday_type = (TextView) findViewById(R.id.holiday_type);
		time_unit = (TextView) findViewById(R.id.time_unit);
		dayEdit = (EditText) findViewById(R.id.time_day_edit);
		apply_start_time = (TextView) findViewById(R.id.apply_start_time);
		apply_end_time = (TextView) findViewById(R.id.apply_end_time);
		superiorTv = (TextView) findViewById(R.id.apply_approval_superior);
		noteEdit = (EditText) findViewById(R.id.holiday_notice_edit);
		MyGridView picGrid = (MyGridView) findViewById(R.id.pic_data_grid);
		
		ImageView report_lebel_triangle = (ImageView) findViewById(R.id.report_lebel_triangle);
		LinearLayout report_lebel_layout = (LinearLayout) findViewById(R.id.report_lebel_layout);
		ChildGridView report_lebel_grid = (ChildGridView) findViewById(R.id.report_lebel_grid);
		ImageView report_lebel_arrowImg = (ImageView) findViewById(R.id.report_lebel_arrowImg);
		
		myScroll = (MyScrollView) findViewById(R.id.myScroll);
		
		toast = TeamToast.getToast(this);
		// 5dp converted to pixels; used as the day field's right padding once it has text.
		spaceHasInput = new PictureLogic().dip2px(this, 5);
		
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.submit_text).setOnClickListener(this);
		findViewById(R.id.holiday_type_layout).setOnClickListener(this);
		apply_start_time.setOnClickListener(this);
		apply_end_time.setOnClickListener(this);
		superiorTv.setOnClickListener(this);
		noteEdit.addTextChangedListener(new MyTextWatcher(false));
		dayEdit.addTextChangedListener(new MyTextWatcher(true));
		
		picGrid.setOnItemClickListener(this);
		report_lebel_grid.setOnChildScrollListener(this);
		
		// mLogic must exist before the picture helpers, which take its image list.
		mLogic = new HolidayApplyCreateLogic(this);
		picUpload = new ApplyPicUpload(this, mainView, mLogic.getImageUrls(), this);
		picAdapter = new ApplyPicAdapter(this, mLogic.getImageUrls(), 3, picGrid, 4);
		picGrid.setAdapter(picAdapter);
		dateMenu = new DateTimePickerMenu(this, this);
		
		lebelManager = new LebelManager();
		// The labels are loaded before LebelPopup is built, so the popup gets a filled manager.
		initLebelData();
		lebelPopup = new LebelPopup(this, this, report_lebel_triangle, 
				report_lebel_layout, report_lebel_grid, report_lebel_arrowImg, lebelManager);
		
		// Loading the draft comes last, so values it restores through the show methods reach views
		// that are set up and have their watchers attached.
		mLogic.parserApplyCache();
	}
	
	private void initLebelData(){
		// Clearing first keeps labels from being duplicated if this runs again.
		lebelManager.clearLebelData();
		String[] lebels = getResources().getStringArray(R.array.holiday_lebel);
		for (int i = 0; i < lebels.length; i++) {
			 lebelManager.addLebel(lebels[i]);
		}
	}
	
	/**
	 * Validates the day count input (one decimal place, upper limit) or
	 * limits the note length, depending on the watched field.
	 */
	private class MyTextWatcher implements TextWatcher {
		private boolean isDayTime = false;
		private final double dayMax = 999.9;
		private final int maxLen = 200;
		private String dayStr;
		
		private MyTextWatcher(boolean isDayTime) {
			this.isDayTime = isDayTime;
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			String str = s.toString();
			if(isDayTime) {
				if(!TextUtils.isEmpty(str.trim())) {
					dayEdit.setPadding(0, 0, spaceHasInput, 0);
					time_unit.setText(R.string.apply_unit_day);
					String first = String.valueOf(str.charAt(0));
					// A leading "." becomes "0."; setText runs the watcher again with "0.", which
					// parses as 0.0 and is accepted.
					if(first.equals(".")) {
						dayEdit.setText("0.");
						dayEdit.setSelection(dayEdit.getText().length());
						return;
					}
					// -1.0 marks text that failed to parse; that input is cleared and a tip is
					// shown.
					double day = -1.0;
					try {
						day = Double.valueOf(str);
					}catch (Exception e) {}
					if(day == -1.0) {
						dayEdit.setText("");
						dayEdit.setPadding(0, 0, spaceNoInput, 0);
						time_unit.setText("");
						toast.showToast(R.string.apply_holiday_day_limit_tips2);
					} else if(first.equals("0") && day > 1) {
						str = str.substring(1, str.length());
						dayEdit.setText(str);
						dayEdit.setSelection(dayEdit.getText().length());
					} else {
						// Keeps one decimal place: for "1.25", idx is 1 and the length 4 exceeds
						// 3, so the text becomes "1.2".
						int idx = str.indexOf(".");
						if(idx != -1 && str.length() > (idx + 2)) {
							str = str.substring(0, idx + 2);
							dayEdit.setText(str);
							dayEdit.setSelection(dayEdit.getText().length());
							toast.showToast(R.string.apply_holiday_day_limit_tips3);
						} else if(day > dayMax) {
							dayEdit.setText(dayStr);
							dayEdit.setSelection(dayEdit.getText().length());
							toast.showToast(R.string.apply_holiday_day_limit_tips);;
						} else {
							// Only accepted values are recorded, so the over-limit branch always
							// restores a valid earlier value.
							dayStr = str;
						}
					}
				} else {
					dayEdit.setPadding(0, 0, spaceNoInput, 0);
					time_unit.setText("");
				}
			} else {
				// The note is cut to 200 characters; setText runs the watcher again with exactly
				// 200, which passes.
				if(str.length() > maxLen) {
					str = str.substring(0, maxLen);
					noteEdit.setText(str);
					noteEdit.setSelection(str.length());
					toast.showToast(R.string.input_limit_tips);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	protected int getApprovalId() {
		return approval;
	}
	
	protected int getCloserId() {
		return ApplyModel.getIntence().getCloserId(100);
	}
	
	protected void showApplyType(String type) {
		holiday_type.setText(type);
	}
	
	protected void showDayTime(String dayTime) {
		dayEdit.setText(dayTime);
	}
	
	protected void showStartTime(long startTime) {
		this.startTime = startTime;
		// The stored value is in seconds, so it is scaled to milliseconds for formatting.
		apply_start_time.setText(ApplyLogic.getApplyDate(startTime * 1000));
	}
	
	protected void showEndTime(long endTime) {
		this.endTime = endTime;
		apply_end_time.setText(ApplyLogic.getApplyDate(endTime * 1000));
	}
	
	/**
	 * A positive id shows the staff member's name, falling back to the id as text when the name is
	 * blank (e.g. 42 shows "42"); any other id clears the approver.
	 */
	protected void showApplyApproval(int userId) {
		if(userId > 0) {
			approval = userId;
			TeamApplication ta = (TeamApplication) getApplication();
			StaffItem si = ta.getDepartData().getStaffMap(userId);
			String name = si.getUserName();
			if(TextUtils.isEmpty(name.trim())) {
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
	
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
	}
	
	/**
	 * The fields are saved trimmed, with the times in seconds and the approver as a staff id.
	 */
	private void saveApplyCache() {
		mLogic.saveApplyCache(holiday_type.getText().toString().trim(), startTime, 
				endTime, approval, noteEdit.getText().toString().trim(), dayEdit.getText().toString().trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			hideKeyBoard();
			saveApplyCache();
			finish();
			break;
		case R.id.submit_text:
			hideKeyBoard();
			// Validation gets the approver's displayed name, not the id; only valid input starts
			// the upload, and submission continues in onPicUploadComplete.
			if(mLogic.judgeApplyInfo(holiday_type.getText().toString().trim(), startTime, endTime, 
					superiorTv.getText().toString().trim(), noteEdit.getText().toString().trim(), dayEdit.getText().toString().trim())) {
				picUpload.startUploadPic();
			}
			break;
		case R.id.apply_approval_superior:
			hideKeyBoard();
			Intent intent = new Intent(this, ApplySelectUserActivity.class);
			intent.putExtra("StaffId", approval);
			// The result arrives in onActivityResult under request code 100.
			startActivityForResult(intent, 100);
			break;
		case R.id.holiday_type_layout:
			hideKeyBoard();
			lebelPopup.onShow(false);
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
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		picUpload.onClickPicItem(position);
	}

	@Override
	public void onPicUploadComplete() {
		mLogic.submitApply(holiday_type.getText().toString().trim(), startTime, endTime, 
				superiorTv.getText().toString().trim(), noteEdit.getText().toString().trim(), dayEdit.getText().toString().trim());
	}
	
	@Override
	public void onUpdatePicShowUI() {
		picAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDateTime(String tag, long time) {
		if(tag.equals("start_time")) {
			startTime = (int) (time/1000);
			apply_start_time.setText(ApplyLogic.getApplyDate(time));
		} else if(tag.equals("end_time")){
			endTime = (int) (time/1000);
		}
		if(endTime != 0) {
			if(endTime <= startTime) {
				toast.showToast(R.string.apply_time_select_limit);
				endTime = 0;
				apply_end_time.setText("");
			} else {
				// The end time is shown only here, once it has passed the check.
				apply_end_time.setText(ApplyLogic.getApplyDate(endTime * 1000));
			}
		}
	}

	@Override
	public void onSubmitApplyRet(String json) {
		// The upload dialog is closed before mLogic handles the reply.
		picUpload.cancelDialog();
		mLogic.submitResult(json);
	}

	@Override
	public void onGetApplyDetail(int ret) {
		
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
	
	@Override
	public void onLebelSelected(int position, String lebel, boolean isLast) {
		holiday_type.setText(lebel);
	}

	@Override
	public void onScroll(boolean isScroll) {
		// The outer scroll view handles touch events only while the label grid is scrolling and
		// holds more than 9 labels.
		myScroll.isTouchEvent = isScroll && lebelManager.getLebelSize() > 9;
	}
}
