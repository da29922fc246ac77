/*
 * Drives a picker for choosing one staff member as a customer's leader from the staff of the
 * user's own department subtree, by browsing the department tree or by searching. TreeData holds
 * the shared state: the pickable (optional) ids, the selection, the breadcrumb (up list) and the
 * rows of the department named by Did. The constructor fills the pickable set and preselects a
 * passed user or the current leader. Clicks and searches change TreeData and call back into
 * LeaderUserActivity to redraw. In create mode a pick is returned at once; in edit mode
 * onClickCreate sends an update over TCP, and the reply returns through LeaderUserReceiver.
 */
package com.quadalix.cn.customer.info;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class LeaderUserLogic {

    private LeaderUserActivity mCreateTaskUser;
    private LeaderUserReceiver mReceiver;

    private TreeData mTreeData;
    private TeamApplication mApplication;
    private CustomerJsonManager mJsonManager;
    private TeamToast mToast;

    private ArrayList<Integer> mSearchList;
    /**
     * Id of the department whose rows are listed; it starts at the user's own department and moves
     * on drill-down, on a breadcrumb jump, or when the organization is reloaded.
     */
    private int Did;
    /**
     * True when opened with createFlag, in which case a pick is returned as the result immediately
     * instead of being saved through onClickCreate.
     */
    private boolean isCreate;
    /**
     * Zero in create mode; otherwise the Customer_id extra, used for the update request and the
     * follow-up progress query.
     */
    private final int Customer_id;
    /**
     * Leader id when the screen opened (left 0 in create mode); onClickCreate compares against it
     * to skip a request when the choice is unchanged.
     */
    private int tempLeaderId;
    /**
     * Customer record from the application cache, loaded only in edit mode; it is changed in place
     * and persisted when the server accepts the update.
     */
    private CustomerItem mItem;

    public LeaderUserLogic(LeaderUserActivity mCreateGroup) {
        this.mCreateTaskUser = mCreateGroup;

        mTreeData = new TreeData();
        mApplication = (TeamApplication) mCreateGroup.getApplication();
        mJsonManager = new CustomerJsonManager(mApplication);
        mToast = TeamToast.getToast(mCreateGroup);

        mSearchList = new ArrayList<Integer>();

        Did = mApplication.getUserInfo().getDepartment_id();

        // Every staff id in the user's department subtree becomes pickable; search, row building
        // and subtree selection only consider ids in this list.
        onAddOptional(Did);
        isCreate = mCreateGroup.getIntent().getBooleanExtra("createFlag", false);
        if(isCreate) {
            mCreateTaskUser.onHideSaveBtn();
            Customer_id = 0;
            int userID = mCreateGroup.getIntent().getIntExtra("user_id", 0);
            // An id of 0 means no user was passed, so nothing is preselected.
            if (userID != 0) {
                mTreeData.addSelectList(userID);
            }
        }else {
            Customer_id = mCreateGroup.getIntent().getIntExtra("Customer_id", 0);
            mItem = mApplication.getCustomerData().getCustomerMap(Customer_id);
            tempLeaderId = mItem.getLeader_id();
            // Preselect the current leader so the list marks who is responsible now.
            mTreeData.addSelectList(mItem.getLeader_id());
        }
    }

    /**
     * Shows the rows of Did, then clears and rebuilds the breadcrumb before asking the activity to
     * redraw it.
     */
    protected void initData() {
        DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
        onAddTreeId(mItem);
        mTreeData.clearUpList();
        addDepartId(Did);
        mCreateTaskUser.onChangedGroupView();
    }

    /**
     * Walks parent links up from DepartUpId, inserting each id at index 0 so the list ends up
     * root-first with the starting department last; recursion stops at an id of 0. Example: chain
     * 7 → 3 → 1 → 0 gives [1, 3, 7].
     */
    private void addDepartId(int DepartUpId) {
        if (DepartUpId != 0) {
            DepartItem item = mApplication.getDepartData().getDepartMap(DepartUpId);
            mTreeData.addUpList(0, DepartUpId);
            addDepartId(item.getDepartUpId());
        }
    }

    /**
     * Depth-first walk that adds the staff of departId and of every descendant department to the
     * optional list.
     */
    private void onAddOptional(int departId) {
        DepartItem mItem = mApplication.getDepartData().getDepartMap(departId);
        int i = 0, StaffId = 0;
        for (i = 0; i < mItem.getStaffListSize(); i++) {
            StaffId = mItem.getStaffListItem(i);
            mTreeData.addOptionalList(StaffId);
        }
        for (i = 0; i < mItem.getDepartListSize(); i++) {
            onAddOptional(mItem.getDepartListItem(i));
        }
    }

    protected void onRegisterReceiver() {
        mReceiver = new LeaderUserReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.talbenor.data.JsonClient.Action");
        // The three-argument overload with RECEIVER_NOT_EXPORTED exists only from API 33 and keeps
        // other apps from delivering to this receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mCreateTaskUser.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mCreateTaskUser.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Must follow onRegisterReceiver; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    protected void onUnRegisterReceiver() {
        mCreateTaskUser.unregisterReceiver(mReceiver);
    }

    protected ArrayList<Integer> getSearchList() {
        return mSearchList;
    }

    protected boolean isStaffSelect(int StaffId) {
        return mTreeData.containsSelectList(StaffId);
    }

    /**
     * A staff row replaces the selection with that one id, so only a single leader is chosen, and
     * clicking the already selected staff keeps it. A department row drills down: its id is
     * appended to the breadcrumb and becomes Did, and its rows replace the list.
     */
    protected void onItemClick(int position) {
        TreeItem mTreeItem = mTreeData.getTreeIdListItem(position);
        if (!mTreeItem.isDepart()) {
            if (!isStaffSelect(mTreeItem.getId())) {
                mTreeData.clearSelectList();
                mTreeData.addSelectList(mTreeItem.getId());
            }
            mCreateTaskUser.onNotifyDataSetChanged();
            mCreateTaskUser.onNotifySearchDataSetChanged();
            // In create mode the pick is final: the id goes back to the caller under result code
            // 10011 and the screen closes without a save step.
            if(isCreate){
                Intent data = new Intent();
                data.putExtra("user_id", mTreeItem.getId());
                mCreateTaskUser.setResult(10011, data);
                mCreateTaskUser.finish();
            }

        } else {
            Did = mTreeItem.getId();
            mTreeData.addUpList(Did);
            mCreateTaskUser.onChangedGroupView();
            DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
            onAddTreeId(mItem);
            mCreateTaskUser.onSetFirstSelection();
        }
    }

    /**
     * Applies the same single-select rule as a staff row click, taking the id from the current
     * search results; the tree rows are rebuilt so department marks reflect the new choice.
     */
    protected void onSearchItemClick(int position) {
        int UserId = mSearchList.get(position);
        if (!isStaffSelect(UserId)) {
            mTreeData.clearSelectList();
            mTreeData.addSelectList(UserId);
        }
        DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
        onAddTreeId(mItem);

        if(isCreate){
            mCreateTaskUser.hideSoftInput();
            Intent data = new Intent();
            data.putExtra("user_id", UserId);
            mCreateTaskUser.setResult(10011, data);
            mCreateTaskUser.finish();
        }
    }

    protected TreeData getTreeData() {
        return mTreeData;
    }

    /**
     * Edit-mode save. The fresh CustomerItem carries only the id and the new leader, and a request
     * is sent only when the leader differs from tempLeaderId; an unchanged leader just reports
     * success and closes. With nothing selected nothing happens. The server reply arrives as
     * command 195.
     */
    protected void onClickCreate() {
        CustomerItem mItem = new CustomerItem();
        mItem.setCustomer_id(Customer_id);
        if (mTreeData.getSelectListSize() > 0) {
            mItem.setLeader_id(mTreeData.getSelectListItem(0));
            if(tempLeaderId != mItem.getLeader_id()){
                mCreateTaskUser.onShowProgressDialog();
                byte[] data = mJsonManager.getUpdateCustomerInfo(1,mItem);
                mApplication.getTcpManager().onAddSendData(true, data);
            } else{
                mToast.showToast(R.string.customer_updata_success);
                mCreateTaskUser.finish();
            }
        }
    }

    /**
     * Matches the text as a case-sensitive substring of the user name, the id in decimal, or the
     * getSprll1 or getSprll2 value, considering only pickable staff. Example: searching "12"
     * matches user 312 by id.
     */
    protected void onSearchList(String search) {
        if (!TextUtils.isEmpty(search)) {
            int i = 0, UserId = 0;
            StaffItem item = null;
            mSearchList.clear();
            for (i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++) {
                UserId = mApplication.getDepartData().getDepartStaffItem(i);
                if (mTreeData.containsOptionalList(UserId)) {
                    item = mApplication.getDepartData().getStaffMap(UserId);
                    if (item.getUserName().indexOf(search) != -1 
                    		|| (item.getUserId() + "").indexOf(search) != -1
                    		|| item.getSprll1().indexOf(search) != -1
                    		|| item.getSprll2().indexOf(search) != -1) {
                        mSearchList.add(item.getUserId());
                    }
                }
            }
            // The view passed to onShowVisibility is shown only when a non-empty search finds
            // nothing.
            mCreateTaskUser.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
            mCreateTaskUser.onNotifySearchDataSetChanged();
        } else {
            mSearchList.clear();
            mCreateTaskUser.onShowVisibility(View.GONE);
            mCreateTaskUser.onNotifySearchDataSetChanged();
        }
    }

    /**
     * Handles a reloaded organization without reading the json text, using only the refreshed
     * application data. The view returns to the user's own department, the pickable set is
     * rebuilt, and selections no longer in it are dropped so a removed staff member cannot stay
     * chosen.
     */
    protected void onRevTeamOrganization(String json) {
        Did = mApplication.getUserInfo().getDepartment_id();
        mTreeData.clearOptionalList();
        onAddOptional(Did);
        // Copied first because the select list is cleared and then refilled from this copy.
        ArrayList<Integer> list = new ArrayList<Integer>(mTreeData.getSelectList());
        mTreeData.clearSelectList();
        for (int i = 0; i < list.size(); i++) {
            if (mTreeData.containsOptionalList(list.get(i))) {
                mTreeData.addSelectList(list.get(i));
            }
        }
        mTreeData.clearUpList();
        addDepartId(Did);
        mCreateTaskUser.onChangedGroupView();
        DepartItem mDepartItem = mApplication.getDepartData().getDepartMap(Did);
        onAddTreeId(mDepartItem);
    }

    /**
     * Renders the breadcrumb. The last entry (the current department) gets a white background and
     * arrow_1, the one before it gets arrow_2, and earlier ones get arrow_3 on a transparent
     * background. Each label is tagged index_i so onClickGroupView can recover its position. An
     * empty up list leaves the layout empty.
     */
    protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener) {
        group_layout.removeAllViews();
        View child;
        int i, size = mTreeData.getUpListSize();
        if (size == 1) {
            child = View.inflate(mCreateTaskUser, R.layout.list_depart_group_item, null);
            TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
            ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);
            group_name_text.setBackgroundColor(Color.WHITE);
            group_name_text.setOnClickListener(listener);
            group_arrow_image.setImageResource(R.drawable.group_arrow_1);
            group_layout.addView(child);
            DepartItem item = mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(0));
            group_name_text.setText(item.getDepartName());
            group_name_text.setTag("index_0");
        } else if (size > 1) {
            for (i = 0; i < size; i++) {
                child = View.inflate(mCreateTaskUser, R.layout.list_depart_group_item, null);
                TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
                ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);
                if (i == size - 1) {
                    group_name_text.setBackgroundColor(Color.WHITE);
                    group_arrow_image.setImageResource(R.drawable.group_arrow_1);
                } else {
                    group_name_text.setBackgroundColor(Color.TRANSPARENT);
                    if (i == size - 2) {
                        group_arrow_image.setImageResource(R.drawable.group_arrow_2);
                    } else {
                        group_arrow_image.setImageResource(R.drawable.group_arrow_3);
                    }
                }
                group_name_text.setOnClickListener(listener);
                group_layout.addView(child);

                DepartItem item = mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(i));
                group_name_text.setText(item.getDepartName());
                group_name_text.setTag("index_" + i);
            }
        }
    }

    /**
     * Jumps back to an ancestor in the breadcrumb by dropping the entries after the clicked index
     * and making that department Did. Clicking the last (current) entry does nothing. Example: up
     * list [1, 3, 7] with tag index_1 becomes [1, 3] and Did 3. A suffix that is not an integer is
     * swallowed by the empty catch.
     */
    protected void onClickGroupView(String tag) {
        String s = tag.replace("index_", "");
        try {
            int index = Integer.valueOf(s);
            if (index < mTreeData.getUpListSize() - 1) {
                ArrayList<Integer> mUpList = new ArrayList<Integer>(mTreeData.getUpList());
                mTreeData.clearUpList();
                for (int i = 0; i < mUpList.size() && i <= index; i++) {
                    mTreeData.addUpList(mUpList.get(i));
                }
                mCreateTaskUser.onChangedGroupView();
                Did = mTreeData.getUpListItem(index);
                DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
                onAddTreeId(mItem);
                mCreateTaskUser.onSetFirstSelection();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the visible rows: first the department's pickable staff, then its child
     * departments, each marked with its state from isDepartSelect. Every caller passes the
     * department for Did, which matters because the branch test below walks up from Did rather
     * than from mItem.
     */
    private void onAddTreeId(DepartItem mItem) {
        mTreeData.clearTreeIdList();
        for (int i = 0; i < mItem.getStaffListSize(); i++) {
            TreeItem item = new TreeItem();
            int id = mItem.getStaffListItem(i);
            if (mTreeData.containsOptionalList(id)) {
                item.setId(id);
                mTreeData.addTreeIdList(item);
            }
        }
        // list receives Did and each ancestor id; because addUpId appends a parent before checking
        // it, the list also ends with the topmost department's parent id.
        int did = mApplication.getUserInfo().getDepartment_id();
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(Did);
        addUpId(list, Did);
        // If the user's department is Did or one of its ancestors, Did lies inside the user's own
        // branch and every child department is listed.
        if (list.contains(did)) {
            for (int i = 0; i < mItem.getDepartListSize(); i++) {
                TreeItem item = new TreeItem();
                int id = mItem.getDepartListItem(i);
                item.setId(id);
                item.setDepart(true);
                item.setSelect(isDepartSelect(id));
                mTreeData.addTreeIdList(item);
            }
        } else {
            // Outside the user's own branch, only show departments on the path to it
            ArrayList<Integer> mList = new ArrayList<Integer>();
            // mList holds the user's department and its ancestors, so only children of Did that
            // lead down to it pass. Example: with the user in 7 under 3 under 1, viewing 1 with
            // children 3 and 4 lists only 3.
            mList.add(did);
            addUpId(mList, did);
            for (int i = 0; i < mItem.getDepartListSize(); i++) {
                TreeItem item = new TreeItem();
                int id = mItem.getDepartListItem(i);
                item.setId(id);
                item.setDepart(true);
                item.setSelect(isDepartSelect(id));
                if (mList.contains(id)) {
                    mTreeData.addTreeIdList(item);
                }
            }
        }
        mCreateTaskUser.onNotifyDataSetChanged();
        mCreateTaskUser.onNotifySearchDataSetChanged();
    }

    /**
     * Returns 0 if any staff in the subtree is unselected, 2 if the subtree holds no staff at all,
     * and otherwise 1 (every staff selected and at least one exists). Example: a department with
     * no staff whose children score 1 and 2 returns 1; if both children score 2 it returns 2.
     */
    private int isDepartSelect(int DepartId) {
        DepartItem item = mApplication.getDepartData().getDepartMap(DepartId);
        if (item.getStaffListSize() != 0 || item.getDepartListSize() != 0) {
            int i = 0, Select = 0, size = 0, id = 0;
            for (i = 0; i < item.getStaffListSize(); i++) {
                id = item.getStaffListItem(i);
                if (!isStaffSelect(id)) {
                    return 0;
                }
            }
            for (i = 0; i < item.getDepartListSize(); i++) {
                Select = isDepartSelect(item.getDepartListItem(i));
                if (Select == 0) {
                    return 0;
                } else if (Select == 2) {
                    size++;
                }
            }
            // size counts the children whose subtrees hold no staff, so this only holds when the
            // whole subtree is empty.
            if (item.getStaffListSize() == 0 && size == item.getDepartListSize()) {
                return 2;
            }
            return 1;
        }
        return 2;
    }

    private void addUpId(ArrayList<Integer> list, int did) {
        if (did > 0) {
            DepartItem item = mApplication.getDepartData().getDepartMap(did);
            list.add(item.getDepartUpId());
            addUpId(list, item.getDepartUpId());
        }
    }

    /**
     * Toggles a whole department from its row. A state of 1 (all selected) clears every pickable
     * staff in its subtree, and any other state selects them all, which can leave several ids
     * selected. The rows of Did are then rebuilt to refresh the marks.
     */
    protected void onDepart(TreeItem item) {
        DepartItem mItem = mApplication.getDepartData().getDepartMap(item.getId());
        onAddSelect(mItem, item.getSelect());
        DepartItem mDepartItem = mApplication.getDepartData().getDepartMap(Did);
        onAddTreeId(mDepartItem);
    }

    protected void onAddSelect(DepartItem mItem, int Select) {
        int i = 0, id = 0;
        for (i = 0; i < mItem.getStaffListSize(); i++) {
            id = mItem.getStaffListItem(i);
            if (mTreeData.containsOptionalList(id)) {
                if (Select == 1) {
                    mTreeData.removeSelectList(id);
                } else {
                    mTreeData.addSelectList(id);
                }
            }
        }
        for (i = 0; i < mItem.getDepartListSize(); i++) {
            id = mItem.getDepartListItem(i);
            DepartItem item = mApplication.getDepartData().getDepartMap(id);
            onAddSelect(item, Select);
        }
    }

    /**
     * Result codes below 20000 count as success. The cached customer then takes the chosen leader,
     * the leader is dropped from its joined users, and the responsible, joined and under flags are
     * set from whether the leader is the logged-in user. The record is saved to SQLite, and the
     * caller gets modify_type 1 under result 10011. A progress id list request for the customer is
     * sent after finish is called.
     */
    protected void onRevUpdateCustomerInfo(String json){
        int result =mJsonManager.getJsonResult(json);
        mCreateTaskUser.onCancelProgressDialog();
        if(result < 20000){
            mToast.showToast(R.string.customer_updata_success);
            mItem.setUpdate_time(mApplication.getCurrSystermTime());
            if (mTreeData.getSelectListSize() > 0){
                mItem.setLeader_id(mTreeData.getSelectListItem(0));
            }
            if(mItem.isContainsJoinedUser(mItem.getLeader_id())){
                mItem.removeJoinedUser(mItem.getLeader_id());
            }
            if(mItem.getLeader_id() == mApplication.getUserInfo().getUserId()){
                mItem.setResponsible(1);
                mItem.setJoined(0);
                mItem.setUnder(0);
            }else {
                mItem.setResponsible(0);
                mItem.setUnder(1);
            }
            mApplication.getSQLiteHelper().updateCustomerInfo(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(),mItem);
            Intent data = new Intent();
            data.putExtra("modify_type", 1);
            mCreateTaskUser.setResult(10011, data);
            mCreateTaskUser.finish();
            new CustomerProgressJsonManager(mCreateTaskUser).getJsonGetProgressIDList(Customer_id, 0);
        }else{
            mToast.showToast(R.string.customer_updata_failure);
        }
    }
}
