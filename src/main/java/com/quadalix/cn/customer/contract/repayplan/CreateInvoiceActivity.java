/*
 * Screen for adding an invoice record to a repayment plan. It holds the views and dialogs and
 * hands every user action to a CreateInvoiceLogic, which calls back into the protected onShow
 * methods to fill the views. A single inner listener receives clicks, text changes, date picks,
 * status choices and progress-dialog cancels. Views and dialogs must exist before the logic is
 * built, because its constructor and initData already write to them. The receiver registered
 * during initData is released again in onDestroy.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.WhetherSelectedDialog;
import com.quadalix.menu.DatePickerMenu;

import org.talbenor.system.AndroidSystem;

public class CreateInvoiceActivity extends MyActivity{
	
	private CreateInvoiceLogic mLogic;
	private ProgressDialog mProgressDialog;
	private DatePickerMenu mDatePickerMenu;
	private WhetherSelectedDialog mWhetherSelectedDialog;
	
	private EditText money_edit,invoice_note_edit;
	private TextView plan_times_text,invoice_date_text,plan_status_text;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invice_create);
		
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The logic switches on the result code only, so both the plan picker's answer and a
		// forwarded plan result are handled there and requestCode is not checked.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in mLogic.initData, so reply broadcasts stop reaching this
		// screen once it is destroyed.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init(){

		plan_times_text = (TextView) findViewById(R.id.plan_times_text);
		invoice_date_text = (TextView) findViewById(R.id.invoice_date_text);
		money_edit = (EditText) findViewById(R.id.money_edit);
		invoice_note_edit = (EditText) findViewById(R.id.invoice_note_edit);
		plan_status_text = (TextView) findViewById(R.id.plan_status_text);
		
		CreateInvoiceListener listener = new CreateInvoiceListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.save_text).setOnClickListener(listener);
		invoice_date_text.setOnClickListener(listener);
		plan_times_text.setOnClickListener(listener);
		money_edit.addTextChangedListener(listener);
		plan_status_text.setOnClickListener(listener);
		invoice_note_edit.addTextChangedListener(listener);
		
		// The dialogs are created before the logic because initData immediately calls
		// onShowStatus, which reads its label from mWhetherSelectedDialog.
		mDatePickerMenu = new DatePickerMenu(this, listener);
		mProgressDialog = new ProgressDialog(this, listener);
		mWhetherSelectedDialog = new WhetherSelectedDialog(this, listener,new String[]{"未回款", "已回款"});
		
		// The constructor may already call onShowPlanTimes and onSetClickable, so the views above
		// must be bound first.
		mLogic = new CreateInvoiceLogic(this);
		mLogic.initData();
	}
	
	protected void onShowStatus(int status){
		plan_status_text.setText(mWhetherSelectedDialog.getWhetherStr(status));
	}
	
	protected void onShowPlanTimes(String plan_times){
		plan_times_text.setText(plan_times);
	}
	
	/**
	 * Called when the caller fixed the plan: the arrow drawable goes away and clicks are disabled,
	 * so the plan picker cannot be opened.
	 */
	protected void onSetClickable(){
		plan_times_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		plan_times_text.setClickable(false);
	}
	
	protected void onShowPlanDate(String plan_date){
		invoice_date_text.setText(plan_date);
	}
	
	protected void onShowMoney(String money){
		money_edit.setText(money);
	}
	
	protected void onShowNote(String note){
		invoice_note_edit.setText(note);
	}
	
	protected void onShowProgressDialog(){
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}
	protected void onCancelProgressDialog(){
		mProgressDialog.cancelDialog();
	}
	protected boolean isShowing(){
		return mProgressDialog.isShowing();
	}
	
	/**
	 * One instance is attached to both EditTexts as a TextWatcher, so it cannot tell them apart by
	 * itself and routes text changes by focus instead.
	 */
	class CreateInvoiceListener implements View.OnClickListener,TextWatcher,
	DatePickerMenu.OnDateTimeListener,ProgressDialog.CancelListener,WhetherSelectedDialog.OnWhetherSelectedListener{

		@Override
		public void onClick(View v) {
			// Runs before every click action, including back, with money_edit passed whichever
			// view was tapped.
			AndroidSystem.getIntent().onHideInputKeyboard(CreateInvoiceActivity.this, money_edit);
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.save_text:
				mLogic.onSave();
				break;
			case R.id.plan_times_text:
				mLogic.onSetPlanType();
				break;
			case R.id.invoice_date_text:
				mDatePickerMenu.onShowMenu("", mLogic.getInvoice_time());
				break;
			case R.id.plan_status_text:
				mWhetherSelectedDialog.showDialog(R.string.plan_status_title, mLogic.getIs_open_invoice());
				break;

			default:
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String str = s.toString();
			// Because routing is by focus, text set into a field that lacks focus, for example
			// through onShowMoney or onShowNote, skips the logic's checks; corrections the logic
			// writes into the focused field come back through this method.
			if(money_edit.hasFocus()){
				mLogic.onInputMoney(str, money_edit);
			}else if(invoice_note_edit.hasFocus()){
				mLogic.onInputNote(str, invoice_note_edit);
			}
		}
		
		@Override
		public void onDate(String tag, int Year, int Month, int Day) {
			// Year, month and day go on unchanged, and the logic hands the month straight to
			// Calendar.set, which counts January as 0.
			mLogic.onSetDate(Year, Month, Day);
			mDatePickerMenu.dismissMenu();
		}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onWhetherSelected(int whetherType) {
			// The choice is stored in the invoice first, then the label is refreshed from the same
			// value.
			mLogic.onSetWhether(whetherType);
			onShowStatus(whetherType);
		}
		
	}
}
