/*
 * Collects the fields of a new business record (name, amount, note, deal date, sales stage and
 * owning customer) and submits it. The activity finds its views and sends every user event through
 * one inner listener to CreateBusinessLogic. That logic validates input, keeps the record, and
 * calls back the protected onShow* methods to update the screen. The logic must exist and its
 * initData must run before the label popup is built and the type text is set, because both read
 * the label manager that initData fills. The broadcast receiver registered by initData is removed
 * again in onDestroy.
 */
package com.quadalix.cn.customer.business;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.lebelmanager.LebelPopup;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.menu.DatePickerMenu;
import com.quadalix.view.ChildGridView;
import com.quadalix.view.MyScrollView;

import org.talbenor.system.AndroidSystem;

public class CreateBusinessActivity extends MyActivity {

    /**
     * Created in init. onActivityResult and onDestroy dereference it without a check, so they rely
     * on init having run in onCreate.
     */
    private CreateBusinessLogic mLogic;

    private EditText name_edit,money_edit,notice_edit;
    private TextView date_text,type_text,business_belong_text;
    private LinearLayout business_belong_layout;

    private ProgressDialog mProgressDialog;
    private LebelPopup lebelPopup;
    private MyScrollView myScroll;

    private DatePickerMenu mDatePickerMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_create);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLogic.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mLogic.onUnRegisterReceiver();
        super.onDestroy();
    }

    /**
     * Views are looked up before the logic is created because initData immediately calls back
     * onShowBelong, onShowClickBelong and onShowDate, which write into these fields.
     */
    private void init(){
        TextView submit_text = (TextView)findViewById(R.id.submit_text);
        submit_text.setText(R.string.save_text);

        name_edit = (EditText)findViewById(R.id.business_name_edit);
        money_edit = (EditText)findViewById(R.id.business_money_edit);

        date_text = (TextView)findViewById(R.id.business_date_text);
        type_text = (TextView)findViewById(R.id.business_type);

        notice_edit = (EditText)findViewById(R.id.business_notice_edit);
        business_belong_layout = (LinearLayout)findViewById(R.id.business_belong_layout);
        business_belong_text = (TextView)findViewById(R.id.business_belong_text);

        ImageView report_lebel_triangle = (ImageView)findViewById(R.id.business_lebel_triangle);
        LinearLayout report_lebel_layout = (LinearLayout)findViewById(R.id.business_lebel_layout);
        ChildGridView report_lebel_grid = (ChildGridView)findViewById(R.id.business_lebel_grid);
        ImageView report_lebel_arrowImg = (ImageView)findViewById(R.id.business_lebel_arrowImg);
        myScroll = (MyScrollView) findViewById(R.id.myScroll);

        // A single listener object serves clicks, text changes, label selection, grid scrolling,
        // dialog cancel and date picks, and tells clicks apart by view id.
        MyListener listener = new MyListener();
        findViewById(R.id.back_image).setOnClickListener(listener);
        submit_text.setOnClickListener(listener);
        date_text.setOnClickListener(listener);
        findViewById(R.id.business_type_layout).setOnClickListener(listener);
        business_belong_layout.setOnClickListener(listener);
        report_lebel_grid.setOnChildScrollListener(listener);
        name_edit.addTextChangedListener(listener);
        money_edit.addTextChangedListener(listener);
        notice_edit.addTextChangedListener(listener);

        // The listener passed here receives the dialog's cancel button through
        // MyListener.onCancel.
        mProgressDialog = new ProgressDialog(this, listener);
        mLogic = new CreateBusinessLogic(this);
        mLogic.initData();

        lebelPopup = new LebelPopup(this, listener, report_lebel_triangle, report_lebel_layout, report_lebel_grid, report_lebel_arrowImg, mLogic.getLebelManager());
        mDatePickerMenu = new DatePickerMenu(this, listener);

        // Shows the first sale_chance_level label, which matches the default sell step 1 that
        // initData sets (label position 0 maps to step 1).
        type_text.setText(mLogic.getLebelManager().getLebelStr(0));
    }

    protected void onShowBelong(String name){
        business_belong_text.setText(name);
    }

    /**
     * With true, the customer row shows a right arrow and can be tapped to pick a customer. With
     * false, used when the screen was opened with a customer_id, the arrow is cleared and the row
     * ignores taps. Both branches pass the same flag to setClickable.
     */
    protected void onShowClickBelong(boolean isClick){
        if(isClick){
            business_belong_text.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.right_arrow,0);
            business_belong_layout.setClickable(isClick);
        }else{
            business_belong_text.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            business_belong_layout.setClickable(isClick);
        }
    }

    protected void onShowDate(String date){
        date_text.setText(date);
    }

    /**
     * Shown by onSave while the create request is pending, and dismissed in
     * onRevCreateCustomerBusiness or by the user's cancel.
     */
    protected void onShowProgressDialog() {
        mProgressDialog.showDialog("", R.string.audir_processing_prompt);
    }

    protected void onCancelProgressDialog() {
        mProgressDialog.cancelDialog();
    }

    protected boolean isShowing(){
        return mProgressDialog.isShowing();
    }

    private class MyListener implements View.OnClickListener, LebelPopup.LebelSelecteListener,
            ChildGridView.OnChildScrollListener, TextWatcher, ProgressDialog.CancelListener, DatePickerMenu.OnDateTimeListener {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden on every handled click before dispatching, with name_edit
            // used as the view for the hide call.
            AndroidSystem.getIntent().onHideInputKeyboard(CreateBusinessActivity.this,name_edit);
            switch (v.getId()){
                case R.id.back_image:
                    finish();
                    break;
                case R.id.submit_text:
                    mLogic.onSave();
                    break;
                case R.id.business_belong_layout:
                    mLogic.onSetBelong();
                    break;
                case R.id.business_date_text:
                    // The "time" tag comes back in onDate, which does not use it.
                    mDatePickerMenu.onShowMenu("time");
                    break;
                case R.id.business_type_layout:
                    lebelPopup.onShow(false);
                    break;
            }
        }

        @Override
        public void onLebelSelected(int position, String lebel, boolean isLast) {
            type_text.setText(lebel);
            mLogic.onSetSell_step(position);
        }

        /**
         * The outer scroll view's isTouchEvent flag is set true only while the label grid reports
         * scrolling and more than 9 labels exist. With 9 or fewer labels it stays false even
         * during a scroll.
         */
        @Override
        public void onScroll(boolean isScroll) {
            if(isScroll && mLogic.getLebelManager().getLebelSize() > 9){
                myScroll.isTouchEvent = true;
            }else{
                myScroll.isTouchEvent = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * The same watcher is attached to all three edit fields, so focus decides which field is
         * being edited. A change in a field without focus is not forwarded. When the logic resets
         * the focused field with setText, this method runs again with the new text.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            if(name_edit.hasFocus()){
                mLogic.onInputName(str,name_edit);
            }else if(money_edit.hasFocus()){
                mLogic.onInputMoney(str,money_edit);
            }else if(notice_edit.hasFocus()){
                mLogic.onInputNotice(str,notice_edit);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        // 取消请求数据等待对话框点击按钮响应
        @Override
        public void onCancel(String tag) {
            mProgressDialog.cancelDialog();
        }

        /**
         * The picker's Year, Month and Day go straight to CreateBusinessLogic.onDate, which feeds
         * them to Calendar.set, and the menu is closed afterwards.
         */
        @Override
        public void onDate(String tag, int Year, int Month, int Day) {
            mLogic.onDate(Year, Month, Day);
            mDatePickerMenu.dismissMenu();
        }
    }
}
