/*
 * Shows one customer's follow records as a paged list titled with the type string from the
 * launching intent. init builds the logic and adapter and registers the logic's receiver. If the
 * intent's record count is positive it starts the header refresh and asks the logic for the first
 * page; otherwise it only shows the empty-result text. Footer loading asks the logic for each
 * further page. The protected methods just forward refresh and footer-lock changes to the list
 * view and adapter. Every exit path (back key, back image, destroy) calls adapter.onDestroy to
 * release audio.
 */
package com.quadalix.cn.customer.followrecord;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnFootListener;

public class CustomerFollowRecordDetail extends MyActivity{
	
	public static final String Key_TypeStr = "type_str", Key_RecordNum = "record_num", Key_IdType = "key_type",
			Key_StartTime = "start_time", Key_EndTime = "end_time",Key_Id="key_id";
	
	private CustomListView listView;
	private TextView no_ret_text;
	
	private CustomerFollowRecordDetailLogic logic;
	private CustomerFollowRecordDetailAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_record_info_list);
		init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Audio is released before default back handling finishes the activity, so
		// adapter.onDestroy can run twice: here and again in onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			adapter.onDestroy();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in init, so the logic stops receiving broadcasts before the
		// activity is torn down.
		logic.unregisterReceiver();
		adapter.onDestroy();
		super.onDestroy();
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		adapter.onWindowFocusChanged(hasFocus);
	}
	
	private void init(){
		TextView title_text = (TextView)findViewById(R.id.title_text);
		listView = (CustomListView)findViewById(R.id.listView);
		no_ret_text = (TextView)findViewById(R.id.no_ret_text);
		
		listView.setHeaderLock(false);
		
		MyListener listener = new MyListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		listView.setOnFootListener(listener);
		
		// A missing count extra becomes 0, which takes the empty-result branch below.
		String typeStr = getIntent().getStringExtra(Key_TypeStr);
		int num = getIntent().getIntExtra(Key_RecordNum, 0);
		title_text.setText(typeStr);
		
		logic = new CustomerFollowRecordDetailLogic(this, typeStr);
		adapter = new CustomerFollowRecordDetailAdapter(this,logic,listView);
		listView.setAdapter(adapter);
		// The receiver is registered only after the adapter is attached, so any update it triggers
		// has a list to refresh.
		logic.registerReceiver();
		
		// Only a positive count starts loading; with 0 the list stays empty and no request is
		// made.
		if(num > 0){
			listView.onRefreshHeadView(false);
			logic.loadMoreData();
		}else{
			no_ret_text.setVisibility(View.VISIBLE);
		}
	}

	protected void onRefreshComplete() {
		listView.onRefreshComplete();
	}

	protected void onRefreshAdapter() {
		adapter.notifyDataSetChanged();
	}
	
	protected void setFooterLock(boolean isUnLock) {
		listView.setFooterLock(isUnLock);
	}

	class MyListener implements View.OnClickListener,OnFootListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_image:
				adapter.onDestroy();
				CustomerFollowRecordDetail.this.finish();
				break;
			}
		}

		@Override
		public boolean onFootComplete() {
			return false ;
		}

		@Override
		public void onFootLoading() {
			// Each footer pull asks the logic for the next page; the logic decides what that page
			// is.
			logic.loadMoreData();
		}
	}
	
}
