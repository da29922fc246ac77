/*
 * Lets the user pick a department leader from its staff and save the choice. init finds the views,
 * then builds SelectedLeaderLogic, which reads the department id from the intent. That constructor
 * calls onShowClickable, so create_group_text must be assigned first. The adapter comes next
 * because it reads the logic, and the broadcast receiver is registered last and released in
 * onDestroy. The logic then drives the screen through the protected callbacks for clickability,
 * list refresh and the progress dialog.
 */
package com.quadalix.cn.teammanager;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;

public class SelectedLeaderActivity extends MyActivity {

    /**
     * Intent extra key for the department id; the logic falls back to 0 when it is absent.
     */
    public static final String DEPARTID_STRING = "departId";

    private TextView select_title_text;
    private TextView create_group_text;
    private ListView listView;
    private SelectedLeaderAdapter adapter;

    private SelectedLeaderLogic mLogic;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader);
        init();
    }

    @Override
    protected void onDestroy() {

        // Pairs with onRegisterReceiver in init, so replies stop reaching a finished screen.
        mLogic.onUnRegisterReceiver();
        super.onDestroy();
    }

    private void init() {

        listView = (ListView) findViewById(R.id.depart_data_list);

        SelectedLeaderListener listener = new SelectedLeaderListener();

        select_title_text = (TextView) findViewById(R.id.select_title_text);
        select_title_text.setText(R.string.team_depart_leader_text);
        create_group_text = (TextView) findViewById(R.id.create_group_text);
        // The header's right-hand text is relabelled as the save button.
        create_group_text.setText(R.string.save_text);

        findViewById(R.id.back_image).setOnClickListener(listener);
        create_group_text.setOnClickListener(listener);
        listView.setOnItemClickListener(listener);

        // Must follow the create_group_text lookup, since this constructor calls onShowClickable.
        mLogic = new SelectedLeaderLogic(this);
        adapter = new SelectedLeaderAdapter(this, mLogic, listView);
        listView.setAdapter(adapter);

        mProgressDialog = new ProgressDialog(this, listener);

        mLogic.onRegisterReceiver();

    }

    /**
     * The logic passes false when the department has no staff, which greys out the save button and
     * makes it unclickable.
     */
    protected void onShowClickable(boolean isClickable) {

        if (isClickable) {
            create_group_text.setTextColor(getResources().getColor(R.color.white));
        } else {
            create_group_text.setTextColor(getResources().getColor(R.color.text_686868));
        }

        create_group_text.setClickable(isClickable);
    }

    protected void onNotifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    protected void onShowProgressDialog() {
        // Shown with an empty title while an update request is pending.
        mProgressDialog.showDialog("", R.string.audir_processing_prompt);
    }

    protected void onCancelProgressDialog() {
        mProgressDialog.cancelDialog();
    }

    protected boolean isShowing() {
        return mProgressDialog.isShowing();
    }

    class SelectedLeaderListener implements View.OnClickListener, AdapterView.OnItemClickListener,
            ProgressDialog.CancelListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.back_image:
                    finish();
                    break;
                case R.id.create_group_text:
                    // The logic either sends an update request or, when the leader is unchanged,
                    // finishes at once.
                    mLogic.onSeve();
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mLogic.onItemClick(position);
        }

        /**
         * Only closes the dialog; the receiver stays registered, so a late reply is still handled
         * by the logic.
         */
        @Override
        public void onCancel(String tag) {
            mProgressDialog.cancelDialog();
        }
    }

}
