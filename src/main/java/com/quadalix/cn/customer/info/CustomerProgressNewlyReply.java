/*
 * Shows a list of newly received replies with a back button and an optional footer for loading
 * earlier records. The logic object supplies counts and reply data, and the adapter reads the
 * logic each time it binds a row. Tapping a reply row forwards its index to the logic. Tapping the
 * footer or pulling past the list end loads one more batch of local replies and refreshes the
 * adapter.
 */
package com.quadalix.cn.customer.info;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.view.CustomListView;
import com.quadalix.view.OnFootListener;

public class CustomerProgressNewlyReply extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnFootListener{
	
	public static final String CUSTOMER_ID_STRING = "Customer_id";
	public static final String BUSINESS_ID_STRING = "Business_id";
	public static final String CLUE_ID_STRING = "Clue_id";
	
	private CustomListView listView;
	private FrameLayout footerView;
	private CustomerProgressNewlyReplyLogic mLogic;
	private CustomerProgressNewlyReplyAdapter mAdapter;
	
	/**
	 * These are fixed view ids given to the footer's text and spinner so that onItemClick can find
	 * and toggle them later.
	 */
	private final int footer_id_tv = 0xf01;
	private final int footer_id_bar = 0xf02;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_daily);
		init();
	}
	
	private void init(){
		
		listView = (CustomListView) findViewById(R.id.daily_data_list);
		listView.setHeaderLock(false);
		listView.setFooterLock(false);
		
		findViewById(R.id.back_image).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnFootListener(this);
		listView.setHeaderLock(false);
		
		mLogic = new CustomerProgressNewlyReplyLogic(this);
		// addFooterView asks mLogic for the earlier record count, so it must run after the logic
		// is created and before the adapter is set.
		addFooterView();
		
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new CustomerProgressNewlyReplyAdapter(this, mLogic, listView);
		listView.setAdapter(mAdapter);
	}
	
	private void addFooterView(){
		// The footer is built only when earlier records exist; otherwise footerView stays null,
		// and the null checks in onItemClick depend on that.
		if(mLogic.getEarlyRecordNum() > 0){
			AbsListView.LayoutParams mFP = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			footerView = new FrameLayout(this);
			footerView.setLayoutParams(mFP);
			
			FrameLayout.LayoutParams mLL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mLL.gravity = Gravity.CENTER;
			TextView tv = new TextView(this);
			tv.setPadding(0, 15, 0, 15);
			tv.setLayoutParams(mLL);
			tv.setId(footer_id_tv);
			tv.setText(R.string.check_early_record);
			tv.setTextSize(18);
			tv.setTextColor(0xff4d4d4d);
			footerView.addView(tv);
			
			FrameLayout.LayoutParams mPL = new FrameLayout.LayoutParams(40, 40);
			mPL.gravity = Gravity.CENTER;
			ProgressBar bar = new ProgressBar(this);
			bar.setLayoutParams(mPL);
			bar.setId(footer_id_bar);
			bar.setVisibility(View.GONE);
			footerView.addView(bar);
			
			FrameLayout.LayoutParams mIL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, 1);
			mIL.gravity = Gravity.BOTTOM;
			ImageView line = new ImageView(this);
			line.setLayoutParams(mIL);
			line.setBackgroundColor(0xffd9d9d9);
			footerView.addView(line);
			listView.addFooterView(footerView);
		}
	}
	
	/**
	 * The footer is unlocked only when isFinish is true; the list's refresh state ends in either
	 * case.
	 */
	protected void onRefreshComplete(boolean isFinish){
		if(isFinish)
			listView.setFooterLock(false);
		listView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// With 3 new messages, positions 1 to 3 go to the logic as indexes 0 to 2, and position 4
		// or higher takes the footer branch.
		if(position < mLogic.getNewlyMsgSize() + 1){
			mLogic.onItemClick(position - 1);
		}else{
			// Locking the footer and swapping the text for the spinner covers the load; the footer
			// is then removed, so this branch runs once.
			listView.setFooterLock(true);
			if(footerView != null){
				footerView.findViewById(footer_id_tv).setVisibility(View.GONE);
				footerView.findViewById(footer_id_bar).setVisibility(View.VISIBLE);
			}
			mLogic.getLocalReplyData(1);
			if(footerView != null)
				listView.removeFooterView(footerView);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returning false tells the list the footer has not finished loading.
	 */
	@Override
	public boolean onFootComplete() {
		return false;
	}

	@Override
	public void onFootLoading() {
		
		// This is the same local load that the footer tap starts, followed by a refresh so the new
		// rows appear.
		mLogic.getLocalReplyData(1);
		mAdapter.notifyDataSetChanged();
	}

}
