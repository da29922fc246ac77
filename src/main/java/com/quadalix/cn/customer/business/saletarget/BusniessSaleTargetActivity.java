/*
 * Shows a user's sales target progress for a chosen period: the target, the amount completed and a
 * weighted profit figure, drawn on a round progress bar. The activity only forwards input to
 * BusniessSaleTargetLogic and exposes protected methods that the logic calls back to update the
 * views. One inner listener handles clicks, progress-dialog cancel and the date filter menu. The
 * logic registers a broadcast receiver during setup, and that receiver is unregistered when the
 * activity is destroyed.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.customer.FilterMenu;
import com.quadalix.dialog.ProgressDialog;
import com.quadalix.view.RoundProgressBar;

import java.text.DecimalFormat;
import java.text.Format;

public class BusniessSaleTargetActivity extends MyActivity{

	private BusniessSaleTargetLogic mLogic;
	private TextView data_sift_text,name_text,subordinate_text,date_text,target_text,profit_text,pre_profit_text;
	private RoundProgressBar proBar;
	private ProgressDialog mProgressDialog;
	private FilterMenu dateFilterMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_sale_target);
		init();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the user picker and the target settings screen use request code 1, so the logic
		// tells them apart by result code.
		mLogic.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the receiver registration done in the logic's initData. This assumes initData has
		// run.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init(){
		data_sift_text = (TextView)findViewById(R.id.data_sift_text);
		name_text = (TextView)findViewById(R.id.name_text);
		subordinate_text = (TextView)findViewById(R.id.subordinate_text);
		date_text = (TextView)findViewById(R.id.target_date_text);
		proBar = (RoundProgressBar)findViewById(R.id.roundProgressBar);
		target_text = (TextView)findViewById(R.id.target_text);
		profit_text = (TextView)findViewById(R.id.target_profit_text);
		pre_profit_text = (TextView)findViewById(R.id.target_pre_profit_text);
		
		BusniessSaleTargetListener listener = new BusniessSaleTargetListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.date_layout).setOnClickListener(listener);
		findViewById(R.id.name_layout).setOnClickListener(listener);
		findViewById(R.id.subordinate_layout).setOnClickListener(listener);
		findViewById(R.id.set_text).setOnClickListener(listener);
		
		// The listener must exist before the dialog and the menu, because both report back through
		// it.
		mProgressDialog = new ProgressDialog(this, listener);
		mLogic = new BusniessSaleTargetLogic(this);
		
		// The logic is built first because the menu takes its year and period arrays.
		dateFilterMenu = new FilterMenu(this, findViewById(R.id.top_layout), null,
				(ImageView) findViewById(R.id.data_sift_img), mLogic.getYearArr(),
				mLogic.getMonthArr(), listener);
		// This must come after the menu is built: initData calls initSelectedIdx, which uses
		// dateFilterMenu.
		mLogic.initData();
	}
	
	protected void initSelectedIdx(int year_idx,int month_idx){
		dateFilterMenu.initSelectedIdx(year_idx, month_idx);
	}
	
	protected void onShowTitleSift(String date) {
		date_text.setText(date);
	}
	
	protected void onShowName(String name){
		name_text.setText(name);
	}
	
	protected void onShowIsIncludeSubordinate(boolean isInclude){
		if(isInclude){
			subordinate_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selected_logo_3, 0);
		}else{
			subordinate_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.not_selected_logo_3, 0);
		}
	}
	
	/**
	 * The bar's max is the target and its progress is the completed amount. The numbers are
	 * grouped with commas, so 1234567 shows as 1,234,567.
	 */
	protected void setTargetComplete(int target,int complete,int profit){
		proBar.setMax(target);
		proBar.setProgress(complete);
		Format mFormat = new DecimalFormat("#,##0");
		target_text.setText(mFormat.format(target));
		profit_text.setText(mFormat.format(complete));
		pre_profit_text.setText(mFormat.format(profit));
	}
	
	
	protected void onShowProgressDialog() {
		// The empty string is passed as the dialog's tag.
		mProgressDialog.showDialog("", R.string.get_processing_prompt);
	}

	protected void onCancelProgressDialog() {
		mProgressDialog.cancelDialog();
	}

	protected boolean isShowing() {
		return mProgressDialog.isShowing();
	}
	
	/**
	 * A single object serves as the click handler, the dialog cancel callback and the filter menu
	 * callback, so every event from this screen goes through one place.
	 */
	private class BusniessSaleTargetListener implements View.OnClickListener,
			ProgressDialog.CancelListener,FilterMenu.FilterListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				BusniessSaleTargetActivity.this.finish();
				break;
			case R.id.date_layout:
				dateFilterMenu.showMenu();
				break;
			case R.id.name_layout:
				mLogic.onUserName();
				break;
			case R.id.subordinate_layout:
				// Flips the subordinate flag. The logic fetches again only when the value actually
				// changes.
				mLogic.setIncludeSubordinate(mLogic.isIs_include_under() ? false : true);
				break;
			case R.id.set_text:
				// A result code of 10101 from this screen makes the logic refetch.
				startActivityForResult(new Intent(BusniessSaleTargetActivity.this, BusniessSaleMyTargetActivity.class), 1);
				break;
			}
		}

		@Override
		public void onCancel(String tag) {
			// Cancelling only closes the dialog. The request is not withdrawn, so a late reply can
			// still update the views.
			mProgressDialog.cancelDialog();
		}

		@Override
		public void dateMenuClose() {
			data_sift_text.setTextColor(getResources().getColor(R.color.text_686868));
		}

		@Override
		public void dateMenuOpen() {
			data_sift_text.setTextColor(getResources().getColor(R.color.text_3298e6));
		}

		@Override
		public void dateSelectedRet(int leftSelectedIdx, int rightSelectedIdx) {
			// The indices are the year position and the period position in the logic's arrays.
			mLogic.onDate(leftSelectedIdx, rightSelectedIdx);
		}

	}

}
