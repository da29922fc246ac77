/*
 * Screen for filling in a business-trip application: start and end time, number of days, approver,
 * a note and pictures. User input goes into the view fields and the second-based times startTime
 * and endTime, while BusinessTripApplyCreateLogic checks, caches and submits them and restores a
 * saved draft when the screen opens. Submitting runs in steps: judgeApplyInfo must pass, then
 * ApplyPicUpload uploads the pictures, then onPicUploadComplete calls submitApply, and the reply
 * comes back through the ApplyItemDataReceiver as onSubmitApplyRet. The receiver is registered in
 * onCreate and unregistered in onDestroy, so callbacks only arrive while the activity exists.
 */
package com.quadalix.cn.apply.businesstrip;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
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

public class BusinessTripApplyCreateActivity extends MyActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ApplyPicUpload.ApplyPicInterface,
        DateTimePickerMenu.OnDateTimeListener, ApplyItemDataReceiver.ApplyItemDataInterface {

    private BusinessTripApplyCreateLogic mLogic;

    private TextView apply_start_time,
            apply_end_time, approvalTv;
    private TextView time_unit;
    private EditText dayEdit, noteEdit;

    private DateTimePickerMenu dateMenu;
    private ApplyPicUpload picUpload;
    private TeamToast toast;

    private ApplyItemDataReceiver receiver;

    private ApplyPicAdapter picAdapter;

    /**
     * Times are kept in seconds and 0 means not chosen yet; they are multiplied by 1000 only to
     * format them.
     */
    private long startTime = 0, endTime = 0;
    /**
     * spaceHasInput and spaceNoInput are right paddings for dayEdit: spaceHasInput becomes 5dp in
     * pixels in init and is used while the day unit label shows, and spaceNoInput stays 0 for an
     * empty field.
     */
    private int approval, spaceHasInput, spaceNoInput = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created and registered before the layout is inflated; on API 33 and later
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        receiver = new ApplyItemDataReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.talbenor.data.JsonClient.Action");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        View mainView = View.inflate(this, R.layout.activity_apply_work, null);
        setContentView(mainView);
        init(mainView);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the approver picker started from onClick; only result code 101 with a
        // nonzero StaffId sets the approver, and every other result, including request 100 with
        // another code, goes to picUpload.
        if (requestCode == 100 && resultCode == 101) {
            if (data != null) {
                int mark_id = data.getIntExtra("StaffId", 0);
                if (mark_id != 0) {
                    showApplyApproval(mark_id);
                }
            }
        } else {
            picUpload.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves the draft first and then lets the default handling close the screen.
            saveApplyCache();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init(View mainView) {
        ((TextView) findViewById(R.id.apply_title))
                .setText(R.string.apply_businesstrip);
        ((TextView) findViewById(R.id.time_lebel)).setText(R.string.apply_business_day);
        dayEdit = (EditText) findViewById(R.id.time_day_edit);
        time_unit = (TextView) findViewById(R.id.time_unit);
        apply_start_time = (TextView) findViewById(R.id.apply_start_time);
        apply_end_time = (TextView) findViewById(R.id.apply_end_time);
        approvalTv = (TextView) findViewById(R.id.apply_approval_superior);
        noteEdit = (EditText) findViewById(R.id.work_notice_edit);
        noteEdit.setHint(R.string.businesstrip_notice);
        MyGridView picGrid = (MyGridView) findViewById(R.id.pic_data_grid);
        PictureLogic pictureLogic = new PictureLogic();
        spaceHasInput = pictureLogic.dip2px(this, 5);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);
        apply_start_time.setOnClickListener(this);
        apply_end_time.setOnClickListener(this);
        approvalTv.setOnClickListener(this);
        noteEdit.addTextChangedListener(new MyTextWatcher(false));
        dayEdit.addTextChangedListener(new MyTextWatcher(true));
        picGrid.setOnItemClickListener(this);
        toast = TeamToast.getToast(this);
        mLogic = new BusinessTripApplyCreateLogic(this);
        // picUpload and picAdapter are both built from mLogic.getImageUrls(), and
        // onUpdatePicShowUI refreshes the grid when picUpload reports a change.
        picUpload = new ApplyPicUpload(this, mainView, mLogic.getImageUrls(), this);
        picAdapter = new ApplyPicAdapter(this, mLogic.getImageUrls(), 3, picGrid, 4);
        picGrid.setAdapter(picAdapter);
        dateMenu = new DateTimePickerMenu(this, this);
        // Restoring the draft is the last step, after every view and helper above has been
        // assigned.
        mLogic.parserApplyCache();
    }

    protected int getApprovalId() {
        return approval;
    }

    /**
     * Asks the ApplyModel singleton for the closer id stored under key 400.
     */
    protected int getCloserId() {
        ApplyModel am = ApplyModel.getIntence();
        return am.getCloserId(400);
    }

    // 显示出差天数
    protected void showDayTime(String dayStr) {
        dayEdit.setText("" + dayStr);
    }

    protected void showStartTime(long startTime) {
        this.startTime = startTime;
        // The value arrives in seconds, so 3600 becomes 3,600,000 ms before formatting.
        apply_start_time.setText(ApplyLogic.getApplyDate(startTime * 1000));
    }

    protected void showEndTime(long endTime) {
        this.endTime = endTime;
        apply_end_time.setText(ApplyLogic.getApplyDate(endTime * 1000));
    }

    /**
     * A value of 0 or less clears both the id and the label. A positive id is shown by its staff
     * name, or by the number itself when the name is blank; for example, id 57 with name "  "
     * shows "57".
     */
    protected void showApplyApproval(int approval) {
        if (approval > 0) {
            this.approval = approval;
            TeamApplication ta = (TeamApplication) getApplication();
            StaffItem si = ta.getDepartData().getStaffMap(approval);
            String name = si.getUserName();
            if(TextUtils.isEmpty(name.trim())){
                name = "" + approval;
            }
            approvalTv.setText(name);
        } else {
            this.approval = 0;
            approvalTv.setText("");
        }

    }

    protected void showApplyNote(String note) {
        noteEdit.setText(note);
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteEdit.getWindowToken(), 0);
    }

    /**
     * Stores the raw times and approver id together with the trimmed note and day text, so an
     * unfinished form can be restored by parserApplyCache.
     */
    private void saveApplyCache() {
        mLogic.saveApplyCache(startTime, endTime, approval, noteEdit.getText().toString().trim(), dayEdit.getText().toString().trim());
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
                // The check is given the approver label text, not the id. Only a passing check
                // starts the picture upload; the application itself is sent later from
                // onPicUploadComplete.
                if (mLogic.judgeApplyInfo(startTime, endTime, approvalTv.getText().toString().trim(), noteEdit.getText().toString().trim(), dayEdit.getText().toString().trim())) {
                    picUpload.startUploadPic();
                }
                break;
            case R.id.apply_approval_superior:
                hideKeyBoard();
                Intent intent = new Intent(this, ApplySelectUserActivity.class);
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
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        picUpload.onClickPicItem(position);
    }

    @Override
    public void onPicUploadComplete() {
        mLogic.submitApply(startTime, endTime, approvalTv.getText().toString().trim(), noteEdit.getText().toString().trim(), dayEdit.getText().toString().trim());
    }

    @Override
    public void onUpdatePicShowUI() {
        picAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDateTime(String tag, long time) {
        // Picked times come in milliseconds and are cut to whole seconds. A start time is shown at
        // once, an end time only after the check below. Whenever an end time exists it must be
        // strictly later than the start, or it is cleared with a toast; for example, start 5000 s
        // and end 5000 s clears the end. Picking a new start after the current end clears the end
        // as well.
        if (tag.equals("start_time")) {
            startTime = (int) (time / 1000);
            apply_start_time.setText(ApplyLogic.getApplyDate(time));
        } else if (tag.equals("end_time")) {
            endTime = (int) (time / 1000);
        }
        if (endTime != 0) {
            if (endTime <= startTime) {
                toast.showToast(R.string.apply_time_select_limit);
                endTime = 0;
                apply_end_time.setText("");
            } else {
                apply_end_time.setText(ApplyLogic.getApplyDate(endTime * 1000));
            }
        }
    }

    /**
     * One class serves both fields: with isDayTime it checks the day count, otherwise it caps the
     * note length.
     */
    private class MyTextWatcher implements TextWatcher {
        /**
         * Last day text that passed every check, written back when a value goes over dayMax; it is
         * null until the first valid entry.
         */
        private String dayStr;
        private final int maxLen = 200;
        private final double dayMax = 999.9;
        private boolean isDayTime;

        private MyTextWatcher(boolean isDayTime) {
            this.isDayTime = isDayTime;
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
            String str = s.toString();
            if (isDayTime) {
                // Calling setText here runs this watcher again on the new text, so each correction
                // is checked once more. For a non-empty day text the padding is set and the unit
                // label shown before the checks below.
                if (!TextUtils.isEmpty(str.trim())) {
                    dayEdit.setPadding(0, 0, spaceHasInput, 0);
                    time_unit.setText(R.string.apply_unit_day);
                    String first = String.valueOf(str.charAt(0));
                    // A leading "." becomes "0.", so typing ".5" goes on as "0." and the cursor
                    // moves to the end.
                    if (first.equals(".")) {
                        dayEdit.setText("0.");
                        dayEdit.setSelection(dayEdit.getText().length());
                    } else {
                        // -1 marks a failed parse, so text that cannot be parsed, and also the
                        // value -1 itself, clears the field with a toast.
                        double day = -1;
                        try {
                            day = Double.valueOf(str);
                        } catch (Exception e) {
                        }
                        if (day == -1) {
                            dayEdit.setText("");
                            dayEdit.setPadding(0, 0, spaceNoInput, 0);
                            time_unit.setText("");
                            toast.showToast(R.string.apply_business_day_limit_tips2);
                        } else if (first.equals("0") && day > 1) {
                            str = str.substring(1, str.length());
                            dayEdit.setText(str);
                            dayEdit.setSelection(dayEdit.getText().length());
                        } else {
                            // Allows at most one digit after the point: "2.35" is cut to "2.3"
                            // with a toast.
                            int idx = str.indexOf(".");
                            if (idx != -1 && str.length() > (idx + 2)) {
                                str = str.substring(0, idx + 2);
                                dayEdit.setText(str);
                                dayEdit.setSelection(dayEdit.getText().length());
                                toast.showToast(R.string.apply_holiday_day_limit_tips3);
                            } else {
                                // Values above 999.9 fall back to the last accepted text, so
                                // typing "1000" after "100" brings back "100".
                                if (day > dayMax) {
                                    dayEdit.setText(dayStr);
                                    dayEdit.setSelection(dayEdit.getText().length());
                                    toast.showToast(R.string.apply_business_day_limit_tips);
                                } else {
                                    dayStr = str;
                                }
                            }

                        }
                    }
                } else {
                    dayEdit.setPadding(0, 0, spaceNoInput, 0);
                    time_unit.setText("");
                }
            } else {
                // The note is limited to 200 characters; longer text is cut, the cursor is put at
                // its end and a toast is shown.
                if (str.length() > maxLen) {
                    str = str.substring(0, maxLen);
                    noteEdit.setText(str);
                    noteEdit.setSelection(str.length());
                    toast.showToast(R.string.input_limit_tips);
                }
            }
        }
    }


    /**
     * Closes the upload progress dialog before the logic handles the server result.
     */
    @Override
    public void onSubmitApplyRet(String result) {
        picUpload.cancelDialog();
        mLogic.submitResult(result);
    }

    @Override
    public void onGetApplyDetail(int ret) {
    }

    @Override
    public void onRecvApplyReply() {
    }

    /**
     * Passes the employee-list update on to the logic layer.
     */
    @Override
    public void onGetTeamEmployeeList() {
        mLogic.onGetTeamEmployeeList();
    }

    @Override
    public void onGetApplyModelList() {
    }

}
