/*
 * Holds one user's monthly sales targets for a selected year and exchanges them with the server.
 * initData takes the current time from the application, selects that year, shows it and requests
 * the year's targets through the TCP manager. onRevGetSellObjectiveList handles the reply JSON,
 * fills moneyArr and pushes the totals to the activity. Edits arrive one month at a time through
 * onInputTargetMonth, which checks the text and keeps the quarter and year totals current. onSave
 * sends all twelve values, and onRevSetSellObjective handles the reply.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class BusniessSaleMyTargetLogic {
	
	private BusniessSaleMyTargetActivity mSaleMyTarget;
	private BusniessSaleMyTargetReceiver mReceiver;
	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	private TeamToast mToast;
	/**
	 * Targets for January to December of the shown year, with index 0 as January. targetAll is
	 * kept equal to their sum.
	 */
	private final int[] moneyArr = new int[12];
	private SaleTargetData mSaleData;
	private int Year,MONTH,year,targetAll;
	/**
	 * Largest amount a single month accepts.
	 */
	private final int MaxMoney = 99999999;
	private final String[] sale_year;
	
	public BusniessSaleMyTargetLogic(BusniessSaleMyTargetActivity mSaleMyTarget) {
		this.mSaleMyTarget = mSaleMyTarget;
		mApplication = (TeamApplication) this.mSaleMyTarget.getApplication();
		mJsonManager = new CustomerJsonManager(mApplication);
		mToast = TeamToast.getToast(mSaleMyTarget);
		mSaleData = new SaleTargetData();
		// 79 labels covering 1970 through 2048. A label's index is year - 1970, so index 50 is
		// 2020.
		sale_year = new String[79];
		for (int i = 0; i < sale_year.length; i++) {
			sale_year[i] = (i+1970)+"年";
		}
	}
	
	protected void initData(){
		Calendar calendar = Calendar.getInstance();
		// The time is in seconds, hence the * 1000L. Calendar.MONTH is 0-based, so MONTH becomes
		// 1..12. Year and MONTH keep today's values, while year tracks the year shown.
		calendar.setTimeInMillis(mApplication.getCurrSystermTime()*1000L);
		Year = calendar.get(Calendar.YEAR);
		MONTH = calendar.get(Calendar.MONTH)+1;
		year = Year;
		mSaleMyTarget.onShowTitleSift(sale_year[year-1970]);
		// The range runs from January 1 00:00 of the year to one second before January 1 of the
		// next year, in local time, as epoch seconds.
		calendar.set(year, 0, 1, 0, 0, 0);
		long start_time = calendar.getTimeInMillis()/1000;
		calendar.set(year+1, 0, 1, 0, 0, 0);
		long end_time = calendar.getTimeInMillis()/1000 - 1;
		mSaleMyTarget.onSetMenu(year - 1970);
		onRegisterReceiver();
		getSellData(start_time, end_time);
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new BusniessSaleMyTargetReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		mSaleMyTarget.registerReceiver(mReceiver, filter);
	}
	
	protected void onUnRegisterReceiver(){
		mSaleMyTarget.unregisterReceiver(mReceiver);
	}
	
	/**
	 * Index of the first editable month. In the current year it is the current month (MONTH 3
	 * gives 2); a past year gives 12, so nothing is editable, and a future year gives 0, so
	 * everything is.
	 */
	protected int getUpdateIndex(){
		int index = 0;
		if (Year == year) {
			index = MONTH-1;
		}else if (Year >  year) {
			index = 12;
		}else if (Year <  year) {
			index = 0;
		}
		return index;
	}
	
	protected void onDate(int index){
		// Picking the year already shown does nothing. Otherwise the same range and request steps
		// as initData run for the new year.
		if (year != (index+1970)) {
			year = index+1970;
			Calendar calendar = Calendar.getInstance();
			mSaleMyTarget.onShowTitleSift(sale_year[index]);
			calendar.set(year, 0, 1, 0, 0, 0);
			long start_time = calendar.getTimeInMillis()/1000;
			calendar.set(year+1, 0, 1, 0, 0, 0);
			long end_time = calendar.getTimeInMillis()/1000 - 1;
			mSaleMyTarget.onSetMenu(year - 1970);
			getSellData(start_time, end_time);			
		}
	}
	
	protected String[] getSale_year() {
		return sale_year;
	}

	protected void getSellData(long start_time, long end_time){
		// Start and end are stored so the reply can be matched against this request.
		mSaleData.clearData();
		mSaleData.setStart_time(start_time);
		mSaleData.setEnd_time(end_time);
		mSaleMyTarget.onShowProgressDialog();
		byte[] data = mJsonManager.getSellObjectiveList(mApplication.getUserInfo().getUserId(), start_time, end_time, 0);
		mApplication.getTcpManager().onAddSendData(true, data);
	}
	
	protected void onRevGetSellObjectiveList(String json){
		long[] result = mJsonManager.onRevGetSellObjectiveList(json,mSaleData);
		// Codes below 20000 take the success path. A reply only counts when its start and end
		// match the last request and result[3] is 0, so a reply for an earlier year choice is
		// ignored and leaves the dialog showing.
		if (result[0] < 20000) {
			if(result[1] == mSaleData.getStart_time() && result[2] == mSaleData.getEnd_time() && result[3] == 0)
			{
				mSaleMyTarget.onCancelProgressDialog();
				for (int i = 0; i < moneyArr.length; i++) {
					Calendar calendar = Calendar.getInstance();
					// Each month's key is the epoch second of its first day in the shown year.
					calendar.set(year, i, 1, 0, 0, 0);
					long time = calendar.getTimeInMillis()/1000;
					moneyArr[i] = mSaleData.getTargetMap(mApplication.getUserInfo().getUserId()).getSaleMap(time);
					onSetData();
				}			
			}
		} else {
			mSaleMyTarget.onCancelProgressDialog();
		}
	}
	
	public void onSave(){
		mSaleMyTarget.onShowProgressDialog();
		byte[] data = mJsonManager.getSetSellObjective(year, moneyArr);
		mApplication.getTcpManager().onAddSendData(true, data);
	}
	
	protected void onSetData(){
		targetAll = 0;
		for (int i = 0; i < moneyArr.length; i++) {
			// Setting each field fires its watcher, which passes the value through
			// onInputTargetMonth.
			mSaleMyTarget.onShowTargetMonth(i+1, moneyArr[i]>0?""+moneyArr[i]:"0");
			targetAll += moneyArr[i];
		}
		mSaleMyTarget.onShowFirstQuarter(""+(moneyArr[0]+moneyArr[1]+moneyArr[2]));
		mSaleMyTarget.onShowSecondQuarter(""+(moneyArr[3]+moneyArr[4]+moneyArr[5]));
		mSaleMyTarget.onShowThirdQuarter(""+(moneyArr[6]+moneyArr[7]+moneyArr[8]));
		mSaleMyTarget.onShowFourthQuarter(""+(moneyArr[9]+moneyArr[10]+moneyArr[11]));
		mSaleMyTarget.onShowYearQuarter(""+targetAll);
	}
	
	protected void onInputTargetMonth(int month,String str,EditText target_edit){
		try {
			int target;
			// Blank or all-space text counts as 0.
			if (str.trim().length() == 0) {
				target = 0;
			}else {
				target = Integer.valueOf(str);		
			}
			// If the value is too large, the stored value (clamped to MaxMoney) is written back
			// and a toast is shown. For example, typing a ninth digit after 12345678 restores
			// 12345678.
			if (target > MaxMoney) {
				moneyArr[month-1] = moneyArr[month-1] <= MaxMoney?moneyArr[month-1]:MaxMoney;
				target_edit.setText(""+moneyArr[month-1]);
				target_edit.setSelection(target_edit.getText().length());
				mToast.showToast(R.string.fee_input_max);
			}else if (str.length() > str.trim().length()){
				target_edit.setText(str.trim());
				target_edit.setSelection(target_edit.getText().length());
			}else if (target != 0 && str.indexOf("0") == 0) {
				target_edit.setText(""+target);
				target_edit.setSelection(target_edit.getText().length());
			}else {
				// Updates the total by swapping out the old month value, then refreshes only the
				// quarter holding this month (1-3, 4-6, 7-9 or 10-12).
				targetAll -= moneyArr[month-1];
				moneyArr[month-1] = target;
				targetAll += moneyArr[month-1];
				if (month < 4) {
					mSaleMyTarget.onShowFirstQuarter(""+(moneyArr[0]+moneyArr[1]+moneyArr[2]));
				}else if (month < 7) {
					mSaleMyTarget.onShowSecondQuarter(""+(moneyArr[3]+moneyArr[4]+moneyArr[5]));
				}else if (month < 10) {
					mSaleMyTarget.onShowThirdQuarter(""+(moneyArr[6]+moneyArr[7]+moneyArr[8]));
				}else {
					mSaleMyTarget.onShowFourthQuarter(""+(moneyArr[9]+moneyArr[10]+moneyArr[11]));
				}
				mSaleMyTarget.onShowYearQuarter(""+targetAll);
			}
		} catch (NumberFormatException e) {
			// Non-digit text, or a number too large for an int, reverts the field to the stored
			// value.
			target_edit.setText(""+moneyArr[month-1]);
			mToast.showToast(R.string.fee_input_error);
		}
	}
	
	protected void onRevSetSellObjective(String json){
		int result = mJsonManager.getJsonResult(json);
		// On success the activity leaves edit mode, and the year and moneyArr go back to the
		// caller through setResult.
		mSaleMyTarget.onCancelProgressDialog();
		if (result < 20000) {
			mSaleMyTarget.onSaveStatus();
			Intent data = new Intent();
			data.putExtra(BusniessSaleMyTargetActivity.YEAR_STRING, year);
			data.putExtra(BusniessSaleMyTargetActivity.MONEY_STRING, moneyArr);
			mSaleMyTarget.setResult(BusniessSaleMyTargetActivity.resultCode, data);
			onSetData();
			mToast.showToast(R.string.crm_business_sale_set_success);
		}else {
			mToast.showToast(R.string.crm_business_sale_set_failure);
		}
	}
	
}
