/*
 * Screen for editing or deleting an existing invoice record. It holds the views and dialogs,
 * forwards user actions to an InvoiceEditLogic, and offers protected onShow methods for that logic
 * to fill the views. Unlike the create screen, the plan field gets no click listener. A delete
 * button asks for confirmation through a PromptDialog before onDelete is called. The logic is
 * built last in init, once every view and dialog exists, and onUnRegisterReceiver is called in
 * onDestroy.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.PromptDialog;
import com.quadalix.dialog.WhetherSelectedDialog;
import com.quadalix.menu.DatePickerMenu;

import org.talbenor.system.AndroidSystem;

public class InvoiceEditActivity extends MyActivity{

	private InvoiceEditLogic mLogic;
	private ProgressDialog mProgressDialog;
	private DatePickerMenu mDatePickerMenu;
	private WhetherSelectedDialog mWhetherSelectedDialog;
	private PromptDialog mPromptDialog;
	
	private EditText money_edit,invoice_note_edit;
	private TextView plan_times_text,invoice_date_text,plan_status_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invice_edit);
		
		init();
	}

	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init(){

		plan_times_text = (TextView) findViewById(R.id.plan_times_text);
		invoice_date_text = (TextView) findViewById(R.id.invoice_date_text);
		money_edit = (EditText) findViewById(R.id.money_edit);
		invoice_note_edit = (EditText) findViewById(R.id.invoice_note_edit);
		plan_status_text = (TextView) findViewById(R.id.plan_status_text);
		
		// This instance has no bound EditText, so it serves clicks and dialog callbacks only; each
		// text field gets its own instance below.
		RepayEditListener listener = new RepayEditListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.save_text).setOnClickListener(listener);
		findViewById(R.id.delete_text).setOnClickListener(listener);
		invoice_date_text.setOnClickListener(listener);
		plan_status_text.setOnClickListener(listener);
		// Each watcher is tied to one field and routes by identity, so text set through
		// onShowMoney or onShowNote also reaches onInputMoney or onInputNote.
		money_edit.addTextChangedListener(new RepayEditListener(money_edit));
		invoice_note_edit.addTextChangedListener(new RepayEditListener(invoice_note_edit));
		
		mDatePickerMenu = new DatePickerMenu(this, listener);
		mProgressDialog = new ProgressDialog(this, listener);
		mPromptDialog = new PromptDialog(this, listener);
		// onShowStatus reads from mWhetherSelectedDialog, so it is created before the logic that
		// calls it.
		mWhetherSelectedDialog = new WhetherSelectedDialog(this, listener,new String[]{"未回款", "已回款"});
		
		mLogic = new InvoiceEditLogic(this);
		mLogic.initData();
	}
	
	protected void onShowPlanTimes(String plan_times){
		plan_times_text.setText(plan_times);
	}
	
	protected void onShowStatus(int status){
		plan_status_text.setText(mWhetherSelectedDialog.getWhetherStr(status));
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
	
	class RepayEditListener implements View.OnClickListener,TextWatcher,
	DatePickerMenu.OnDateTimeListener,ProgressDialog.CancelListener,PromptDialog.OnPromptListener,WhetherSelectedDialog.OnWhetherSelectedListener{

		/**
		 * Stays null in the click-listener instance, so text changes seen there are routed
		 * nowhere.
		 */
		private EditText editText;
		public RepayEditListener(){
			
		}
		
		public RepayEditListener(EditText editText){
			this.editText = editText;
		}
		
		@Override
		public void onClick(View v) {
			// Runs for every click, with money_edit passed whichever view was tapped.
			AndroidSystem.getIntent().onHideInputKeyboard(InvoiceEditActivity.this, money_edit);
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.save_text:
				mLogic.onSave();
				break;
			case R.id.delete_text:
				// Deletion happens only after the right-hand button confirms, in
				// onPromptRightListener.
				mPromptDialog.showDialog("", R.string.delete_prompt, R.string.cancel_text, R.string.ok_text);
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
			// A reference comparison is enough, because each watcher was given exactly one of the
			// two fields.
			if(editText == money_edit){
				mLogic.onInputMoney(str, editText);
			}else if(editText == invoice_note_edit){
				mLogic.onInputNote(str, editText);
			}
		}

		@Override
		public void onDate(String tag, int Year, int Month, int Day) {
			// The month goes to the logic as the menu delivered it, without adjustment.
			mLogic.onSetDate(Year, Month, Day);
			mDatePickerMenu.dismissMenu();
		}

		@Override
		public void onCancel(String tag) {
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onPromptLeftListener(String tag) {
			// The left button only closes the dialog, so nothing is deleted.
			mPromptDialog.cancelDialog();
		}

		@Override
		public void onPromptRightListener(String tag) {
			mPromptDialog.cancelDialog();
			// The dialog is closed before the delete starts.
			mLogic.onDelete();
		}

		@Override
		public void onWhetherSelected(int whetherType) {
			mLogic.onSetWhether(whetherType);
			// The choice is stored in the logic first, then the label is refreshed from the same
			// value.
			onShowStatus(whetherType);
		}
		
	}
}
