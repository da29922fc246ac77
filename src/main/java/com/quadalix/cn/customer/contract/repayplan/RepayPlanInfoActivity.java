/*
 * Hosts the list screen for one repayment plan. It builds the views and wires one listener object
 * for the back and menu clicks, pull-to-refresh, row taps and popup-menu choices. All of these
 * lead to RepayPlanInfoLogic, while onShowTitle, onNotifyDataSetChanged and onRefreshComplete
 * expose view updates. onDestroy unregisters the logic's receiver.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.menu.MenuCreate;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

public class RepayPlanInfoActivity extends MyActivity{
	
	private CustomListView listView;
	private RepayPlanInfoLogic mLogic;
	private RepayPlanInfoAdapter mAdapter;
	private TextView title_text;
	private MenuCreate menuCreate;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_info);
		init();
	}

	/**
	 * Every result is forwarded to the logic unfiltered; the logic decides by request and result
	 * codes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mLogic.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
	private void init(){
		
		this.title_text = (TextView)findViewById(R.id.title_text);
		this.listView = (CustomListView)findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ImageView info_menu_image = (ImageView)findViewById(R.id.info_menu_image);
		
		RepayPlanInfoListener listener = new RepayPlanInfoListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		info_menu_image.setOnClickListener(listener);
		listView.setOnRefreshListner(listener);
		listView.setOnItemClickListener(listener);
		// The order of these labels and icons fixes the menu indices handled in onItemClick(int):
		// 0 creates a repayment record and 1 creates an invoice record.
		this.menuCreate = new MenuCreate(this, new int[]{R.string.con_create_repay_log, R.string.con_create_invoice_log}, 
				new int[]{R.drawable.con_create_repay, R.drawable.con_create_invoice_log}, info_menu_image, listener);
		
		// The logic must exist before the adapter, because the adapter reads its list for the row
		// count. initData runs before the header refresh is started.
		this.mLogic = new RepayPlanInfoLogic(this);
		this.mAdapter = new RepayPlanInfoAdapter(this, mLogic);
		listView.setAdapter(mAdapter);
		mLogic.initData();
		listView.onRefreshHeadView(true);
	}
	
	protected void onShowTitle(String title){
		title_text.setText(title);
	}
	
	protected void onNotifyDataSetChanged(){
		mAdapter.notifyDataSetChanged();
	}

	protected void onRefreshComplete(){
		listView.onRefreshComplete();
	}
	
	class RepayPlanInfoListener implements View.OnClickListener, OnRefreshListner, AdapterView.OnItemClickListener, MenuCreate.MenuItemClick{
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.info_menu_image:
				menuCreate.showMenu();
				break;

			default:
				break;
			}
		}
		
		public void onHeadLoading() {
			mLogic.onHeadLoading();
		}
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The clicked position is shifted down by one before reaching the logic, so the first
			// list row arrives as -1.
			mLogic.onItemClick(arg2 - 1);
		}

		/**
		 * Menu indices follow the order of the arrays passed to MenuCreate in init.
		 */
		public void onItemClick(int idx) {
			switch (idx) {
			case 0:
				mLogic.onGotCreateRepay();
				break;
			case 1:
				mLogic.onGotCreateInvoice();
				break;
			default:
				break;
			}
		}
		
	}
}
