/*
 * Builds sales target queries and turns the replies into view updates for
 * BusniessSaleTargetActivity. The selected period is kept as start and end times in Unix seconds
 * inside SaleTargetData, alongside a user ID and a subordinate flag. Any change to these sends a
 * new request over the TCP manager and shows the progress dialog. BusniessSaleTargetReceiver
 * delivers replies to onRevGetSellBusinessCountInfo, which checks them against the current state
 * before drawing. initData must run once, after the activity has built its filter menu.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.depart.StaffItem;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

public class BusniessSaleTargetLogic {

	private BusniessSaleTargetActivity mBusniess;
	private BusniessSaleTargetReceiver mReceiver;
	private TeamApplication mApplication;
	private DateLogic mDateLogic;
	private SaleTargetData mSaleData;
	private CustomerJsonManager mJsonManager;
	
	/**
	 * Labels for the filter menu. Positions in these arrays are the indices that onDate receives.
	 */
	private final String[] yearArr,monthArr;
	
	private int UserId;
	private boolean is_include_under;
	
	public BusniessSaleTargetLogic(BusniessSaleTargetActivity mBusniess){
		this.mBusniess = mBusniess;
		mApplication = (TeamApplication)mBusniess.getApplication();
		mDateLogic = new DateLogic(mBusniess);
		mSaleData = new SaleTargetData();
		mJsonManager = new CustomerJsonManager(mApplication);
		
		// There are 79 entries, covering 1970 through 2048. Year index = year − 1970, so any year
		// outside this range would fall outside the array.
		yearArr = new String[79];
		for (int i = 0; i < yearArr.length; i++) {
			yearArr[i] = (1970 + i) + "年";
		}
		String[] sale_m = mBusniess.getResources().getStringArray(R.array.sale_date);
		monthArr = new String[sale_m.length + 1];
		System.arraycopy(sale_m, 0, monthArr, 0, sale_m.length);
		// The extra last entry is the whole-year label. onDate's final branch handles that index.
		monthArr[monthArr.length - 1] = "全年";
	}
	
	protected void initData(){
		UserId = mApplication.getUserInfo().getUserId();
		Calendar calendar = Calendar.getInstance();
		// The application time is in seconds, so it is scaled to milliseconds.
		calendar.setTimeInMillis(mApplication.getCurrSystermTime() * 1000L);
		int year = calendar.get(Calendar.YEAR);
		int month_index = calendar.get(Calendar.MONTH);
		mBusniess.onShowTitleSift(yearArr[year - 1970] + monthArr[month_index]);
		mBusniess.initSelectedIdx(year - 1970, month_index);
		mBusniess.onShowName(mApplication.getUserInfo().getNick_name());
		
		is_include_under = true;
		mBusniess.onShowIsIncludeSubordinate(is_include_under);
		
		// The period runs from midnight on the first day to midnight at the start of the last day,
		// in seconds. Dividing by 1000 drops the leftover milliseconds from getInstance.
		calendar.set(year, month_index, 1, 0, 0, 0);
		long start_time = calendar.getTimeInMillis() / 1000L;
		int day = mDateLogic.getDaysOfMonth(year, month_index + 1);
		calendar.set(year, month_index, day, 0, 0, 0);
		long end_time = calendar.getTimeInMillis() / 1000L;
		
		// The receiver is registered before the first request is sent, so that reply cannot be
		// missed.
		onRegisterReceiver();
		mSaleData.setStart_time(start_time);
		mSaleData.setEnd_time(end_time);
		mBusniess.onShowProgressDialog();
		getSellData();
	}
	
	
	protected void onRegisterReceiver() {
		mReceiver = new BusniessSaleTargetReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mBusniess.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mBusniess.registerReceiver(mReceiver, filter);
		}

	}
	
	protected void onUnRegisterReceiver(){
		mBusniess.unregisterReceiver(mReceiver);
	}


	protected String[] getYearArr() {
		return yearArr;
	}


	protected String[] getMonthArr() {
		return monthArr;
	}
	
	protected void setIncludeSubordinate(boolean isInclude){
		if(isInclude != is_include_under){
			is_include_under = isInclude;
			mBusniess.onShowIsIncludeSubordinate(is_include_under);
			mBusniess.onShowProgressDialog();
			getSellData();
		}
		
	}

	protected boolean isIs_include_under() {
		return is_include_under;
	}
	
	/**
	 * The flag is sent as 1 or 0. The reply echoes it back, and onRevGetSellBusinessCountInfo
	 * compares against that echo.
	 */
	protected void getSellData(){
		byte[] data = mJsonManager.getSellBusinessCountInfo(UserId, 
				mSaleData.getStart_time(), mSaleData.getEnd_time(), is_include_under ? 1 : 0);
		mApplication.getTcpManager().onAddSendData(true,data);
	}
	
	protected void onRevGetSellBusinessCountInfo(String json){
		// The result holds a code, then the echoed start, end, flag and user ID. The data values
		// are filled into mSaleData.
		long[] result = mJsonManager.onRevGetSellBusinessCountInfo(json,mSaleData);
		// A code of 20000 or above only closes the dialog and leaves the shown figures unchanged.
		if(result[0] >= 20000){
			mBusniess.onCancelProgressDialog();
		}
		// only accept a reply that matches the currently requested range, subordinate flag and user
		if(result[0] < 20000 && result[1] == mSaleData.getStart_time() 
				&& result[2] == mSaleData.getEnd_time() 
				&& result[3] == (is_include_under == false ? 0 : 1) && result[4] == UserId){
			mBusniess.onCancelProgressDialog();
			int target = (int)mSaleData.getObjective_value();
			int complete = (int)mSaleData.getComplete_value();
			
			// Profit is the completed amount plus the step values weighted 0.1, 0.3, 0.5 and 0.8.
			// For example, complete 1000 and first step 100 give 1010. The int casts truncate.
			double profit =  mSaleData.getComplete_value() + mSaleData.getFirst_step_value() * 0.1
					 + mSaleData.getSecond_step_value() * 0.3 + mSaleData.getThird_step_value() * 0.5
					 + mSaleData.getFourth_step_value() * 0.8;
			mBusniess.setTargetComplete(target, complete, (int)profit);
		}
	}
	
	protected void onDate(int yearIdx,int monthIdx){
		int year = 1970 + yearIdx;
		long start_time = 0;
		long end_time = 0;
		Calendar calendar = Calendar.getInstance();
		// 0-11: single month, 12-15: quarters, 16-17: half years, otherwise the whole year
		if(monthIdx < 12){
			calendar.set(year, monthIdx, 1, 0, 0, 0);
			start_time = calendar.getTimeInMillis() / 1000L;
			int day = mDateLogic.getDaysOfMonth(year, monthIdx + 1);
			calendar.set(year, monthIdx, day, 0, 0, 0);
			end_time = calendar.getTimeInMillis() / 1000L;
		}else if(monthIdx == 12){
			calendar.set(year, 0, 1, 0, 0, 0);
			start_time = calendar.getTimeInMillis() / 1000L;
			// The first quarter ends at midnight on March 31. The other fixed ranges below follow
			// the same pattern.
			calendar.set(year, 2, 31, 0, 0, 0);
			end_time = calendar.getTimeInMillis() / 1000L;
		}else if(monthIdx == 13){
			calendar.set(year, 3, 1, 0, 0, 0);
			start_time = calendar.getTimeInMillis() / 1000L;
			calendar.set(year, 5, 30, 0, 0, 0);
			end_time = calendar.getTimeInMillis() / 1000L;
		}else if(monthIdx == 14){
			calendar.set(year, 6, 1, 0, 0, 0);
			start_time = calendar.getTimeInMillis() / 1000L;
			calendar.set(year, 8, 30, 0, 0, 0);
			end_time = calendar.getTimeInMillis() / 1000L;
		}else if(monthIdx == 15){
			calendar.set(year, 9, 1, 0, 0, 0);
			start_time = calendar.getTimeInMillis() / 1000L;
			calendar.set(year, 11, 31, 0, 0, 0);
			end_time = calendar.getTimeInMillis() / 1000L;
		}else if(monthIdx == 16){
			calendar.set(year, 0, 1, 0, 0, 0);
			start_time = calendar.getTimeInMillis() / 1000L;
			calendar.set(year, 5, 30, 0, 0, 0);
			end_time = calendar.getTimeInMillis() / 1000L;
		}else if(monthIdx == 17){
			calendar.set(year, 6, 1, 0, 0, 0);
			start_time = calendar.getTimeInMillis() / 1000L;
			calendar.set(year, 11, 31, 0, 0, 0);
			end_time = calendar.getTimeInMillis() / 1000L;
		}else{
			calendar.set(year, 0, 1, 0, 0, 0);
			start_time = calendar.getTimeInMillis() / 1000L;
			calendar.set(year, 11, 31, 0, 0, 0);
			end_time = calendar.getTimeInMillis() / 1000L;
		}
		
		mBusniess.onShowTitleSift(yearArr[yearIdx] + monthArr[monthIdx]);
		mSaleData.setStart_time(start_time);
		mSaleData.setEnd_time(end_time);
		mBusniess.onShowProgressDialog();
		getSellData();
	}
	
	protected void onUserName(){
		Intent intent = new Intent(mBusniess,UserActivity.class);
		intent.putExtra("UserId", UserId);
		mBusniess.startActivityForResult(intent, 1);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// 10101 comes from the target settings screen. The result is passed up to this activity's
		// caller.
		if(resultCode == 10101){
			if(data != null){
				mBusniess.setResult(10101, data);
				int year = data.getIntExtra("Year", 0);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(mApplication.getSystermTime() * 1000L);
				int mYear = calendar.get(Calendar.YEAR);
				// A refetch happens only while viewing one's own figures for the current year,
				// since only those can change after setting targets.
				if(UserId == mApplication.getUserInfo().getUserId() && year == mYear){
					getSellData();
				}
			}
			return;
		}
		// 1000 comes from UserActivity with the picked staff ID. Picking the same user again sends
		// no request.
		if(resultCode == 1000){
			if(data != null){
				int UserId = data.getIntExtra("UserId", 0);
				if(UserId != this.UserId){
					this.UserId = UserId;
					StaffItem item = mApplication.getDepartData().getStaffMap(UserId);
					mBusniess.onShowName(item.getUserName());
					mBusniess.onShowProgressDialog();
					getSellData();
				}
			}
		}
	}
}
