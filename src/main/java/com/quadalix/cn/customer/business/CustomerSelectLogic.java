/*
 * Holds the customer picker's data: a list of customer ids copied from the shared customer data
 * after each SQLite reload, plus the id currently chosen. Refresh requests go to the server
 * through the TCP manager. The reply handlers reload from the database and end the refresh. A
 * valid tap records the id, redraws the list and, after a short delay, returns the id to the
 * caller.
 */
package com.quadalix.cn.customer.business;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.quadalix.cn.customer.CustomerJsonManager;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class CustomerSelectLogic {

	private Handler handler = new Handler();
	
	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	private CustomerSelectActivity mCustomer;
	
	private CustomerSelectReceiver mReceiver;
	
	private ArrayList<Integer> mCustomerList;
	
	private int customer_id;
	
	
	public CustomerSelectLogic(CustomerSelectActivity mCustomer) {
		this.mCustomer = mCustomer;
		mApplication = (TeamApplication) mCustomer.getApplication();
		// Opening the picker resets the user's unread customer count to 0.
		mApplication.getUserInfo().setUnread_ctm_count(0);
		mJsonManager = new CustomerJsonManager(mApplication);
		mCustomerList = new ArrayList<Integer>();
		
		Intent intent = mCustomer.getIntent();
		customer_id = intent.getIntExtra("customer_id", 0);
		
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new CustomerSelectReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		mCustomer.registerReceiver(mReceiver, filter);
	}
	
	protected void onUnRegisterReceiver(){
		mCustomer.unregisterReceiver(mReceiver);
	}
	
	protected ArrayList<Integer> getCustomerList(){
		return mCustomerList;
	}
	
	protected int getCustomer_id(){
		return customer_id;
	}
	
	protected void initData(){
		onGetCustomerData();
		onRegisterReceiver();
	}
	
	protected void onHeadLoading(){
		byte[] data = mJsonManager.getCustomerIDList();
		mApplication.getTcpManager().onAddSendData(true, data);
	}
	
	protected void onRevGetCustomerIDList(String json){
		onGetCustomerData();
		mCustomer.onRefreshComplete();
	}
	
	protected void onRevGetCustomerInfoByIDList(String json){
		onGetCustomerData();
		mCustomer.onRefreshComplete();
	}
	
	protected void onGetCustomerData(){
		int teamId = mApplication.getUserInfo().getTeamId();
		int userId = mApplication.getUserInfo().getUserId();
		mApplication.getSQLiteHelper().queryCustomer(mCustomer, teamId, userId, mApplication.getCustomerData());
		// The list is cleared before refilling so ids from an earlier load are not repeated; the
		// tip is shown only when the list ends up empty.
		mCustomerList.clear();
		mCustomerList.addAll(mApplication.getCustomerData().getCustomerList());
		mCustomer.onNotifyDataSetChanged();
		mCustomer.onShowTips(mCustomerList.size() == 0);
	}
	
	protected void onItemClick(int position){
		// Out-of-range positions, such as -1 from the list's first row, are ignored.
		if(position >= 0 && position < mCustomerList.size()){
			customer_id = mCustomerList.get(position);
			mCustomer.onNotifyDataSetChanged();
			// The 300 ms delay leaves the moved tick visible before the result is set and the
			// screen closes.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent data = new Intent();
					data.putExtra("customer_id", customer_id);
					mCustomer.setResult(CustomerSelectActivity.resultCode, data);
					mCustomer.finish();
				}
			}, 300);
		}
	}
	
}
