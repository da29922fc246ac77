/*
 * Drives the screen for creating a finance application: it shows a type label, an amount, an
 * approver, a note and a picture grid, and keeps them as a draft. onCreate registers a broadcast
 * receiver, inflates the layout and wires views to a FinanceApplyCreateLogic, which owns the image
 * list shared with the picture uploader and adapter. A submit validates the fields, uploads
 * pictures, and in onPicUploadComplete sends the request through the logic; the reply comes back
 * in onSubmitApplyRet. Leaving through the back image or the back key saves the draft, and the
 * draft is restored when the screen opens.
 */
package com.quadalix.cn.apply.finance;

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

public class FinanceApplyCreateActivity extends MyActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
        ApplyPicUpload.ApplyPicInterface,ApplyItemDataReceiver.ApplyItemDataInterface,
        ChildGridView.OnChildScrollListener,LebelPopup.LebelSelecteListener {

    /**
     * Created and registered in onCreate for the JsonClient action and unregistered in onDestroy;
     * the two calls must stay paired.
     */
    private ApplyItemDataReceiver receiver;
    private TextView fee_type;
    private EditText moneyEdit,noteEdit;
    private TextView superiorTv;

    private LebelPopup lebelPopup;
    private MyScrollView myScroll;
    private LebelManager lebelManager;
    private ApplyPicUpload picUpload;
    private ApplyPicAdapter picAdapter;

    private FinanceApplyCreateLogic mLogic;

    /**
     * Staff id of the chosen approver, written only by showApplyApproval; 0 means none chosen, and
     * the draft then leaves out approve_id.
     */
    private int approval;
    private TeamToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new ApplyItemDataReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.talbenor.data.JsonClient.Action");
        registerReceiver(receiver, filter);
        View mainView = View.inflate(this, R.layout.activity_apply_fee, null);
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
        // Request code 100 is the approver picker started from onClick; a StaffId extra of 0 is
        // ignored, so the current approver stays. Every other result belongs to the picture
        // uploader.
        if(requestCode == 100 && resultCode == 101){
            if(data != null){
                int userId = data.getIntExtra("StaffId", 0);
                if(userId != 0){
                    showApplyApproval(userId);
                }
            }
        }else{
            picUpload.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is Android's back key; the draft is saved before the default handling closes
        // the screen.
        if(keyCode == 4){
            saveApplyCache();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init(View mainView){
        mToast = TeamToast.getToast(this);
        TextView apply_title = (TextView) findViewById(R.id.apply_title);
        apply_title.setText(R.string.apply_finance);
        TextView type_lebel = (TextView) findViewById(R.id.fee_type_lebel);
        type_lebel.setText(R.string.finance_type);
        fee_type = (TextView) findViewById(R.id.fee_type);
        fee_type.setHint(R.string.selecte_no_tips);
        TextView money_lebel = (TextView) findViewById(R.id.fee_money_lebel);
        money_lebel.setText(R.string.finance_money);
        moneyEdit = (EditText) findViewById(R.id.fee_money_edit);
        superiorTv = (TextView) findViewById(R.id.apply_approval_superior);
        noteEdit = (EditText) findViewById(R.id.fee_notice_edit);
        noteEdit.setHint(R.string.finance_notice);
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
        moneyEdit.addTextChangedListener(new MyTextWatcher(true));
        noteEdit.addTextChangedListener(new MyTextWatcher(false));
        picGrid.setOnItemClickListener(this);
        report_lebel_grid.setOnChildScrollListener(this);
        // The logic must exist before picUpload and picAdapter, because both receive its image
        // list and operate on that same list.
        mLogic = new FinanceApplyCreateLogic(this);
        picUpload = new ApplyPicUpload(this, mainView, mLogic.getImageUrls(), this);
        picAdapter = new ApplyPicAdapter(this, mLogic.getImageUrls(), 3, picGrid, 4);
        picGrid.setAdapter(picAdapter);
        lebelManager = new LebelManager();
        initLebelData();
        lebelPopup = new LebelPopup(this, this,
                report_lebel_triangle, report_lebel_layout,
                report_lebel_grid, report_lebel_arrowImg, lebelManager);
        // Runs last because restoring the draft calls the show methods and onUpdatePicShowUI,
        // which need the views and picAdapter set above.
        mLogic.parserApplyCache();
    }

    private void initLebelData(){
        lebelManager.clearLebelData();
        String[] lebels = getResources().getStringArray(R.array.fee_lebel);
        for (int i = 0; i < lebels.length; i++) {
            lebelManager.addLebel(lebels[i]);
        }
    }

    protected void showApplyType(String type) {
        fee_type.setText(type);
    }

    protected void showApplyNote(String note) {
        noteEdit.setText(note);
    }

    protected void showApplyMoney(String money){
        moneyEdit.setText(money);
        // Moves the cursor to the end of the restored amount so further typing appends.
        moneyEdit.setSelection(money.length());
    }

    protected int getApprovalId(){
        return approval;
    }

    protected int getCloserId(){
        // The closer id comes from the shared ApplyModel for model 300, the same model number the
        // logic uses when it sends and stores the application.
        return ApplyModel.getIntence().getCloserId(300);
    }

    protected String getApplyType(){
        return fee_type.getText().toString().trim();
    }

    protected String getApplyMoney(){
        return moneyEdit.getText().toString().trim();
    }

    protected String getApplyContent(){
        return noteEdit.getText().toString().trim();
    }

    protected void showApplyApproval(int userId){
        // A positive id looks up the staff name in the department data. A blank name shows the id
        // instead, so id 12 with an empty name displays "12". Any other id is stored as given and
        // the label is cleared.
        if(userId > 0){
            approval = userId;
            TeamApplication ta = (TeamApplication) this.getApplication();
            StaffItem si = ta.getDepartData().getStaffMap(userId);
            String name = si.getUserName();
            if (TextUtils.isEmpty(name.trim())) {
                name = "" + userId;
            }
            superiorTv.setText(name);
        }else{
            approval = userId;
            superiorTv.setText("");
        }
    }

    private void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
    }

    private void saveApplyCache(){
        mLogic.saveApplyCache(getApplyType(), getApplyMoney(), approval, getApplyContent());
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
                // Validation reads the approver label text, not the approval id, so a cleared
                // label blocks submission even if an id was stored.
                if(mLogic.judgeApplyInfo(fee_type.getText().toString().trim(),
                        moneyEdit.getText().toString().trim(),
                        superiorTv.getText().toString().trim(),
                        noteEdit.getText().toString().trim())){
                    // Sending is deferred: the uploader calls back onPicUploadComplete when it
                    // finishes, and that callback submits the fields.
                    picUpload.startUploadPic();
                }
                break;
            case R.id.apply_approval_superior:
                hideKeyBoard();
                Intent intent = new Intent(this, ApplySelectUserActivity.class);
                intent.putExtra("StaffId", approval);
                // The current approver id is passed along, and the picked one comes back in
                // onActivityResult under request code 100.
                startActivityForResult(intent, 100);
                break;
            case R.id.fee_type_layout:
                hideKeyBoard();
                lebelPopup.onShow(false);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        picUpload.onClickPicItem(position);
    }

    @Override
    public void onPicUploadComplete() {
        // The fields are read again at this moment, so edits made while the pictures were
        // uploading are what gets sent.
        mLogic.submitApply(fee_type.getText().toString().trim(),
                moneyEdit.getText().toString().trim(),
                superiorTv.getText().toString().trim(),
                noteEdit.getText().toString().trim());
    }

    @Override
    public void onUpdatePicShowUI() {
        picAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubmitApplyRet(String json) {
        picUpload.cancelDialog();
        // The upload dialog is closed before the result is handled, because a successful
        // submitResult finishes this activity.
        mLogic.submitResult(json);
    }

    @Override
    public void onLebelSelected(int position, String lebel, boolean isLast) {
        fee_type.setText(lebel);
    }

    @Override
    public void onScroll(boolean isScroll) {
        // The outer scroll's isTouchEvent flag can only be true when there are more than 9 labels;
        // with 9 or fewer it is always false.
        myScroll.isTouchEvent = isScroll && (lebelManager.getLebelSize() > 9);
    }

    @Override
    public void onGetApplyDetail(int ret) {}

    @Override
    public void onRecvApplyReply() {}

    @Override
    public void onGetTeamEmployeeList() {
        mLogic.onGetTeamEmployeeList();
    }

    @Override
    public void onGetApplyModelList() {}


    private class MyTextWatcher implements TextWatcher{
        /**
         * Equals 99,999,999.99, the largest amount accepted.
         */
        private final double maxMoney = 9.999999999E07;
        private final int maxLen = 200;
        /**
         * The last amount accepted, used to roll back an entry that goes over maxMoney.
         */
        private String Money = "";
        private boolean isMoney;

        private MyTextWatcher(boolean isMoney){
            super();
            this.isMoney = isMoney;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each setText in the checks below fires this watcher again, so corrected text is
            // checked a second time and left alone.
            String str = s.toString();
            if(isMoney){
                judgeMoneyInput(str);
            }else{
                judgeNoticeInput(str);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        private void judgeMoneyInput(String str){
            if (str.length() > 0) {
                // A leading point is replaced with "0.", discarding the rest: ".5" becomes "0.".
                if (str.indexOf(".") == 0) {
                    moneyEdit.setText("0.");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                } else if (str.indexOf("0") == 0 && str.indexOf("0.") != 0 && str.length() > 1) {
                    moneyEdit.setText(str.substring(1, str.length()));
                    moneyEdit.setSelection(moneyEdit.getText().length());
                } else {
                    int pointIdx = str.indexOf(".");
                    int maxPoint = 2;
                    // Cuts the text to two decimals: "12.345" has its point at 2, and 2+1+2=5 is
                    // less than 6, so it becomes "12.34".
                    if (pointIdx != -1 && pointIdx + 1 + maxPoint < str.length()) {
                        String s = str.substring(0, pointIdx + 1 + maxPoint);
                        moneyEdit.setText(s);
                        moneyEdit.setSelection(s.length());
                        mToast.showToast(R.string.fee_input_point_limit);
                    } else {
                        try {
                            // An amount over the limit is replaced by Money, the previous accepted
                            // value, which starts out empty.
                            if (Double.valueOf(str) > maxMoney) {
                                moneyEdit.setText(Money);
                                moneyEdit.setSelection(moneyEdit.getText().length());
                                mToast.showToast(R.string.fee_input_max);
                            } else {
                                Money = str;
                            }
                        } catch (NumberFormatException e) {
                            moneyEdit.setText("");
                            mToast.showToast(R.string.fee_input_error);
                        }
                    }
                }
            }
        }

        private void judgeNoticeInput(String str){
            // A note longer than 200 characters is cut to its first 200, and a tip is shown.
            if(str.length() > maxLen){
                String s = str.substring(0, maxLen);
                noteEdit.setText(s);
                noteEdit.setSelection(s.length());
                mToast.showToast( R.string.input_limit_tips);
            }
        }

    }
}
