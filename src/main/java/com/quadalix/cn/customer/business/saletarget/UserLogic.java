/*
 * Drives a staff picker screen over the department tree held by the application, limiting choices
 * to an "optional" set of staff ids in TreeData. Navigation state is the viewed department Did
 * plus a root-first breadcrumb "up list"; initData, drilling down, breadcrumb clicks and reloads
 * all rebuild the visible rows through onAddTreeId and ask UserActivity to refresh. Picking a
 * staff member, from the tree or from a search, returns its id as "UserId" with result code 1000
 * and finishes the activity. A UserReceiver registered through onRegisterReceiver triggers
 * onRevTeamOrganization when organization data is reloaded.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class UserLogic {

	private ArrayList<Integer> mSearchList;
	
	private UserReceiver mReceiver;
	
	private TeamApplication mApplication;
	
	private TreeData mTreeData;
	
	private UserActivity mUser;
	
	private final int StaffId;
	
	private int Did;
	
	/**
	 * The optional set decides which staff can ever be shown or selected: the manager of the
	 * user's own department gets every staff id in that department's whole subtree, and anyone
	 * else gets only their own id.
	 */
	public UserLogic(UserActivity mUser) {
		this.mUser = mUser;
		this.mTreeData = new TreeData();
		this.mApplication = (TeamApplication) mUser.getApplication();
		this.mSearchList = new ArrayList<Integer>();
		// Caller-supplied id, 0 when the extra is absent; only exposed through getStaffId.
		StaffId = mUser.getIntent().getIntExtra("UserId", 0);
		Did = mApplication.getUserInfo().getDepartment_id();
		DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
		if (mItem.getStaffId() == mApplication.getUserInfo().getUserId()) {
			onAddOptional(Did);
		} else {
			mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
		}
	}
	
	protected int getStaffId() {
		return StaffId;
	}

	/**
	 * Expects the constructor's optional set; it fills the rows for Did, then rebuilds the
	 * breadcrumb from scratch so it reflects Did's real ancestry.
	 */
	protected void initData() {
		DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
		onAddTreeId(mItem);
		mTreeData.clearUpList();
		addDepartId(Did);
		mUser.onChangedGroupView();
	}
	
	/**
	 * Inserts each department at index 0 while climbing, so the list ends root-first: Did 7 with
	 * parent 3 whose parent is 0 inserts 7, then 3, giving [3, 7]. A parent id of 0 ends the
	 * climb.
	 */
	private void addDepartId(int DepartUpId) {
		if (DepartUpId != 0) {
			DepartItem item = mApplication.getDepartData().getDepartMap(DepartUpId);
			mTreeData.addUpList(0, DepartUpId);
			addDepartId(item.getDepartUpId());
		} 
	}

	/**
	 * Depth-first walk: direct staff of a department are added before recursing into each
	 * sub-department.
	 */
	private void onAddOptional(int departId) {
		DepartItem mItem = mApplication.getDepartData().getDepartMap(departId);
		int StaffId;
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			StaffId = mItem.getStaffListItem(i);
			mTreeData.addOptionalList(StaffId);
		}
		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			onAddOptional(mItem.getDepartListItem(i));
		}
	}

	protected void onRegisterReceiver() {
		mReceiver = new UserReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		mUser.registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Must follow onRegisterReceiver, since it unregisters the receiver created there.
	 */
	protected void onUnRegisterReceiver() {
		mUser.unregisterReceiver(mReceiver);
	}
	
	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	/**
	 * A staff row ends the screen with a single-item selection; a department row drills down by
	 * appending it to the breadcrumb and redrawing that level.
	 */
	protected void onItemClick(int position) {
		TreeItem mTreeItem = mTreeData.getTreeIdListItem(position);
		if (!mTreeItem.isDepart()) {
			mTreeData.clearSelectList();
			mTreeData.addSelectList(mTreeItem.getId());
			mUser.onNotifyDataSetChanged(); 
			mUser.onNotifySearchDataSetChanged();
			Intent data = new Intent();
			data.putExtra("UserId", mTreeItem.getId());
			mUser.setResult(1000, data);
			mUser.finish();
		} else {
			Did = mTreeItem.getId();
			mTreeData.addUpList(Did);
			mUser.onChangedGroupView();
			DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
			onAddTreeId(mItem);
			mUser.onSetFirstSelection();
		}
	}
	
	/**
	 * The position indexes mSearchList as last built by onSearchList, not the tree rows.
	 */
	protected void onSearchItemClick(int position) {
		int UserId = mSearchList.get(position);
		mTreeData.clearSelectList();
		mTreeData.addSelectList(UserId);
		mUser.hideSoftInput();
		mUser.onNotifyDataSetChanged(); 
		mUser.onNotifySearchDataSetChanged();
		Intent data = new Intent();
		data.putExtra("UserId", UserId);
		mUser.setResult(1000, data);
		mUser.finish();
	}
	
	protected TreeData getTreeData() {
		return mTreeData;
	}

	/**
	 * Matching is a case-sensitive substring test and covers only staff in the optional set; the
	 * view toggled by onShowVisibility is shown only when a non-empty query finds nothing.
	 */
	protected void onSearchList(String search) {
		if (!TextUtils.isEmpty(search)) {
			mSearchList.clear();
			int UserId;
			for (int i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++) {
				UserId = mApplication.getDepartData().getDepartStaffItem(i);
				if (mTreeData.containsOptionalList(UserId)) {
					StaffItem item = mApplication.getDepartData().getStaffMap(UserId);
					// The id is compared as decimal text, so the query "12" matches user id 3124.
					if(item.getUserName().indexOf(search) != -1|| 
							new StringBuilder(String.valueOf(item.getUserId())).toString().indexOf(search) != -1 ||
							item.getSprll1().indexOf(search) != -1 || item.getSprll2().indexOf(search) != -1){
						mSearchList.add(item.getUserId());
					}
				}
			}
			mUser.onShowVisibility(mSearchList.size() > 0?View.GONE:View.VISIBLE);
			mUser.onNotifySearchDataSetChanged();
		} else {
			mSearchList.clear();
			mUser.onShowVisibility(View.GONE);
			mUser.onNotifySearchDataSetChanged(); 
		}
	}

	/**
	 * After the organization is reloaded, navigation resets to the user's own department and the
	 * optional list is rebuilt as in the constructor: its whole subtree for its manager, else the user.
	 */
	protected void onRevTeamOrganization(String json) {
		Did = mApplication.getUserInfo().getDepartment_id();
		mTreeData.clearOptionalList();
		if (mApplication.getDepartData().getDepartMap(Did).getStaffId() == mApplication.getUserInfo().getUserId()) {
			onAddOptional(Did);
		} else {
			mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
		}
		// The selection is copied before clearing so ids still in the rebuilt optional set are
		// kept and the rest are dropped.
		ArrayList<Integer> list = new ArrayList<Integer>(mTreeData.getSelectList());
		mTreeData.clearSelectList();
		for (int i = 0; i < list.size(); i++) {
			if (mTreeData.containsOptionalList(list.get(i))) {
				mTreeData.addSelectList(list.get(i));
			}
		}
		mTreeData.clearUpList();
		addDepartId(Did);
		mUser.onChangedGroupView();
		DepartItem mDepartItem = mApplication.getDepartData().getDepartMap(Did);
		onAddTreeId(mDepartItem);
	}

	/**
	 * One crumb per breadcrumb entry: the last (current) crumb is white with arrow_1, the one
	 * before it gets arrow_2, earlier ones arrow_3 on a transparent background. The "index_i" tag
	 * is what onClickGroupView parses back; an empty breadcrumb leaves the layout empty.
	 */
	protected void addGroupView(LinearLayout group_layout,
			View.OnClickListener listener) {
		group_layout.removeAllViews();
		int size = mTreeData.getUpListSize();
		if (size == 1) {
			View child = View.inflate(mUser, R.layout.list_depart_group_item, null);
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
			for (int i = 0; i < size; i++) {
				View child = View.inflate(mUser, R.layout.list_depart_group_item, null);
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
				group_name_text.setTag("index_"+ i);
			}
		}
	}

	/**
	 * With breadcrumb [3, 7, 9], tag "index_1" trims it to [3, 7] and shows department 7; the last
	 * crumb is already current and does nothing. A tag that fails to parse throws before any state
	 * changes, and the exception is caught.
	 */
	protected void onClickGroupView(String tag) {
		String s = tag.replace("index_", "");
		try {
			int index = Integer.valueOf(s);
			if (index < mTreeData.getUpListSize() -1) {
				ArrayList<Integer> mUpList = new ArrayList<Integer>(mTreeData.getUpList());
				mTreeData.clearUpList();
				for (int i = 0; i < mUpList.size(); i++) {
					if (i <= index) {
						mTreeData.addUpList(mUpList.get(i));
					}
				}
				mUser.onChangedGroupView();
				Did = mTreeData.getUpListItem(index);
				DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
				onAddTreeId(mItem);
				mUser.onSetFirstSelection();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rows are rebuilt as optional staff of the department first, then sub-department rows.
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
		// The user's own department, distinct from the field Did being viewed.
		int did = mApplication.getUserInfo().getDepartment_id();
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(Did);
		addUpId(list, Did);
		DepartItem mDepartItem = mApplication.getDepartData().getDepartMap(did);
		// The manager of the user's own department sees every sub-department;
		// otherwise only departments on the path to the user's department are shown.
		if (list.contains(did) && mDepartItem.getStaffId() == mApplication.getUserInfo().getUserId()) {
			for (int i = 0; i < mItem.getDepartListSize(); i++) {
				TreeItem item = new TreeItem();
				int id = mItem.getDepartListItem(i);
				item.setId(id);
				item.setDepart(true);
				mTreeData.addTreeIdList(item);
			}
		} else {
			ArrayList<Integer> mList = new ArrayList<Integer>();
			mList.add(did);
			addUpId(mList, did);
			for (int i = 0; i < mItem.getDepartListSize(); i++) {
				TreeItem item = new TreeItem();
				int id = mItem.getDepartListItem(i);
				item.setId(id);
				item.setDepart(true);
				if (mList.contains(id)) {
					mTreeData.addTreeIdList(item);
				}
			}
		}
		mUser.onNotifyDataSetChanged();
		mUser.onNotifySearchDataSetChanged();
	}

	/**
	 * Appends each parent id while climbing, including the 0 that ends it: did 7 with parent 3
	 * whose parent is 0 appends 3 then 0.
	 */
	private void addUpId(ArrayList<Integer> list,int did) {
		if (did > 0) {
			DepartItem item = mApplication.getDepartData().getDepartMap(did);
			list.add(item.getDepartUpId());
			addUpId(list, item.getDepartUpId());
		}	
	}

	/**
	 * Toggles a whole department subtree in or out of the selection based on the clicked row's
	 * select flag, then redraws the level being viewed.
	 */
	protected void onDepart(TreeItem item) {
		DepartItem mItem = mApplication.getDepartData().getDepartMap(item.getId());
		onAddSelect(mItem, item.getSelect());
		DepartItem mDepartItem = mApplication.getDepartData().getDepartMap(Did);
		onAddTreeId(mDepartItem);
	}
	
	/**
	 * Select 1 removes ids and any other value adds them. The logged-in user's own id and ids
	 * outside the optional set are left untouched, at every depth of the recursion.
	 */
	protected void onAddSelect(DepartItem mItem,int Select){
		for (int i = 0; i < mItem.getStaffListSize(); i++) {
			int id = mItem.getStaffListItem(i);
			if (id != mApplication.getUserInfo().getUserId()&& mTreeData.containsOptionalList(id)) {
				if (Select == 1) {
					mTreeData.removeSelectList(id);
				} else {
					mTreeData.addSelectList(id);
				}
			}
		}
		for (int i = 0; i < mItem.getDepartListSize(); i++) {
			int id = mItem.getDepartListItem(i);
			DepartItem item = mApplication.getDepartData().getDepartMap(id);
			onAddSelect(item, Select);
		}
	}
	
}
