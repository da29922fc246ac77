/*
 * Screen for choosing which of a customer's contacters are linked to a business. A list shows
 * every contacter with a tick, a tap toggles it, and the complete button sends the chosen set. All
 * decisions and server traffic live in ContactsSelectLogic. This class holds the views and exposes
 * refresh, dialog and list-update hooks that the logic calls back. The broadcast receiver
 * registered in init is unregistered in onDestroy.
 */
package com.quadalix.cn.customer.business;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.dialog.ProgressDialog.CancelListener;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnRefreshListner;

public class ContactsSelectActivity extends MyActivity{

	private TextView no_ret_text;
	private TextView complete_text;
	private CustomListView list_view;
	private ProgressDialog mProgressDialog;
	
	private ContactsSelectLogic mLogic;
	private ContactsSelectAdapter adapter;
	
	private class ContactsSelectListener implements OnItemClickListener, 
	OnClickListener, CancelListener, OnRefreshListner{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.complete_text:
				mLogic.onComplete();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The list's position 0 is not a data row, so positions are shifted down by one; a tap
			// on row 1 toggles the contacter at index 0.
			mLogic.onItemClick(arg2 - 1);
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling only closes the dialog; a request already sent is not withdrawn.
			mProgressDialog.cancelDialog();
		}

		@Override
		public void onHeadLoading() {
			mLogic.getCustomerContacterList();
		}
		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_addcontacts);
		init();
	}
	
	private void init(){
		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		complete_text = (TextView) findViewById(R.id.complete_text);
		list_view = (CustomListView) findViewById(R.id.list_view);
		ContactsSelectListener listener = new ContactsSelectListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		complete_text.setOnClickListener(listener);
		list_view.setOnItemClickListener(listener);
		list_view.setOnRefreshListner(listener);
		mProgressDialog = new ProgressDialog(this, listener);
		// The logic is created before the adapter because the adapter reads the customer id and
		// the selection from it.
		mLogic = new ContactsSelectLogic(this);
		adapter = new ContactsSelectAdapter(this, mLogic);
		list_view.setAdapter(adapter);
		mLogic.onRegisterReceiver();
		mLogic.loadDataFirst();
	}

	protected void onRefreshHeadView(){
		list_view.onRefreshHeadView(true);
	}
	
	private void showNoRetTips(){
		// An empty list shows the no-result text and hides the complete button, so complete cannot
		// be pressed while there is nothing to choose.
		if(adapter.getCount() <= 0){
			no_ret_text.setVisibility(View.VISIBLE);
			complete_text.setVisibility(View.GONE);
		}else{
			no_ret_text.setVisibility(View.GONE);
			complete_text.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onNotifyDataSetChanged(){
		list_view.onRefreshComplete();
		adapter.notifyDataSetChanged();
		showNoRetTips();
	}
	
	protected void onShowProgressDialog(){
		mProgressDialog.showDialog("", R.string.audir_processing_prompt);
	}
	
	protected void onCancelProgressDialog(){
		mProgressDialog.cancelDialog();
	}
	
	protected boolean isShowing(){
		return mProgressDialog.isShowing();
	}
	
	@Override
	protected void onDestroy() {
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}
	
}
