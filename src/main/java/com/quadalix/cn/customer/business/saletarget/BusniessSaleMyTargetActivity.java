/*
 * Lets the user view a year's sales targets as twelve monthly fields plus quarter and year totals,
 * and edit them. BusniessSaleMyTargetLogic owns the numbers and the server traffic and calls back
 * into the protected onShow and dialog methods here. This activity forwards clicks, text edits and
 * picker choices to it through one inner listener class. isStatusEdit switches between read-only
 * and edit mode. In edit mode only months from the logic's getUpdateIndex() onward accept input,
 * and a successful save returns to read-only through onSaveStatus.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.menu.OnePickerMenu;

import org.talbenor.logic.PictureLogic;
import org.talbenor.system.AndroidSystem;

public class BusniessSaleMyTargetActivity extends MyActivity {
	
	/**
	 * Passed as the result code to setResult after a successful save. YEAR_STRING and MONEY_STRING
	 * are the extra keys carrying the year and the twelve monthly amounts.
	 */
	public static final int resultCode = 10101;
	public static final String YEAR_STRING = "Year";
	public static final String MONEY_STRING = "moneyArr";
	private BusniessSaleMyTargetLogic mLogic;
	private TextView edit_text,target_year_label,target_year_text,target_quarter_1_text,
		target_quarter_2_text,target_quarter_3_text,target_quarter_4_text;
	/**
	 * Month fields in calendar order, with index 0 as January. unit_text_arr pairs with this array
	 * index by index.
	 */
	private EditText[] target_edit_arr;
	private TextView[] unit_text_arr;
	private OnePickerMenu mOnePickerMenu;
	private boolean isStatusEdit;
	private ProgressDialog mProgressDialog;
	/**
	 * Right padding in px (3dp) given to a unit label when its arrow drawable is removed.
	 */
	private int paddingRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_sale_mytarget);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver that initData registered. mReceiver is set only there, so this
		// relies on init having run.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init(){
		TextView title_text = (TextView) findViewById(R.id.title_text);
		edit_text = (TextView) findViewById(R.id.edit_text);
		target_year_label = (TextView) findViewById(R.id.target_year_label);
		target_year_text = (TextView) findViewById(R.id.target_year_text);
		target_quarter_1_text = (TextView) findViewById(R.id.target_quarter_1_text);
		target_quarter_2_text = (TextView) findViewById(R.id.target_quarter_2_text);
		target_quarter_3_text = (TextView) findViewById(R.id.target_quarter_3_text);
		target_quarter_4_text = (TextView) findViewById(R.id.target_quarter_4_text);
		EditText target_month_1_edit = (EditText) findViewById(R.id.target_month_1_edit);
		EditText target_month_2_edit = (EditText) findViewById(R.id.target_month_2_edit);
		EditText target_month_3_edit = (EditText) findViewById(R.id.target_month_3_edit);
		EditText target_month_4_edit = (EditText) findViewById(R.id.target_month_4_edit);
		EditText target_month_5_edit = (EditText) findViewById(R.id.target_month_5_edit);
		EditText target_month_6_edit = (EditText) findViewById(R.id.target_month_6_edit);
		EditText target_month_7_edit = (EditText) findViewById(R.id.target_month_7_edit);
		EditText target_month_8_edit = (EditText) findViewById(R.id.target_month_8_edit);
		EditText target_month_9_edit = (EditText) findViewById(R.id.target_month_9_edit);
		EditText target_month_10_edit = (EditText) findViewById(R.id.target_month_10_edit);
		EditText target_month_11_edit = (EditText) findViewById(R.id.target_month_11_edit);
		EditText target_month_12_edit = (EditText) findViewById(R.id.target_month_12_edit);
		target_edit_arr = new EditText[]{
				target_month_1_edit,target_month_2_edit,target_month_3_edit,target_month_4_edit,target_month_5_edit,target_month_6_edit,
				target_month_7_edit,target_month_8_edit,target_month_9_edit,target_month_10_edit,target_month_11_edit,target_month_12_edit 
		};
		
		TextView money_unit_1_text = (TextView) findViewById(R.id.money_unit_1_text);
		TextView money_unit_2_text = (TextView) findViewById(R.id.money_unit_2_text);
		TextView money_unit_3_text = (TextView) findViewById(R.id.money_unit_3_text);
		TextView money_unit_4_text = (TextView) findViewById(R.id.money_unit_4_text);
		TextView money_unit_5_text = (TextView) findViewById(R.id.money_unit_5_text);
		TextView money_unit_6_text = (TextView) findViewById(R.id.money_unit_6_text);
		TextView money_unit_7_text = (TextView) findViewById(R.id.money_unit_7_text);
		TextView money_unit_8_text = (TextView) findViewById(R.id.money_unit_8_text);
		TextView money_unit_9_text = (TextView) findViewById(R.id.money_unit_9_text);
		TextView money_unit_10_text = (TextView) findViewById(R.id.money_unit_10_text);
		TextView money_unit_11_text = (TextView) findViewById(R.id.money_unit_11_text);
		TextView money_unit_12_text = (TextView) findViewById(R.id.money_unit_12_text);
		unit_text_arr = new TextView[]{
				money_unit_1_text, money_unit_2_text, money_unit_3_text, money_unit_4_text, money_unit_5_text,
				money_unit_6_text, money_unit_7_text, money_unit_8_text, money_unit_9_text, money_unit_10_text,
				money_unit_11_text, money_unit_12_text
		};

		// The listener built without an EditText handles clicks, touches, dialog cancel and picker
		// choices. Each month field also gets its own instance bound to that field, so
		// onTextChanged knows which month changed.
		BusniessSaleMyTargetListener listener = new BusniessSaleMyTargetListener();
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		title_text.setOnClickListener(listener);
		edit_text.setOnClickListener(listener);
		for (int i = 0; i < target_edit_arr.length; i++) {
			target_edit_arr[i].setOnTouchListener(listener);
			target_edit_arr[i].addTextChangedListener(new BusniessSaleMyTargetListener(target_edit_arr[i]));
		}
		
		mProgressDialog = new ProgressDialog(this,listener);
		// The logic must exist before the picker, because the picker takes the logic's list of
		// year labels.
		mLogic = new BusniessSaleMyTargetLogic(this);
		mOnePickerMenu = new OnePickerMenu(this,mLogic.getSale_year(),"",listener);
		
		paddingRight = new PictureLogic().dip2px(this, 3);
		
		// initData calls back into onShowTitleSift, onSetMenu and onShowProgressDialog, so every
		// view, the dialog and the picker must be ready first. updateUIStatus(12) then locks all
		// twelve fields, since no index reaches 12.
		mLogic.initData();
		updateUIStatus(12);
	}
	
	protected void onShowFirstQuarter(String target){
		target_quarter_1_text.setText(target);
	}
	
	protected void onShowSecondQuarter(String target){
		target_quarter_2_text.setText(target);
	}
	
	protected void onShowThirdQuarter(String target){
		target_quarter_3_text.setText(target);
	}
	
	protected void onShowFourthQuarter(String target){
		target_quarter_4_text.setText(target);
	}
	
	protected void onShowYearQuarter(String target){
		target_year_text.setText(target);
	}
	
	protected void onShowTargetMonth(int month,String target){
		// month is 1-based (1..12). Setting the text fires that field's TextWatcher, which passes
		// the value through onInputTargetMonth again; the cursor is then moved to the end.
		target_edit_arr[month-1].setText(target);
		target_edit_arr[month-1].setSelection(target_edit_arr[month-1].getText().length());
	}
	
	protected void onShowTitleSift(String year){
		target_year_label.setText(getString(R.string.crm_business_sale_target_year, year));
		// The edit/save button shows only while some month is still editable. For example, a past
		// year gives index 12 and hides it, while March of the current year gives 2 and shows it.
		if (mLogic.getUpdateIndex() < 12) {
			edit_text.setVisibility(View.VISIBLE);
		}else {
			edit_text.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void onSetMenu(int index){
		mOnePickerMenu.onSetMenu(R.string.crm_business_sale_year, index);
	}
	
	/**
	 * start is the first editable month index. With start 2 in edit mode, January and February
	 * stay locked and March to December open. Outside edit mode start is ignored and every field
	 * is locked.
	 */
	private void updateUIStatus(int start){
		if (isStatusEdit) {
			edit_text.setText(R.string.save_text);
			for (int i = 0; i < target_edit_arr.length; i++) {
				if (start <= i) {
					allowInput(target_edit_arr[i], unit_text_arr[i]);	
				}else {
					limiltInput(target_edit_arr[i],unit_text_arr[i]);	
				}
			}			
		}else {
			edit_text.setText(R.string.edit_text);
			for (int i = 0; i < target_edit_arr.length; i++) {
				limiltInput(target_edit_arr[i],unit_text_arr[i]);	
			}
		}
	}
	
	/**
	 * Stops typing by hiding the cursor and refusing focus on touch, and replaces the unit label's
	 * arrow with plain right padding.
	 */
	private void limiltInput(EditText et,TextView tv){
		et.setCursorVisible(false);
		et.setFocusableInTouchMode(false);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		tv.setPadding(0, 0, paddingRight, 0);
	}
	
	private void allowInput(EditText et,TextView tv){
		et.setCursorVisible(true);
		et.setFocusableInTouchMode(true);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right_arrow, 0);
		tv.setPadding(0, 0, 0, 0);
	}
	
	protected void onShowProgressDialog(){
		mProgressDialog.showDialog("",R.string.get_processing_prompt);
	}
	
	protected void onCancelProgressDialog(){
		mProgressDialog.cancelDialog();
	}
	
	protected boolean isShowing(){
		return mProgressDialog.isShowing();
	}
	
	private void hideKeyBroad() {
		AndroidSystem.getIntent().onHideInputKeyboard(this, edit_text);
	}
	
	/**
	 * Called by the logic after a successful save. It toggles, so from edit mode it returns to
	 * read-only with all fields locked.
	 */
	protected void onSaveStatus(){
		isStatusEdit = !isStatusEdit;
		updateUIStatus(12);
	}
	
	private class BusniessSaleMyTargetListener implements View.OnClickListener, View.OnTouchListener, TextWatcher,
			ProgressDialog.CancelListener, OnePickerMenu.OnDateTimeListener{
		
		private EditText target_edit;
		
		public BusniessSaleMyTargetListener() {
			
		}
		
		public BusniessSaleMyTargetListener(EditText target_edit) {
			super();
			this.target_edit = target_edit;
		}
		
		@Override
		public void onClick(View v) {
			// Every click first hides the soft keyboard.
			hideKeyBroad();
			switch (v.getId()) {
				case R.id.edit_text:
					// In edit mode the button saves. Edit mode stays on until
					// onRevSetSellObjective reports success and calls onSaveStatus.
					if (isStatusEdit) {
						mLogic.onSave();
					}else {
						isStatusEdit = !isStatusEdit;
						updateUIStatus(mLogic.getUpdateIndex());					
					}
					break;
					
				case R.id.title_text:
					// The year picker opens only in read-only mode, so the year cannot change
					// while edits are unsaved.
					if (isStatusEdit == false) {
						mOnePickerMenu.onShowMenu();						
					}
					break;
					
				case R.id.back_image:
					finish();
					break;
					
				default:
					break;
			}
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch, so a locked field never takes focus. In edit mode
			// the touch passes on to the EditText.
			if (isStatusEdit == false) {
				return true;
			}
			return false;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Finds this listener's field in target_edit_arr to get its 1-based month number.
			String str = s.toString();
			for (int i = 0; i < target_edit_arr.length; i++) {
				if (target_edit_arr[i] == target_edit) {
					mLogic.onInputTargetMonth(i+1, str,target_edit);
					break;
				}
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
		@Override
		public void onCancel(String tag) {
			// Only dismisses the dialog; nothing here withdraws the request already sent.
			mProgressDialog.cancelDialog();
		}
		
		@Override
		public void onDate(String tag, int index) {
			// index is the picker position, which the logic maps to year 1970 + index.
			mLogic.onDate(index);
		}
		
	}
}
