/*
 * Loads a filtered list of follow-record IDs for the detail screen and keeps a sorted copy for
 * display. The constructor copies the time window, key words, key id and key type into the
 * FollowInfoListDataManager. loadMoreData sends a page request built from those criteria.
 * MyReceiver parses each type 341 reply into logIdList and accepts it only when the echoed
 * criteria match the current ones. It then sorts the list, copies it into proIdShowList and tells
 * the screen to refresh. registerReceiver must be called before loadMoreData, or replies are
 * missed.
 */
package com.quadalix.cn.customer.followrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.talbenor.data.TeamApplication;

class CustomerFollowRecordDetailLogic {

	private CustomerFollowRecordComparator comparator;

	private CustomerFollowRecordDetail detail;
	private TeamApplication ta;

	private FollowInfoListDataManager dataManager;
	/**
	 * Filled by the parser on each type 341 reply and sorted in place with comparator, which reads
	 * the same dataManager.
	 */
	private ArrayList<Integer> logIdList;//查询到的记录
	/**
	 * Replaced by a fresh copy of logIdList after each accepted reply, so the adapter never reads
	 * the list while it is being sorted.
	 */
	private ArrayList<Integer> proIdShowList;//展示的记录

	private FollowJsonManager jsonManager;

	private MyReceiver receiver;

	public CustomerFollowRecordDetailLogic(CustomerFollowRecordDetail detail, String typeStr) {
		this.detail = detail;
		ta = (TeamApplication)detail.getApplication();
		jsonManager = new FollowJsonManager(detail);
		dataManager = new FollowInfoListDataManager();

		logIdList = new ArrayList<Integer>();
		proIdShowList = new ArrayList<Integer>();
		comparator = new CustomerFollowRecordComparator(dataManager);

		// Missing extras default to 0, which is then sent to the server as the criterion.
		long start_time = detail.getIntent().getLongExtra("start_time", 0);
		long end_time = detail.getIntent().getLongExtra("end_time", 0);
		int key_id = detail.getIntent().getIntExtra("key_id", 0);
		int key_type = detail.getIntent().getIntExtra("key_type", 0);

		dataManager.setEnd_time(end_time);
		dataManager.setStart_time(start_time);
		dataManager.setKey_words(typeStr);
		dataManager.setKey_id(key_id);
		dataManager.setKey_type(key_type);
	}

	public FollowInfoListDataManager getDataManager() {
		return dataManager;
	}

	public int getShowProListSize(){
		return proIdShowList.size();
	}

	/**
	 * Positions outside the list return 0 instead of throwing.
	 */
	public int getShowProId(int position){
		if (position >= 0 && position < proIdShowList.size()) {
			return proIdShowList.get(position);
		}
		return 0;
	}

	public void registerReceiver(){
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		detail.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(){
		detail.unregisterReceiver(receiver);
	}

	public void loadMoreData(){
		// Passes the current getShowRroIdListSize value and 20 along with the stored criteria, so
		// each call asks for the next slice after the records already held.
		byte[] data = jsonManager.getJsonGetFilterProgressInfoList(dataManager.getStart_time(), dataManager.getEnd_time(),
				dataManager.getKey_words(), dataManager.getShowRroIdListSize(), 20, dataManager.getKey_id(), dataManager.getKey_type());
		ta.getTcpManager().onAddSendData(true, data);
	}



	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("org.talbenor.data.JsonClient.Action")) {
				String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
				int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
				switch (type) {
					case 341:// 按条件查询的跟进记录列表
						LinkedHashMap<String, long[]> map = jsonManager.paserJsonGetFilterProgressInfoList(json, logIdList, dataManager);
						long[] mList = map.get(dataManager.getKey_words());
						// A reply is used only when its first element is 1 and elements 1 to 4
						// equal the current start, end, key id and key type. Replies for other
						// criteria are ignored.
						if (mList != null) {
							if (mList[0] == 1 && mList[1] == dataManager.getStart_time() && mList[2] == dataManager.getEnd_time()
									&& mList[3] == dataManager.getKey_id() && mList[4] == dataManager.getKey_type()) {
								try {
									Collections.sort(logIdList, comparator);
								} catch (Exception e) {

								}
								proIdShowList = new ArrayList<Integer>(logIdList);
								detail.onRefreshComplete();
								detail.onRefreshAdapter();
								// The footer stays locked unless element 5 of the reply is 1.
								detail.setFooterLock(mList[5] == 1 ? false : true);
							}
						}
						break;
				}
			}
		}
	}

}
