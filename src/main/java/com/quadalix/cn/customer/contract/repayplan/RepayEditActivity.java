/*
 * Screen for editing one repayment entry. It binds the views, shows the values pushed to it
 * through the onShow methods, and forwards clicks, text changes, date and status picks, delete
 * confirmation and activity results to RepayEditLogic. One inner listener class serves two roles:
 * a shared instance handles clicks and dialog callbacks, and separate instances bound to an
 * EditText act as text watchers. The activity only displays and dispatches, and tells the logic to
 * unregister its receiver on destroy.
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
import com.quadalix.dialog.PromptDialog;
import com.quadalix.dialog.WhetherSelectedDialog;
import com.quadalix.menu.DatePickerMenu;

import org.talbenor.system.AndroidSystem;

public class RepayEditActivity extends MyActivity {

    private TextView plan_times_text;
    private TextView repay_date_text;
    private EditText money_edit;
    private TextView repay_status_text;
    private TextView pay_type_text;
    private EditText repay_note_edit;

    private ProgressDialog mProgressDialog;
    private DatePickerMenu mDatePickerMenu;
    private WhetherSelectedDialog mWhetherSelectedDialog;
    private PromptDialog mPromptDialog;

    private RepayEditLogic mLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_edit);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this screen go to the logic after the base handling.
        mLogic.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the logic stops getting broadcasts once the
        // screen is torn down.
        mLogic.onUnRegisterReceiver();
        super.onDestroy();
    }

    private void init(){
        plan_times_text = (TextView) findViewById(R.id.plan_times_text);
        repay_date_text = (TextView) findViewById(R.id.repay_date_text);
        money_edit = (EditText) findViewById(R.id.money_edit);
        repay_status_text = (TextView) findViewById(R.id.repay_status_text);
        pay_type_text = (TextView) findViewById(R.id.pay_type_text);
        repay_note_edit = (EditText) findViewById(R.id.repay_note_edit);
        RepayEditListener listener = new RepayEditListener();
        findViewById(R.id.back_image).setOnClickListener(listener);
        findViewById(R.id.save_text).setOnClickListener(listener);
        findViewById(R.id.delete_text).setOnClickListener(listener);
        repay_date_text.setOnClickListener(listener);
        repay_status_text.setOnClickListener(listener);
        pay_type_text.setOnClickListener(listener);

        // Watchers are attached before the logic is created, so any text later set through
        // onShowMoney or onShowNote also passes through onTextChanged into the logic.
        money_edit.addTextChangedListener(new RepayEditListener(money_edit));
        repay_note_edit.addTextChangedListener(new RepayEditListener(repay_note_edit));

        // Two labels passed to the status dialog, which onShowStatus uses to turn the stored flag
        // into text.
        mWhetherSelectedDialog = new WhetherSelectedDialog(this, listener, new String[]{"未开票", "已开票"});
        mDatePickerMenu = new DatePickerMenu(this, listener);
        mProgressDialog = new ProgressDialog(this, listener);
        mPromptDialog = new PromptDialog(this, listener);
        mLogic = new RepayEditLogic(this);
        // initData is called last, once every view, watcher and dialog is set up.
        mLogic.initData();
    }

    protected void onShowPlanTimes(String times){
        plan_times_text.setText(times);
    }

    protected void onShowPlanDate(String date){
        repay_date_text.setText(date);
    }

    protected void onShowStatus(int is_open_invoice){
        repay_status_text.setText(mWhetherSelectedDialog.getWhetherStr(is_open_invoice));
    }

    protected void onShowPayType(String type_name){
        pay_type_text.setText(type_name);
    }

    protected void onShowMoney(String money){
        money_edit.setText(money);
    }

    protected void onShowNote(String note){
        repay_note_edit.setText(note);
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
     * Implements every callback the screen needs. The no-argument instance is the click and dialog
     * listener, and each EditText-bound instance is a text watcher that routes by the box it
     * holds.
     */
    class RepayEditListener implements View.OnClickListener, TextWatcher,
            WhetherSelectedDialog.OnWhetherSelectedListener, DatePickerMenu.OnDateTimeListener,
            ProgressDialog.CancelListener, PromptDialog.OnPromptListener {

        public RepayEditListener() {}

        // the edit box this watcher belongs to; null for the click/dialog listener
        private EditText editText;

        public RepayEditListener(EditText editText){
            this.editText = editText;
        }

        @Override
        public void onClick(View v) {
            // Hides the keyboard on every click before acting.
            AndroidSystem.getIntent().onHideInputKeyboard(RepayEditActivity.this, money_edit);

            switch (v.getId()) {
                case R.id.back_image:
                    finish();
                    break;
                case R.id.save_text:
                    mLogic.onSave();
                    break;
                case R.id.delete_text:
                    // Delete first asks for confirmation; the request is only sent from
                    // onPromptRightListener.
                    mPromptDialog.showDialog("", R.string.delete_prompt, R.string.cancel_text, R.string.ok_text);
                    break;
                case R.id.repay_date_text:
                    // The picker opens at the logic's current repayment time.
                    mDatePickerMenu.onShowMenu("", mLogic.getRepay_time());
                    break;
                case R.id.repay_status_text:
                    mWhetherSelectedDialog.showDialog(R.string.repay_status_title, mLogic.getIs_open_invoice());
                    break;
                case R.id.pay_type_text:
                    mLogic.onSetPayType();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String value = s.toString();
            // Compared by reference: each watcher reacts only for the box it was created with, and
            // an instance without a box ignores text changes.
            if(editText == money_edit){
                mLogic.onInputMoney(value, editText);
            }else if(editText == repay_note_edit){
                mLogic.onInputNote(value, editText);
            }
        }

        @Override
        public void onWhetherSelected(int whether) {
            mLogic.onSetWhether(whether);
            // The choice is stored in the logic first, then the label is refreshed.
            onShowStatus(whether);
        }

        @Override
        public void onDate(String tag, int year, int month, int day) {
            mLogic.onSetDate(year, month, day);
            mDatePickerMenu.dismissMenu();
        }

        @Override
        public void onCancel(String tag) {
            // Only the dialog is closed here; nothing else is called.
            mProgressDialog.cancelDialog();
        }

        @Override
        public void onPromptLeftListener(String tag) {
            mPromptDialog.cancelDialog();
        }

        @Override
        public void onPromptRightListener(String tag) {
            mPromptDialog.cancelDialog();
            // The right button confirms: the prompt closes, then the logic sends the delete
            // request.
            mLogic.onDelete();
        }
    }
}
