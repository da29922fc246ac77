/*
 * Loads the repayment plans of one contract into PaymentData and sums their planned and repaid
 * amounts. It turns those sums into a whole-number percentage and tells the activity to refresh.
 * The adapter reads the totals and progress through the getters after initData. onItemClick opens
 * a chosen plan's detail screen for a result.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;
import android.os.Bundle;

import com.quadalix.cn.customer.contract.repayplan.PaymentData;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;
import com.quadalix.cn.customer.contract.repayplan.RepayPlanInfoActivity;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class InfoPaymentLogic {

	private PaymentData mPaymentData;
	
	/**
	 * These totals and progress hold stale values until initData runs again.
	 */
	private double Plan_money;
	private double Back_money;
	private int progress;
	
	private ContractInfoActivity mInfo;
	private final int con_id;
	private TeamApplication mApplication;
	
	public InfoPaymentLogic(ContractInfoActivity mInfo, int con_id){
		this.mInfo = mInfo;
		this.con_id = con_id;
		this.mApplication = (TeamApplication) mInfo.getApplication();
		mPaymentData = new PaymentData();
	}
	
	protected PaymentData getPaymentData() {
		return mPaymentData;
	}

	/**
	 * Collects getPlan_id of each plan, in list order.
	 */
	protected ArrayList<Integer> getPaymentIdList(){
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for(int i = 0; i < mPaymentData.getPlanListSize(); i++){
			list.add(mPaymentData.getPlanListItem(i).getPlan_id());
		}
		return list;
	}

	protected double getPlan_money() {
		return Plan_money;
	}

	protected double getBack_money() {
		return Back_money;
	}
	
	protected int getProgress() {
		return progress;
	}

	
	protected void initData(){
		mApplication.getSQLiteHelper().queryRepayPlan(mApplication, mApplication.getUserInfo().getTeamId(), 
				mApplication.getUserInfo().getUserId(), con_id, mPaymentData);
		
		// Resets the totals so repeated loads do not add onto earlier sums.
		this.Plan_money = 0;
		this.Back_money = 0;
		for(int i = 0; i < mPaymentData.getPlanListSize(); i++){
			PlanItem mItem = mPaymentData.getPlanListItem(i);
			Plan_money = Plan_money + mItem.getPlan_money();
			Back_money = Back_money + mItem.getBack_money();
		}
		// With nothing planned, progress is 0 if nothing was repaid and 100 if anything was, which
		// avoids dividing by zero.
		if(Plan_money == 0){
			if(Back_money == 0){
				progress = 0;
			} else{
				progress = 100;
			}
		} else{
			// Truncates toward zero and caps at 100. For example, 2500 of 10000 gives 25, 3390 of
			// 10000 gives 33, and 12000 of 10000 gives 120, capped to 100.
			progress = (int) (Back_money / Plan_money * 100);
			progress = progress > 100 ? 100 : progress;
		}
		mInfo.onNotifyPaymentSetChanged();
	}
	
	protected void onItemClick(int index){
		// The index is into the plan list, not an adapter position, and out-of-range values do
		// nothing.
		if(index >= 0 && index < mPaymentData.getPlanListSize()){
			PlanItem mItem = mPaymentData.getPlanListItem(index);
			Intent intent = new Intent(mInfo, RepayPlanInfoActivity.class);
			
			Bundle mBundle = new Bundle();
			// Passes the plan item as a Parcelable under the key "PlanItem".
			mBundle.putParcelable("PlanItem", mItem);
			intent.putExtras(mBundle);
			// Started with request code 1, so the activity's result handling can tell this
			// screen's result apart.
			mInfo.startActivityForResult(intent, 1);
		}
	}
}
