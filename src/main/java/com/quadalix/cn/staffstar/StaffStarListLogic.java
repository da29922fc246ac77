/*
 * Drives the starred-contacts screen by loading groups and contacts from the local SQLite helper
 * into a StarDataManager and drawing them through StaffStarListItem. It also syncs with the server
 * over the TCP manager in two rounds. getStaffStarClassIdListServer asks for the group list. The
 * receiver then handles a type 319 reply by pruning and re-reading local groups and asking for the
 * members of groups that need a refresh. A type 320 reply stores those members, re-reads them and
 * redraws. registerReceiver must run before unregisterReceiver, because it is what creates the
 * receiver.
 */
package com.quadalix.cn.staffstar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * 星标联系人逻辑
 *
 */
class StaffStarListLogic {

	private TeamApplication ta;
	private StaffStarListActivity star;
	private StaffStarJsonManager jsonManager;
	private StarDataManager manager;
	private MyReceiver receiver;
	private StaffStarListItem listItem;
	/**
	 * Collects group ids from type 319 replies until one parse returns 1, then becomes the delete
	 * list and is cleared.
	 */
	private ArrayList<Integer> tempClassIdList;

	/**
	 * 星标联系人逻辑构造
	 * @param star  	星标联系人Activity
	 * @param parent 	星标联系人更父节点视图
	 */
	public StaffStarListLogic(StaffStarListActivity star,LinearLayout parent) {
		this.star = star;
		ta = (TeamApplication) star.getApplication();
		jsonManager = new StaffStarJsonManager(star);
		manager = new StarDataManager();
		tempClassIdList = new ArrayList<Integer>();
		listItem = new StaffStarListItem(star,this,parent);
	}

	/**
	 * 注册广播
	 */
	public void registerReceiver(){

		// The receiver is created here and kept in a field, so unregisterReceiver works only after
		// this call.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		star.registerReceiver(receiver, filter);
	}

	/**
	 * 注销广播
	 */
	public void unregisterReceiver(){
		star.unregisterReceiver(receiver);
	}

	/**
	 * 请求星标联系人分组列表
	 */
	public void getStaffStarClassIdListServer(){

		byte[] data = jsonManager.getJsonGetStaffStarClassList();
		ta.getTcpManager().onAddSendData(true, data);
	}

	/**
	 * 获取星标联系人类别数量
	 * @return
	 */
	public int getStaffStarClassSize(){
		return manager.getClassSize();
	}

	/**
	 * 获取星标联系人分组数据
	 * @param clsPosition  	分组位置
	 * @return
	 */
	public StaffStarClassData getStaffStarClassData(int clsPosition){

		// Maps the display position to a group id first, because the manager stores group data by
		// id rather than by position.
		int clsId = manager.getClassId(clsPosition);
		return manager.getClassData(clsId);
	}

	/**
	 * 获取星标联系人数量
	 * @param clsId
	 * @return
	 */
	public int getStaffStarSize(int clsId){
		return manager.getStaffListSize(clsId);
	}

	/**
	 * 获取星标联系人数据
	 * @param clsId    		分组ID
	 * @param position		联系人位置
	 * @return
	 */
	public StaffStarData getStaffStarData(int clsId,int position){

		int staffId = manager.getStaffId(clsId, position);
		return manager.getStaffStarData(staffId);
	}

	/**
	 * 从本地数据库查询星标联系人数据
	 */
	public void queryStaffStarInfoList(){

		// Each list is cleared before its query so the query rebuilds it instead of keeping ids
		// left over from an earlier load.
		manager.clearClassIdList();
		ta.getSQLiteHelper().queryStaffStarClass(star, ta.getUserInfo().getTeamId(), manager);
		manager.clearStaffIdList();
		ta.getSQLiteHelper().queryStaffStarInfoList(star, ta.getUserInfo().getTeamId(), manager);
		listItem.addListItemView();
		star.showNotips(getStaffStarClassSize());
	}

	/**
	 * 更新界面数据
	 */
	public void notifyDataSetChanged(){
		listItem.notifyDataSetChanged();
	}

	/**
	 * 内部广播接收器
	 *
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The filter registers only this action, so this check guards against a broadcast with
			// the same receiver but another action.
			if (action.equals("org.talbenor.data.JsonClient.Action")) {
				String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
				int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
				switch (type) {

					case 319:
						// Nothing further happens unless the parser returns 1; any other value
						// leaves the collected ids waiting for a later reply.
						int is_finish_pkt = jsonManager.paserJsonGetStaffStarClassList(json, tempClassIdList);
						if (is_finish_pkt == 1) {
							if (tempClassIdList.size() > 0) {
								// Builds a parenthesised id list, for example [3, 7, 9] gives
								// "(3,7,9)" and a single id 5 gives "(5)", since the first pass
								// also hits the last-index branch.
								StringBuffer buffer = new StringBuffer();
								for (int i = 0; i < tempClassIdList.size(); i++) {
									if (i == 0) {
										buffer.append("(");
									}
									buffer.append(tempClassIdList.get(i));
									if (i != tempClassIdList.size() - 1) {
										buffer.append(",");
									}else{
										buffer.append(")");
									}
								}
								tempClassIdList.clear();
								ta.getSQLiteHelper().deleteStaffStarClass(ta, ta.getUserInfo().getTeamId(), buffer.toString());
							}else{
								// An empty reply passes null instead of an id list.
								ta.getSQLiteHelper().deleteStaffStarClass(ta, ta.getUserInfo().getTeamId(), null);
							}

							manager.clearClassIdList();
							ta.getSQLiteHelper().queryStaffStarClass(star, ta.getUserInfo().getTeamId(), manager);

							// The temporary list holds only groups never fetched or updated since
							// the last fetch, so members are requested for just those; otherwise
							// local data is shown and loading ends at once.
							if(manager.getClassIdListTemp().size()>0){

								byte[] data = jsonManager.getJsonGetStaffStarListByClass(manager.getClassIdListTemp());
								ta.getTcpManager().onAddSendData(true, data);
							}else{
								manager.clearStaffIdList();
								ta.getSQLiteHelper().queryStaffStarInfoList(star, ta.getUserInfo().getTeamId(), manager);
								listItem.addListItemView();
								star.showNotips(getStaffStarClassSize());
								star.onLoadComplete();
							}

						}
						break;
					case 320:
						is_finish_pkt = jsonManager.paserJsonGetStaffStarListByClass(json, manager);
						if (is_finish_pkt == 1) {

							// Contacts are re-read from the database after the stored temporary
							// ids are deleted, and the temporary ids are cleared so the next reply
							// starts empty.
							manager.clearStaffIdList();
							int team_id = ta.getUserInfo().getTeamId();
							if(manager.getStaffTempIdSize()>0){

								ta.getSQLiteHelper().deleteStaffStarInfoList(star, team_id, manager);
								manager.clearStaffTempIdList();
							}
							ta.getSQLiteHelper().queryStaffStarInfoList(star, team_id, manager);
							listItem.addListItemView();
							star.showNotips(getStaffStarClassSize());
							star.onLoadComplete();
						}
						break;
				}
			}
		}
	}
}
