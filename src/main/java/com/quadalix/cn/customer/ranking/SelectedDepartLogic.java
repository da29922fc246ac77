/*
 * Keeps the picker's navigation state and rebuilds the list and breadcrumb from the application's
 * department data. The constructor collects the user's department and all its descendants. It then
 * chooses a starting level from the department passed in the intent. initData(), onItemClick() and
 * onClickGroupView() each reset the tree list (the rows shown) and the up list (the breadcrumb),
 * then ask the activity to redraw. onClickDepart() returns the choice and closes the screen. The
 * receiver's broadcast resets everything back to the starting department.
 */
package com.quadalix.cn.customer.ranking;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.TreeData;
import com.quadalix.cn.depart.TreeItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

class SelectedDepartLogic {

	private TeamApplication mApplication;
	private SelectedDepartReceiver mReceiver;
	private SelectedDepartActivity mSelected;
	private Handler handler = new Handler();

	/**
	 * This is the starting department from the intent, with 0 when the extra is absent; a
	 * broadcast rebuild returns to it.
	 */
	private final int departId;
	// -1 means the top level (the user's own department is the only entry)
	private int Did;
	/**
	 * This is the department drawn with the selected icon; it starts at departId and changes only
	 * when a department is picked.
	 */
	private int SelectedDepartId;
	private TreeData mTreeData;

	protected SelectedDepartLogic(SelectedDepartActivity mSelected) {
		this.mSelected = mSelected;
		mTreeData = new TreeData();
		mApplication = (TeamApplication) mSelected.getApplication();
		departId = mSelected.getIntent().getIntExtra(SelectedDepartActivity.DEPART_STRING, 0);
		mSelected.onShowTitle(R.string.team_selecte_depart_text);
		// This walks the whole subtree below the user's own department, recording every department
		// in it.
		addOptional(mApplication.getUserInfo().getDepartment_id());
		SelectedDepartId = departId;
		DepartItem mItem = mApplication.getDepartData().getDepartMap(SelectedDepartId);
		// When the start is the user's own department, the top level is shown; otherwise the list
		// shows the start's siblings, i.e. the children of its parent.
		if(mItem.getDepartId() == mApplication.getUserInfo().getDepartment_id()){
			Did = -1;
		}else{
			Did = mItem.getDepartUpId();
		}
	}

	protected int getDepartId(){

		return SelectedDepartId;
	}

	/**
	 * The walk is depth-first and adds each department before its children; it assumes every id
	 * has an entry in the map.
	 */
	private void addOptional(int departId){
		DepartItem mDepartItem = mApplication.getDepartData().getDepartMap(departId);
		mTreeData.addOptionalList(departId);
		for(int i = 0;i < mDepartItem.getDepartListSize();i++){
			addOptional(mDepartItem.getDepartListItem(i));
		}
	}

	protected TreeData getTreeData(){
		return mTreeData;
	}

	protected void onRegisterReceiver(){

		mReceiver = new SelectedDepartReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		mSelected.registerReceiver(mReceiver, filter);

	}

	protected void onUnRegisterReceiver(){

		mSelected.unregisterReceiver(mReceiver);

	}

	protected void initData() {

		// At the top level the list holds exactly one row, the user's department, and the
		// breadcrumb holds only the -1 root marker.
		if (Did == -1) {
			TreeItem mTreeItem = new TreeItem();
			mTreeItem.setId(mApplication.getUserInfo().getDepartment_id());
			mTreeItem.setDepart(true);
			mTreeData.clearTreeIdList();
			mTreeData.addTreeIdList(mTreeItem);
			mSelected.onNotifyDataSetChanged();
			mTreeData.clearUpList();
			mTreeData.addUpList(0, -1);
			mSelected.onChangedGroupView();
		} else {
			DepartItem mDepartItem = mApplication.getDepartData().getDepartMap(Did);
			onAddTreeId(mDepartItem);

			mTreeData.clearUpList();
			// Each ancestor is added at index 0 while climbing, and -1 is added last. For example,
			// with user department 5, child 8 and start 12 under 8, the breadcrumb becomes -1, 5,
			// 8, and the rows are the children of 8.
			addDepartId(Did);

			mTreeData.addUpList(0, -1);
			mSelected.onChangedGroupView();
		}

	}

	// Builds the breadcrumb path upwards until the user's own department
	private void addDepartId(int DepartUpId){

		// The climb stops at a 0 parent or at the user's own department, so the breadcrumb never
		// goes above the user's department.
		if(DepartUpId != 0){
			DepartItem mItem =  mApplication.getDepartData().getDepartMap(DepartUpId);
			mTreeData.addUpList(0,DepartUpId);
			if(DepartUpId != mApplication.getUserInfo().getDepartment_id()){
				addDepartId(mItem.getDepartUpId());
			}
		}
	}

	/**
	 * This replaces the rows with the direct children of the given department; a department
	 * without children leaves the list empty.
	 */
	private void onAddTreeId(DepartItem mDepartItem){
		mTreeData.clearTreeIdList();
		for(int i = 0;i < mDepartItem.getDepartListSize();i++){
			TreeItem mItem = new TreeItem();
			int departid = mDepartItem.getDepartListItem(i);
			mItem.setId(departid);
			mItem.setDepart(true);
			mTreeData.addTreeIdList(mItem);
		}
		mSelected.onNotifyDataSetChanged();
	}

	protected void addGroupView(LinearLayout group_layout,View.OnClickListener listener){
		group_layout.removeAllViews();
		int size = mTreeData.getUpListSize();
		// A single entry shows only the root label, highlighted. With more entries, the last one
		// is white as the current level, the one before it gets arrow 2 and the earlier ones get
		// arrow 3.
		if(size == 1){
			View view = View.inflate(mSelected, R.layout.list_depart_group_item, null);
			TextView group_name_text = (TextView) view.findViewById(R.id.group_name_text);
			ImageView group_arrow_image = (ImageView) view.findViewById(R.id.group_arrow_image);
			group_name_text.setOnClickListener(listener);
			group_name_text.setBackgroundColor(Color.WHITE);
			group_arrow_image.setImageResource(R.drawable.group_arrow_1);
			group_layout.addView(view);
			group_name_text.setText("部门目录");
			group_name_text.setTag("index_0");
		}else if(size > 1){
			for (int i = 0; i < size; i++) {
				View view = View.inflate(mSelected, R.layout.list_depart_group_item, null);
				TextView group_name_text = (TextView) view.findViewById(R.id.group_name_text);
				ImageView group_arrow_image = (ImageView) view.findViewById(R.id.group_arrow_image);
				if(i == size - 1){
					group_name_text.setBackgroundColor(Color.WHITE);
					group_arrow_image.setImageResource(R.drawable.group_arrow_1);
				}else{
					group_name_text.setBackgroundColor(Color.TRANSPARENT);
					if(i == size - 2){
						group_arrow_image.setImageResource(R.drawable.group_arrow_2);
					}else{
						group_arrow_image.setImageResource(R.drawable.group_arrow_3);
					}
				}
				group_name_text.setOnClickListener(listener);
				group_layout.addView(view);
				int departId = mTreeData.getUpListItem(i);
				if(departId == -1){
					group_name_text.setText("部门目录");
				}else{
					DepartItem mItem = mApplication.getDepartData().getDepartMap(departId);
					group_name_text.setText(mItem.getDepartName());
				}
				group_name_text.setTag("index_" + i);
			}
		}
	}

	protected void onItemClick(int arg2){
		TreeItem mTreeItem = mTreeData.getTreeIdListItem(arg2);
		// The tapped row becomes the listed parent; it is appended to the breadcrumb, and its
		// children replace the rows.
		Did = mTreeItem.getId();
		mTreeData.addUpList(Did);
		mSelected.onChangedGroupView();

		DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
		onAddTreeId(mItem);
		mSelected.onSetFirstSelection();
	}

	protected void onClickGroupView(String tag){

		// The tag is parsed before any state changes, so a tag that does not parse leaves
		// everything as it was.
		String str = tag.replace("index_", "");
		try{
			int index = Integer.valueOf(str);
			// Tapping the last entry (the current level) does nothing. Otherwise the breadcrumb is
			// cut back to the tapped entry: for -1, 5, 8, tapping index 1 leaves -1, 5 and lists
			// the children of 5.
			if (index < mTreeData.getUpListSize() - 1) {
				ArrayList<Integer> mList = new ArrayList<Integer>(mTreeData.getUpList());
				mTreeData.clearUpList();
				for (int i = 0; i < mList.size(); i++) {
					if (i <= index) {
						mTreeData.addUpList(mList.get(i));
					}
				}
				mSelected.onChangedGroupView();
				Did = mTreeData.getUpListItem(index);

				// Returning to the root marker rebuilds the one-row top level, the same as in
				// initData().
				if(Did == -1){
					mTreeData.clearTreeIdList();
					TreeItem mTreeItem = new TreeItem();
					mTreeItem.setId(mApplication.getUserInfo().getDepartment_id());
					mTreeItem.setDepart(true);
					mTreeData.addTreeIdList(mTreeItem);
					mSelected.onNotifyDataSetChanged();
				}else{
					DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
					onAddTreeId(mItem);
					mSelected.onSetFirstSelection();
				}
			}
		}catch(Exception e){

		}

	}

	protected void onClickDepart(int departId){

		Intent data = new Intent();
		data.putExtra(SelectedDepartActivity.DEPART_STRING, departId);
		// The result is set before finishing, so the caller receives the id even though finish()
		// runs 300 ms later, after the list has been redrawn with the new selected icon.
		mSelected.setResult(SelectedDepartActivity.resultCode,data);
		mTreeData.clearSelectList();
		SelectedDepartId = departId;
		mSelected.onNotifyDataSetChanged();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSelected.finish();
			}
		}, 300);

	}

	protected void onRevTeamOrganization(String result){
		// This repeats the constructor's start-level choice from the original intent id, so any
		// navigation or pick made so far is reset before initData() rebuilds.
		SelectedDepartId = departId;
		DepartItem mItem = mApplication.getDepartData().getDepartMap(SelectedDepartId);
		if(mItem.getDepartId() == mApplication.getUserInfo().getDepartment_id()){
			Did = -1;
		}else{
			Did = mItem.getDepartUpId();
		}
		initData();
	}

}
