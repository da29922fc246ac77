/*
 * Drives a staff picker that browses a department tree: it keeps a breadcrumb of departments from
 * the root down to the current one, a set of staff the signed-in user may pick, and the rows
 * (staff and subdepartments) for the current department, all in one TreeData that the activity and
 * adapters read. initData must run first, and it registers LocSignUserReceiver, which calls
 * onRevTeamOrganization when organization data arrives; onUnRegisterReceiver undoes that
 * registration. Tapping a subdepartment pushes it onto the breadcrumb, and tapping a breadcrumb
 * entry cuts the breadcrumb back to it. Tapping a staff row or a search hit stores its id in
 * UserId and finishes the activity with that id as the result.
 */
package com.quadalix.cn.locationsign;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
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

class LocSignUserLogic {

	private TeamApplication mApplication;
	private LocSignUserReceiver mReceiver;
	private TreeData mTreeData;
	
	/**
	 * Staff ids matching the last search, in depart-data order; SearchAdapter reads this list by
	 * position.
	 */
	private ArrayList<Integer> mSearchList;
	
	private LocSignUserActivity sign;
	
	/**
	 * Department whose contents are listed now; it changes as the user navigates.
	 */
	private int Did;
	/**
	 * Selected staff id. It starts as the intent's UserId extra (0 if absent) and is replaced when
	 * a staff row or search hit is tapped; adapters compare rows against it to draw the selection
	 * mark.
	 */
	private int UserId;
	
	private Handler handler = new Handler();
	
	protected LocSignUserLogic(LocSignUserActivity mLocSignUser) {
		this.sign = mLocSignUser;
		mTreeData = new TreeData();
		mApplication = (TeamApplication) mLocSignUser.getApplication();
		mSearchList = new ArrayList<Integer>();
		Intent mIntent = mLocSignUser.getIntent();
		UserId = mIntent.getIntExtra("UserId", 0);
		// Opens the tree at the department of the preselected staff, so getStaffMap must return an
		// entry for that id.
		Did = mApplication.getDepartData().getStaffMap(UserId).getDepart_Id();
	}
	
	protected int getUserId(){
		return UserId;
	}
	
	/**
	 * Picks the selectable set by role. A user in LocSignUserManager's list may pick any staff
	 * under the root department, and the head (getStaffId) of Did's department may pick anyone
	 * under it. Everyone else may pick only themselves. For listed users the view then restarts at
	 * the root with a one-entry breadcrumb.
	 */
	protected void initData(){	
		DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
		mTreeData.clearUpList();
		addDepartId(Did);
		if(LocSignUserManager.getIntence().containsUserList(mApplication.getUserInfo().getUserId())){
			// Index 0 of the up list is the top-most ancestor, because addDepartId inserts each
			// parent at the front.
			onAddOptional(mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(0)));
		}else{
			if(mItem.getStaffId() == mApplication.getUserInfo().getUserId()){
				onAddOptional(mItem);
			}else{
				mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
			}
		}
		if(LocSignUserManager.getIntence().containsUserList(mApplication.getUserInfo().getUserId())){
			Did = mTreeData.getUpListItem(0);
			mItem = mApplication.getDepartData().getDepartMap(Did);
			mTreeData.clearUpList();
			addDepartId(Did);
		}
		onAddTreeId(mItem);
		sign.onChangedGroupView();
		onRegisterReceiver();
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new LocSignUserReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("org.talbenor.data.JsonClient.Action");
		sign.registerReceiver(mReceiver, mFilter);
	}
	
	protected void onUnRegisterReceiver(){
		sign.unregisterReceiver(mReceiver);
	}
	
	protected TreeData getTreeData(){		
		return mTreeData;
	}
	
	protected ArrayList<Integer> getSearchList(){
		return mSearchList;
	}
	
	/**
	 * Depth-first walk that adds every staff id of mItem and of all its descendant departments to
	 * the selectable set.
	 */
	private void onAddOptional(DepartItem mItem){
		
		for(int i = 0; i < mItem.getStaffListSize(); i++){
			int StaffId = mItem.getStaffListItem(i);
			mTreeData.addOptionalList(StaffId);
		}
		
		for(int i = 0; i < mItem.getDepartListSize(); i++){
			DepartItem item = mApplication.getDepartData().getDepartMap(mItem.getDepartListItem(i));
			onAddOptional(item);
		}
	}
	
	/**
	 * Rebuilds the rows for mItem: first its direct staff that are selectable, then subdepartment
	 * rows. All subdepartments are shown when the user is in the manager list, or heads their own
	 * department while Did lies at or below it. Otherwise only subdepartments on the path up from
	 * the user's own department appear, so the user can still reach that department.
	 */
	private void onAddTreeId(DepartItem mItem){
		
		mTreeData.clearTreeIdList();
		
		for(int i = 0; i < mItem.getStaffListSize(); i++){

			TreeItem item = new TreeItem();
			int id = mItem.getStaffListItem(i);
			if(mTreeData.containsOptionalList(id)){
				item.setId(id);
				mTreeData.addTreeIdList(item);
			}			
		}
		
		int did = mApplication.getUserInfo().getDepartment_id();
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(Did);
		// list becomes Did followed by its ancestors, ending with the 0 up id; for example, Did 7
		// whose parent is 3, whose parent id is 0, gives [7, 3, 0].
		addUpId(list, Did);
		
		DepartItem mDepartItem = mApplication.getDepartData().getDepartMap(did);
		
		if((list.contains(did) && mDepartItem.getStaffId() == mApplication.getUserInfo().getUserId()) || LocSignUserManager.getIntence().containsUserList(mApplication.getUserInfo().getUserId())){
			for(int i = 0; i < mItem.getDepartListSize(); i++){
			
					TreeItem item = new TreeItem();
					int id = mItem.getDepartListItem(i);
				
					item.setId(id);
					item.setDepart(true);
				
					mTreeData.addTreeIdList(item);
				}
		}else{
			// mList is the user's department followed by its ancestors.
			ArrayList<Integer> mList = new ArrayList<Integer>();
			mList.add(did);
			addUpId(mList, did);
			for(int i = 0; i < mItem.getDepartListSize(); i++){
				
				TreeItem item = new TreeItem();
				int id = mItem.getDepartListItem(i);
			
				item.setId(id);
				item.setDepart(true);
			
				if(mList.contains(id)){
					mTreeData.addTreeIdList(item);
				}			
			}
		}		
		sign.onNotifyDataSetChanged();
	}
	
	/**
	 * Appends each ancestor id of did, nearest first, and stops after appending an up id that is
	 * not positive.
	 */
	private void addUpId(ArrayList<Integer> list, int did){
		
		if(did > 0){
			
			DepartItem item = mApplication.getDepartData().getDepartMap(did);
			list.add(item.getDepartUpId());
			
			addUpId(list, item.getDepartUpId());
		}
	}
	
	/**
	 * Builds the breadcrumb root-first by inserting each department at index 0 and recursing to
	 * its parent until the up id is 0; for 7 under 3 under 0 the up list ends as [3, 7].
	 */
	private void addDepartId(int DepartUpId){
		
		if(DepartUpId != 0){
			
			DepartItem item = mApplication.getDepartData().getDepartMap(DepartUpId);
			mTreeData.addUpList(0, DepartUpId);
			
			addDepartId(item.getDepartUpId());
		}
	}
	
	/**
	 * Matches selectable staff whose name, decimal id, sprll1 or sprll2 contains the text as a
	 * case-sensitive substring. The view toggled by onShowVisibility is shown only when a
	 * non-empty search finds nothing; an empty query clears the results and hides it.
	 */
	protected void onSearchList(String search){
		
		if(!TextUtils.isEmpty(search) && search.length() >= 1){
			mSearchList.clear();
			for(int i = 0; i < mApplication.getDepartData().getDepartStaffSize(); i++){
				
				int UserId = mApplication.getDepartData().getDepartStaffItem(i);
				
				if(mTreeData.containsOptionalList(UserId)){
					StaffItem item = mApplication.getDepartData().getStaffMap(UserId);
					
					if(item.getUserName().indexOf(search) != -1 
							|| ("" + item.getUserId()).indexOf(search) != -1
							|| item.getSprll1().indexOf(search) != -1
							|| item.getSprll2().indexOf(search) != -1){
						
						mSearchList.add(item.getUserId());
					}					
				}			
			}
			sign.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
			sign.onNotifySearchDataSetChanged();
		}else{
			mSearchList.clear();
			sign.onShowVisibility(View.GONE);
			sign.onNotifySearchDataSetChanged();
		}
	}
	
	/**
	 * Draws one breadcrumb entry per up-list item, tagged index_i for onClickGroupView. The last
	 * (current) entry gets a white background and arrow 1, the entry before it gets arrow 2, and
	 * earlier entries get arrow 3 on a transparent background. An empty up list adds nothing.
	 */
	protected void addGroupView(LinearLayout group_layout, View.OnClickListener listener){
		
		group_layout.removeAllViews();
		int size = mTreeData.getUpListSize();
		
		if(size == 1){
			
			View child = View.inflate(sign, R.layout.list_depart_group_item, null);
			
			TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
			ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);
			
			group_name_text.setBackgroundColor(0xffffffff);
			group_name_text.setOnClickListener(listener);
			group_arrow_image.setImageResource(R.drawable.group_arrow_1);
			group_layout.addView(child);
						
			DepartItem item = mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(0));
			
			group_name_text.setText(item.getDepartName());
			group_name_text.setTag("index_" + 0);
			
		}else if(size > 1){
			
			for(int i = 0; i < size; i++){
			
				View child = View.inflate(sign, R.layout.list_depart_group_item, null);
				
				TextView group_name_text = (TextView) child.findViewById(R.id.group_name_text);
				ImageView group_arrow_image = (ImageView) child.findViewById(R.id.group_arrow_image);
				
				if(i == size - 1){
					group_name_text.setBackgroundColor(0xffffffff);
					group_arrow_image.setImageResource(R.drawable.group_arrow_1);
				}else{
					group_name_text.setBackgroundColor(0);
					if(i == size - 2){
						group_arrow_image.setImageResource(R.drawable.group_arrow_2);
					}else{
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
	 * Clicking an earlier entry drops every breadcrumb item after it and lists that department;
	 * clicking the last entry changes nothing. A tag that does not parse as a number is caught and
	 * ignored.
	 */
	protected void onClickGroupView(String tag){
		
		String s = tag.replace("index_", "");
		
		try{

			int index = Integer.valueOf(s);
			if(index < mTreeData.getUpListSize() - 1){
				
				// Copied before clearUpList so that the entries up to index can be re-added
				// afterwards.
				ArrayList<Integer> mUpList = new ArrayList<Integer>(mTreeData.getUpList());
				mTreeData.clearUpList();
				
				for(int i = 0; i < mUpList.size(); i++){
					if(i <= index){
						mTreeData.addUpList(mUpList.get(i));
					}
				}
				
				sign.onChangedGroupView();
				Did = mTreeData.getUpListItem(index);
				DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
				onAddTreeId(mItem);
				sign.onSetFirstSelection();
			}
			
		}catch(Exception ex){}		
	}
	
	/**
	 * arg2 is a row index into the tree list. A department row descends into that department. A
	 * staff row becomes the selection and triggers a redraw so the mark moves; 300 ms later the id
	 * is returned in the UserId result extra and the activity closes.
	 */
	protected void onItemClick(int arg2){
		
		TreeItem mTreeItem = mTreeData.getTreeIdListItem(arg2);
		
		if(mTreeItem.isDepart()){
			Did = mTreeItem.getId();
			mTreeData.addUpList(Did);
			sign.onChangedGroupView();
			DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
			onAddTreeId(mItem);
			sign.onSetFirstSelection();
		}else{	
			UserId = mTreeItem.getId();
			sign.onNotifyDataSetChanged();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent data = new Intent();
					data.putExtra("UserId", UserId);
					sign.setResult(10231, data);
					sign.finish();
				}
			}, 300);
		}
	}
	
	/**
	 * Same selection path for a search hit: arg2 indexes mSearchList, and the soft keyboard is
	 * hidden before the delayed finish.
	 */
	protected void onSearchItemClick(int arg2){
		UserId = mSearchList.get(arg2);
		sign.onNotifySearchDataSetChanged();
		sign.hideSoftInput();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("UserId", UserId);
				sign.setResult(10231, data);
				sign.finish();
			}
		}, 300);
	}
	
	/**
	 * Runs when organization data arrives. It rebuilds the selectable set as initData does, makes
	 * the user's own department Did, and redraws the breadcrumb and the rows.
	 */
	protected void onRevTeamOrganization(String json){
		
		// Cleared first so the set is rebuilt from the new data instead of merged with the old.
		mTreeData.clearOptionalList();
		
		Did = mApplication.getUserInfo().getDepartment_id();
		DepartItem mItem = mApplication.getDepartData().getDepartMap(Did);
		mTreeData.clearUpList();
		addDepartId(Did);
		
		// Unlike initData, Did stays the user's own department here even for listed users, so the
		// breadcrumb runs from the root down to that department.
		if(LocSignUserManager.getIntence().containsUserList(mApplication.getUserInfo().getUserId())){
			onAddOptional(mApplication.getDepartData().getDepartMap(mTreeData.getUpListItem(0)));
		}else if(mItem.getStaffId() == mApplication.getUserInfo().getUserId()){
			onAddOptional(mItem);
		}else{
			mTreeData.addOptionalList(mApplication.getUserInfo().getUserId());
		}
		
		onAddTreeId(mItem);
		sign.onChangedGroupView();
	}
}
