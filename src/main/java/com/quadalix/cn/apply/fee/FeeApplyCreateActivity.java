/*
 * Screen for filling in and submitting a fee application. The user chooses a type from a label
 * popup, enters an amount, picks an approver on a separate screen, writes a note and adds
 * pictures. The activity only reads and writes views; FeeApplyCreateLogic checks the fields,
 * restores and saves a draft, and builds the submission. Submitting happens in two stages: a valid
 * form starts the picture upload, and the upload's completion callback sends the application. The
 * server reply comes back through the receiver registered in onCreate. Leaving by the back key or
 * the back button stores the current fields as a draft.
 */
package com.quadalix.cn.apply.fee;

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
import com.quadalix.cn.apply.data.ApplyModel;
import com.quadalix.cn.apply.pic.ApplyPicAdapter;
import com.quadalix.cn.apply.pic.ApplyPicUpload;
import com.quadalix.cn.apply.selectuser.ApplySelectUserActivity;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.lebelmanager.LebelManager;
import com.quadalix.cn.lebelmanager.LebelPopup;
import com.quadalix.view.ChildGridView;
import com.quadalix.view.MyGridView;
import com.quadalix.view.MyScrollView;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class FeeApplyCreateActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ApplyPicUpload.ApplyPicInterface, ApplyItemDataReceiver.ApplyItemDataInterface,
		ChildGridView.OnChildScrollListener, LebelPopup.LebelSelecteListener {

	/**
	 * Handles the client's JSON broadcast through the ApplyItemDataInterface callbacks below; it
	 * is registered in onCreate and unregistered in onDestroy, so it only delivers while this
	 * screen exists.
	 */
	private ApplyItemDataReceiver receiver;
	private FeeApplyCreateLogic mLogic;
	private ApplyPicUpload picUpload;
	private ApplyPicAdapter picAdapter;

	private TextView superiorTv, fee_type;
	private EditText moneyEdit, noteEdit;
	private TeamToast mToast;
	private MyScrollView myScroll;
	private LebelPopup lebelPopup;
	private LebelManager lebelManager;

	/**
	 * Staff id of the chosen approver, where 0 or a negative value means none; the id is what gets
	 * submitted and saved in the draft, while superiorTv only shows the name.
	 */
	private int approval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new ApplyItemDataReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		registerReceiver(receiver, filter);
		View mainView = View.inflate(this, R.layout.activity_apply_fee, null);
		setContentView(mainView);
		// init must run after setContentView because it looks up views in this layout and then
		// writes the restored draft into them.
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
		// Result of the approver selection screen
		if (requestCode == 100 && resultCode == 101) {
			if (null != data) {
				int userId = data.getIntExtra("StaffId", 0);
				// A zero id means the picker returned no staff id, so the current approver is
				// kept.
				if (userId != 0) {
					showApplyApproval(userId);
				}
			}
		} else {
			// Every other result, including the approver screen returning some code other than
			// 101, goes to the picture uploader.
			picUpload.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The draft is saved before the default handling runs, so it holds the fields as they
			// are at the moment back is pressed.
			saveApplyCache();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init(View mainView) {

		mToast = TeamToast.getToast(this);

		fee_type = (TextView) findViewById(R.id.fee_type);
		moneyEdit = (EditText) findViewById(R.id.fee_money_edit);
		superiorTv = (TextView) this.findViewById(R.id.apply_approval_superior);
		noteEdit = (EditText) this.findViewById(R.id.fee_notice_edit);

		MyGridView picGrid = (MyGridView) findViewById(R.id.pic_data_grid);

		ImageView report_lebel_triangle = (ImageView) findViewById(R.id.report_lebel_triangle);
		LinearLayout report_lebel_layout = (LinearLayout) findViewById(R.id.report_lebel_layout);
		ChildGridView report_lebel_grid = (ChildGridView) findViewById(R.id.report_lebel_grid);
		ImageView report_lebel_arrowImg = (ImageView) findViewById(R.id.report_lebel_arrowImg);
		myScroll = (MyScrollView) findViewById(R.id.myScroll);

		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.submit_text).setOnClickListener(this);
		findViewById(R.id.fee_type_layout).setOnClickListener(this);
		superiorTv.setOnClickListener(this);
		// One watcher class serves both fields; the flag selects amount normalization or the note
		// length limit.
		moneyEdit.addTextChangedListener(new MyTextWatcher(true));
		noteEdit.addTextChangedListener(new MyTextWatcher(false));

		picGrid.setOnItemClickListener(this);
		report_lebel_grid.setOnChildScrollListener(this);

		mLogic = new FeeApplyCreateLogic(this);
		// The uploader and the adapter both hold the logic's image list, so pictures the uploader
		// adds show in the grid after notifyDataSetChanged and are the ones later submitted.
		picUpload = new ApplyPicUpload(this, mainView, mLogic.getImageUrls(), this);
		picAdapter = new ApplyPicAdapter(this, mLogic.getImageUrls(), 3, picGrid, 4);
		picGrid.setAdapter(picAdapter);

		lebelManager = new LebelManager();
		// The manager is filled before the popup that receives it is constructed.
		initLebelData();
		lebelPopup = new LebelPopup(this, this, report_lebel_triangle, report_lebel_layout, report_lebel_grid,
				report_lebel_arrowImg, lebelManager);

		// Runs last so every view and the image list exist when the stored draft, or a default
		// approver, is written into them.
		mLogic.parserApplyCache();

	}

	/**
	 * Clears the label list and refills it from the fee_lebel string array, in array order.
	 */
	private void initLebelData() {
		lebelManager.clearLebelData();
		String[] lebels = getResources().getStringArray(R.array.fee_lebel);
		for (int i = 0; i < lebels.length; i++) {
			lebelManager.addLebel(lebels[i]);
		}
	}

	protected void showApplyType(String type) {
		fee_type.setText(type);
	}

	protected void showApplyMoney(String money) {
		moneyEdit.setText(money);
		// setText fires the amount watcher, so a restored amount is normalized like typed input
		// before the cursor moves to its end.
		moneyEdit.setSelection(money.length());
	}

	protected int getApprovalId() {
		return approval;
	}

	/**
	 * The closer is whatever ApplyModel reports for model type 200, the same type code the logic
	 * uses when submitting and saving.
	 */
	protected int getCloserId() {
		return ApplyModel.getIntence().getCloserId(200);
	}

	protected String getApplyType() {
		return fee_type.getText().toString().trim();
	}

	protected String getApplyMoney() {
		return moneyEdit.getText().toString().trim();
	}

	protected String getApplyContent() {
		return noteEdit.getText().toString().trim();
	}

	/**
	 * A positive id is stored and shown by staff name, falling back to the id as text when the
	 * name is blank, e.g. id 57 with an empty name shows "57". Zero or a negative id clears both
	 * the stored id and the shown text.
	 */
	protected void showApplyApproval(int userId) {
		if (userId > 0) {
			approval = userId;
			TeamApplication ta = (TeamApplication) getApplication();
			StaffItem si = ta.getDepartData().getStaffMap(userId);
			String name = si.getUserName();
			if (TextUtils.isEmpty(name.trim())) {
				name = "" + userId;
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
		imm.hideSoftInputFromWindow(this.noteEdit.getWindowToken(), 0);
	}

	private void saveApplyCache() {
		mLogic.saveApplyCache(this.getApplyType(), this.getApplyMoney(), approval, this.getApplyContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			hideKeyBoard();
			saveApplyCache();
			this.finish();
			break;
		case R.id.submit_text:
			hideKeyBoard();
			// Validation checks the shown approver text, not the id, so a blank label blocks
			// submission; on success only the upload starts, and sending waits for
			// onPicUploadComplete.
			if (mLogic.judgeApplyInfo(this.getApplyType(), this.getApplyMoney(), superiorTv.getText().toString().trim(),
					this.getApplyContent())) {
				picUpload.startUploadPic();
			}
			break;
		case R.id.apply_approval_superior:
			hideKeyBoard();
			Intent intent = new Intent(this, ApplySelectUserActivity.class);
			// Request code 100 is the one onActivityResult checks, together with result code 101
			// from the picker.
			intent.putExtra("StaffId", approval);
			startActivityForResult(intent, 100);
			break;
		case R.id.fee_type_layout:
			hideKeyBoard();
			lebelPopup.onShow(false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		picUpload.onClickPicItem(position);
	}

	@Override
	public void onPicUploadComplete() {
		// Runs after the pictures are uploaded, so the logic sends the uploaded image list; the
		// fields are read again here, so edits made during the upload are included.
		mLogic.submitApply(this.getApplyType(), this.getApplyMoney(), superiorTv.getText().toString().trim(), noteEdit
				.getText().toString().trim());
	}

	@Override
	public void onUpdatePicShowUI() {
		picAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSubmitApplyRet(String json) {
		// Closes the uploader's dialog before the logic handles the reply, which may finish the
		// activity.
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
		// Lets the logic re-check the selected approver against the refreshed staff list.
		mLogic.onGetTeamEmployeeList();
	}

	@Override
	public void onGetApplyModelList() {

	}

	private class MyTextWatcher implements TextWatcher {

		/**
		 * Amounts above 99,999,999.99 are rejected.
		 */
		private final double maxMoney = 9.999999999E07;
		private final int maxLen = 200;
		/**
		 * Last amount that passed the checks, restored when input exceeds maxMoney; starts as "0".
		 */
		private String Money = "0";

		private boolean isMoney;

		private MyTextWatcher(boolean isMoney) {
			this.isMoney = isMoney;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
			if (isMoney) {
				judgeMoneyInput(str);
			} else {
				judgeNoticeInput(str);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		// Normalizes the amount: leading "." becomes "0.", leading zeros are dropped,
		// at most two decimals, and values above maxMoney revert to the last valid amount
		private void judgeMoneyInput(String str) {
			if (str.length() > 0) {
				// Each setText here re-enters onTextChanged with the corrected string, so the
				// result of one fix runs through these checks again.
				if (str.indexOf(".") == 0) {
					moneyEdit.setText("0.");
					moneyEdit.setSelection(moneyEdit.getText().length());
				} else {
					// Drops one leading zero unless the text starts with "0.", e.g. "05" becomes
					// "5"; "007" takes two passes, which the re-entered watcher supplies.
					if (str.indexOf("0") == 0 && str.indexOf("0.") != 0 && str.length() > 1) {
						moneyEdit.setText(str.substring(1, str.length()));
						moneyEdit.setSelection(moneyEdit.getText().length());
					} else {
						int pointIdx = str.indexOf(".");
						// More than two digits after the point are cut off, e.g. "1.234" has its
						// point at index 1, and 1+1+2=4 is less than its length 5, so it becomes
						// "1.23".
						if (pointIdx != -1 && pointIdx + 1 + 2 < str.length()) {
							String sub = str.substring(0, pointIdx + 1 + 2);
							moneyEdit.setText(sub);
							moneyEdit.setSelection(sub.length());
							mToast.showToast(R.string.fee_input_point_limit);
						} else {
							try {
								// Over the limit, the field reverts to Money, e.g. adding a digit
								// to the stored "99999999" gives "999999990", which brings back
								// "99999999".
								if (Double.valueOf(str) > maxMoney) {
									moneyEdit.setText(Money);
									moneyEdit.setSelection(moneyEdit.getText().length());
									mToast.showToast(R.string.fee_input_max);
								} else {
									Money = str;
								}

							} catch (NumberFormatException e) {
								// Text that Double cannot parse clears the field instead of
								// reverting to Money, e.g. "1.2.3" is first cut to "1.2." and then
								// fails to parse.
								moneyEdit.setText("");
								mToast.showToast(R.string.fee_input_error);
							}
						}
					}
				}
			}
		}

		/**
		 * Notes longer than 200 characters are cut back to the first 200, with the cursor at the
		 * end.
		 */
		private void judgeNoticeInput(String str) {
			if (str.length() > maxLen) {
				String sub = str.substring(0, maxLen);
				noteEdit.setText(sub);
				noteEdit.setSelection(sub.length());
				mToast.showToast(R.string.input_limit_tips);
			}
		}

	}

	@Override
	public void onScroll(boolean isScroll) {
		// isTouchEvent is true only while the label grid reports scrolling and more than nine
		// labels exist, e.g. true with 10 labels while scrolling, false with 9.
		myScroll.isTouchEvent = (isScroll && lebelManager.getLebelSize() > 9);
	}

	@Override
	public void onLebelSelected(int position, String lebel, boolean isLast) {
		// The chosen label becomes the fee type; position and isLast are not used.
		fee_type.setText(lebel);
	}

}
