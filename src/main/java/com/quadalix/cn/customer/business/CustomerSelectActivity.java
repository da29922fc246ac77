/*
 * Hosts the customer picker list, wiring back, new-customer, tap and pull-refresh events to
 * CustomerSelectLogic. The logic owns the data and calls back into onNotifyDataSetChanged,
 * onShowTips and onRefreshComplete. On creation the logic loads cached customers and registers its
 * receiver, and the list's refresh header is shown.
 */
package com.quadalix.cn.customer.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.customer.create.CreateCustomerActivity;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

/**
 * Picks one customer and returns its id under "customer_id" with result code 10085.
 */
public class CustomerSelectActivity extends MyActivity{
	
	private TextView no_ret_text;
	private CustomListView list_view;
	
	private CustomerSelectAdapter mAdapter;
	private CustomerSelectLogic mLogic;
	
	public static final int resultCode = 10085;
	
	private class CustomerListener implements OnClickListener,
	OnItemClickListener, OnRefreshListner{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.new_text:
				startActivity(new Intent(CustomerSelectActivity.this, CreateCustomerActivity.class));
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Row positions are shifted down by one to index the logic's list; the logic ignores
			// indexes outside that list.
			mLogic.onItemClick(arg2 - 1);
		}

		@Override
		public void onHeadLoading() {
			mLogic.onHeadLoading();
		}
		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_select);
		init();
	}
	
	@Override
	protected void onRestart() {
		// Returning from another screen, such as customer creation, reloads customers from the
		// database so the list matches it.
		mLogic.onGetCustomerData();
		super.onRestart();
	}
	
	private void init(){
		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		list_view = (CustomListView) findViewById(R.id.list_view);
		CustomerListener listener = new CustomerListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.new_text).setOnClickListener(listener);
		list_view.setOnItemClickListener(listener);
		list_view.setOnRefreshListner(listener);
		
		mLogic = new CustomerSelectLogic(this);
		mAdapter = new CustomerSelectAdapter(this, mLogic);
		list_view.setAdapter(mAdapter);
		// initData runs only after the adapter is attached, because it notifies the adapter and
		// toggles the tip.
		mLogic.initData();
		
		list_view.onRefreshHeadView(true);
	}
	
	protected void onShowTips(boolean isShow){
		no_ret_text.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}
	
	protected void onRefreshComplete(){
		list_view.onRefreshComplete();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver that initData registered.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
}
