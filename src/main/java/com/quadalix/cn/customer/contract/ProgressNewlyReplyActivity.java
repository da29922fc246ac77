/*
 * Shows the list of newly received replies for one contract. It builds a ProgressNewlyReplyLogic
 * that fills the shared InfoProgressData from the database, adds a footer for older records when
 * any exist, marks the contract's replies as read and hands the data to ProgressNewlyReplyAdapter.
 * Tapping a reply opens that reply's progress entry. A tap on the footer or a foot-loading event
 * pulls older records into the same data and refreshes the adapter.
 */
package com.quadalix.cn.customer.contract;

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

public class ProgressNewlyReplyActivity extends MyActivity {

	private CustomListView listView;
	private FrameLayout footerView;
	
	private ProgressNewlyReplyLogic mLogic;
	private ProgressNewlyReplyAdapter mAdapter;
	
	private final int footer_id_tv = 0x0f01;
	private final int footer_id_bar = 0x0f02;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_daily);		
		init();
	}
	
	private void init(){
		listView = (CustomListView) findViewById(R.id.daily_data_list);
		// Both locks start open; a footer tap closes the footer lock, and onRefreshComplete opens
		// it again once the logic reports that the load is finished.
		listView.setHeaderLock(false);
		listView.setFooterLock(false);
		
		ProgressNewlyReplyListener listener = new ProgressNewlyReplyListener();	
		
		findViewById(R.id.back_image).setOnClickListener(listener);
		
		listView.setOnItemClickListener(listener);
		listView.setOnFootListener(listener);
		
		mLogic = new ProgressNewlyReplyLogic(this);
		// initData must come before addFooterView, because the footer depends on an early-record
		// count that needs the loaded newly list; updateReplyStatus runs only after that decision.
		mLogic.initData();	
		addFooterView();		
		mLogic.updateReplyStatus();
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));	
		
		mAdapter = new ProgressNewlyReplyAdapter(this, mLogic, listView);
		listView.setAdapter(mAdapter);
	}
	
	private void addFooterView(){
		// Without older records no footer is built and footerView stays null, which the click
		// handler checks for.
		if(mLogic.getEarlyRecordNum() > 0){
			AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			footerView = new FrameLayout(this);
			footerView.setLayoutParams(lParams);		
			
			FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			lp1.gravity = Gravity.CENTER;
			
			TextView tv = new TextView(this);
			tv.setPadding(0, 15, 0, 15);
			tv.setLayoutParams(lp1);
			tv.setId(footer_id_tv);
			tv.setText(R.string.check_early_record);
			tv.setTextSize(18f);
			tv.setTextColor(0xff4d4d4d);	
			footerView.addView(tv);
			
			// The progress bar is fixed at 40 by 40 and stays hidden until a footer tap swaps it
			// in for the text.
			FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(40, 40);
			lp2.gravity = Gravity.CENTER;
			
			ProgressBar bar = new ProgressBar(this);
			bar.setLayoutParams(lp2);
			bar.setId(footer_id_bar);
			bar.setVisibility(View.GONE);
			footerView.addView(bar);
			
			FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 1);
			lp3.gravity = Gravity.BOTTOM;
			
			ImageView line = new ImageView(this);
			line.setLayoutParams(lp3);
			line.setBackgroundColor(0xffd9d9d9);
			footerView.addView(line);		
			
			listView.addFooterView(footerView);
		}
	}
	
	protected void onRefreshComplete(boolean isFinish){
		// The footer lock is reopened only when the load reports it finished, but the list's
		// refresh state is ended either way.
		if(isFinish)
			listView.setFooterLock(false);
		listView.onRefreshComplete();
	}
	
	class ProgressNewlyReplyListener implements View.OnClickListener, AdapterView.OnItemClickListener, OnFootListener{
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_image:
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is treated as a row ahead of the data, so positions 1 to n map to newly
			// list indexes 0 to n-1. With 3 newly replies, position 2 opens index 1, and position
			// 4 or later counts as the footer.
			if(position < mLogic.getProgressData().getNewlyListSize() + 1){
				mLogic.onItemClick(position - 1);
			}else{
				listView.setFooterLock(true);
				if(footerView != null){
					footerView.findViewById(footer_id_tv).setVisibility(View.GONE);
					footerView.findViewById(footer_id_bar).setVisibility(View.VISIBLE);
				}
				// Loads older records (flag 1) into the same data, then removes the footer and
				// refreshes, so the footer can be used only once.
				mLogic.getLocalReplyData(1);
				if(footerView != null)
					listView.removeFooterView(footerView);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFootLoading() {	
			// Loads more older records when the list reaches its foot.
			mLogic.getLocalReplyData(1);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public boolean onFootComplete() {		
			return false;
		}
	}
	
}
