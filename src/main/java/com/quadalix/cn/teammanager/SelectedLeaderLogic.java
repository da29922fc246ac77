/*
 * Holds the state of the leader picker: the department id from the intent, its DepartItem from
 * application data, and StaffId, the candidate leader, which starts as the current leader. Row
 * taps change StaffId and refresh the list. onSeve sends an update over TCP only when the
 * candidate differs from the stored leader. The reply comes back through SelectedLeaderReceiver
 * into onRevUpdateDepartment, which updates memory and the database, broadcasts, and closes the
 * screen. Organization replies reset the candidate to the stored leader.
 */
package com.quadalix.cn.teammanager;

import android.content.Intent;
import android.content.IntentFilter;

import com.quadalix.R;
import com.quadalix.cn.depart.DepartItem;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

class SelectedLeaderLogic {

    /**
     * 0 means nothing is selected, and onSeve then does nothing.
     */
    private int StaffId;
    private final int departId;
    private TeamApplication mApplication;
    private SelectedLeaderActivity mSelectedLeader;
    private DepartItem mItem;

    private TeamJsonManager mJsonManager;
    private SelectedLeaderReceiver mReceiver;

    private TeamToast mToast;

    protected SelectedLeaderLogic(SelectedLeaderActivity mSelectedLeader) {

        this.mSelectedLeader = mSelectedLeader;
        // Defaults to 0 when the extra is missing; the DepartItem looked up with it is used
        // without a null check.
        departId = mSelectedLeader.getIntent().getIntExtra(SelectedLeaderActivity.DEPARTID_STRING, 0);
        mJsonManager = new TeamJsonManager(mSelectedLeader);
        mApplication = (TeamApplication) mSelectedLeader.getApplication();

        mToast = TeamToast.getToast(mSelectedLeader);
        mItem = mApplication.getDepartData().getDepartMap(departId);
        StaffId = mItem.getStaffId();
        // Runs during construction, so the activity's save button must already exist.
        mSelectedLeader.onShowClickable(mItem.getStaffListSize() != 0);
    }

    protected void onRegisterReceiver() {

        mReceiver = new SelectedLeaderReceiver(this);
        IntentFilter filter = new IntentFilter();
        // Must match the action that SelectedLeaderReceiver checks.
        filter.addAction("org.talbenor.data.JsonClient.Action");
        mSelectedLeader.registerReceiver(mReceiver, filter);
    }

    protected void onUnRegisterReceiver() {
        mSelectedLeader.unregisterReceiver(mReceiver);
    }

    protected DepartItem getDepartItem() {
        return mItem;
    }

    protected int getStaffId() {
        return StaffId;
    }

    protected void onItemClick(int position) {

        // Any row replaces the candidate; nothing is saved until onSeve.
        StaffId = mItem.getStaffListItem(position);
        mSelectedLeader.onNotifyDataSetChanged();
    }

    protected void onSeve() {

        if (StaffId != 0) {

            if (mItem.getStaffId() != StaffId) {
                // The dialog stays open until a reply for this department arrives in
                // onRevUpdateDepartment or the user cancels it.
                mSelectedLeader.onShowProgressDialog();
                byte[] data = mJsonManager.getUpdateDepartment(mItem, StaffId);
                mApplication.getTcpManager().onAddSendData(true, data);
            } else {
                // An unchanged leader counts as saved without a network round trip.
                mToast.showToast(R.string.save_ok);
                mSelectedLeader.finish();
            }
        }

    }

    protected void onRevUpdateDepartment(String json) {

        int result = mJsonManager.getJsonResult(json);
        int dId = mJsonManager.getDepartId(json);

        // Replies for other departments are ignored, leaving the dialog open.
        if (departId == dId) {

            mSelectedLeader.onCancelProgressDialog();

            // Only result values below 20000 count as success.
            if (result < 20000) {

                mToast.showToast(R.string.save_ok);
                mItem.setStaffId(StaffId);
                mApplication.getDepartData().getStaffMap(StaffId).setIsleader(1);
                // Moves the new leader to the front: with the list [7, 3, 9] and 9 chosen, removal
                // gives [7, 3] and insertion gives [9, 7, 3].
                mItem.removeStaffList(StaffId);
                mItem.addStaffList(0, StaffId);

                // Persists the department, then reloads department data from the database so
                // memory matches what was stored.
                mApplication.getSQLiteHelper().updateDepart(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), mItem);
                mApplication.getSQLiteHelper().queryDepart(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), mApplication.getDepartData());

                // Tells other screens that department data changed.
                Intent intent = new Intent("org.talbenor.data.Create_Updata");
                mApplication.sendBroadcast(intent);
                mSelectedLeader.finish();
            } else {
                mToast.showToast(R.string.save_failed);
            }
        }

    }

    protected void onRevTeamOrganization(String json) {

        // Drops any unsaved row choice and reverts to the stored leader.
        StaffId = mItem.getStaffId();
        mSelectedLeader.onNotifyDataSetChanged();
    }

}
