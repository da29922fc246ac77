/*
 * Drives a screen that shows one repayment plan entry with its repayment and invoice records. The
 * constructor reads the plan entry from the launching intent. initData sets the title, loads the
 * records from the local SQLite helper into one shared list, then registers a receiver so that
 * server replies cause a reload. A pull-down refresh sends a request through the TCP manager, and
 * the reply is stored and the list rebuilt. Edit screens send back result codes that patch the
 * list and the plan's running totals in place, and every handled code is passed on as this
 * screen's own result.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;

import java.util.ArrayList;
import java.util.Collections;

import org.talbenor.data.TeamApplication;

public class RepayPlanInfoLogic {
	
	private RepayPlanInfoActivity mRepayPlanInfo;
	/**
	 * Null until onRegisterReceiver runs, so onUnRegisterReceiver needs initData to have been
	 * called first.
	 */
	private RepayPlanInfoReceiver mReceiver;

	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	
	/**
	 * Mixed InvoiceItem and RepayItem records shown below the plan header; row position p on
	 * screen maps to index p - 1 here.
	 */
	private ArrayList<Parcelable> mList;
	
	/**
	 * The plan entry from the caller, changed in place as records change; its back_money and
	 * invoice_money totals are kept in step with list edits.
	 */
	private PlanItem mPlanItem;
	
	public RepayPlanInfoLogic(RepayPlanInfoActivity mRepayPlanInfo) {
		this.mRepayPlanInfo = mRepayPlanInfo;
		this.mApplication = (TeamApplication) mRepayPlanInfo.getApplication();
		this.mJsonManager = new CustomerJsonManager(mApplication);
		
		mList = new ArrayList<Parcelable>();
		
		Intent mIntent = mRepayPlanInfo.getIntent();
		mPlanItem = mIntent.getParcelableExtra("PlanItem");
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new RepayPlanInfoReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("org.talbenor.data.JsonClient.Action");
		mRepayPlanInfo.registerReceiver(mReceiver, mFilter);
	}
	
	protected void onUnRegisterReceiver(){
		mRepayPlanInfo.unregisterReceiver(mReceiver);
	}
	
	protected void initData(){
		// The launching intent must carry a "PlanItem" extra, otherwise mPlanItem is null here.
		mRepayPlanInfo.onShowTitle(mRepayPlanInfo.getString(R.string.con_repay_time, mPlanItem.getPlan_times()));
		onQueryData();
		onRegisterReceiver();
	}
	
	protected ArrayList<Parcelable> getList(){
		return mList;
	}
	
	protected PlanItem getPlanItem(){
		return mPlanItem;
	}
	
	protected void onRevGetRepayPlanTimesInfoList(String json){
		// The reply is stored first; the list is then rebuilt by querying the local database
		// again.
		mJsonManager.onRevGetRepayPlanTimesInfoList(json);
		mRepayPlanInfo.onRefreshComplete();
		onQueryData();
	}	
	
	private void onQueryData() {
		// Reloads the plan's amounts, time, note and repay state, keyed by team, user, contract id
		// and plan id, and copies them onto the same mPlanItem object so that references to it
		// stay current.
		PlanItem  mItem  = mApplication.getSQLiteHelper().queryRepayPlanItem(mApplication, mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), mPlanItem.getCon_id(), mPlanItem.getPlan_id());
		mPlanItem.setPlan_money(mItem.getPlan_money());
		mPlanItem.setBack_money(mItem.getBack_money());
		mPlanItem.setInvoice_money(mItem.getInvoice_money());
		mPlanItem.setPlan_time(mItem.getPlan_time());
		mPlanItem.setNote(mItem.getNote());
		mPlanItem.setIs_repay(mItem.getIs_repay());
		
		// The two queries take mPlanItem, and its invoice and repay lists are read afterwards.
		// Invoices are added before repayments, and the sort then sets the final order.
		mList.clear();
		mApplication.getSQLiteHelper().queryRepayLog(mApplication, mApplication.getUserInfo().getTeamId(), 
				mApplication.getUserInfo().getUserId(), mPlanItem);
		mApplication.getSQLiteHelper().queryInvoiceLog(mApplication, mApplication.getUserInfo().getTeamId(), 
				mApplication.getUserInfo().getUserId(), mPlanItem);
		mList.addAll(mPlanItem.getInvoiceList());
		mList.addAll(mPlanItem.getRepayList());
		onListSort();
		mRepayPlanInfo.onNotifyDataSetChanged();
	}
	
	private void onListSort(){
		// Any exception from the comparator is dropped, and the list keeps whatever order it had
		// at that point.
		try {
			Collections.sort(mList, new RepayPlanInfoComparator());
		} catch (Exception e) {
		}
	}
	
	protected void onHeadLoading(){
		// Builds the request bytes for this contract and plan. The reply comes back as broadcast
		// type 282 and reaches onRevGetRepayPlanTimesInfoList.
		byte[] buffer = mJsonManager.getRepayPlanTimesInfoList(mPlanItem.getCon_id(), mPlanItem.getPlan_id());
		mApplication.getTcpManager().onAddSendData(true, buffer);
	}
	
	protected void onItemClick(int position){
		// Position 0 is the plan header and list rows are offset by one, so position 3 opens
		// mList.get(2); positions past the end are ignored.
		if(position == 0){
			Intent mIntent = new Intent(mRepayPlanInfo, PlanEditActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("PlanItem", mPlanItem);
			mIntent.putExtras(mBundle);
			mRepayPlanInfo.startActivityForResult(mIntent, 1);
		}else if(position > 0 && position - 1 < mList.size()){
			Parcelable mParcelable = mList.get(position - 1);
			if(mParcelable instanceof RepayItem){
				Intent mIntent = new Intent(mRepayPlanInfo, RepayEditActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("RepayItem", mParcelable);
				mIntent.putExtras(mBundle);
				mRepayPlanInfo.startActivityForResult(mIntent, 1);
			}else if(mParcelable instanceof InvoiceItem){
				Intent mIntent = new Intent(mRepayPlanInfo, InvoiceEditActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putParcelable("InvoiceItem", mParcelable);
				mIntent.putExtras(mBundle);
				mRepayPlanInfo.startActivityForResult(mIntent, 1);
			}
		}

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every code needs non-null data. 10087 copies plan edits onto mPlanItem but leaves
		// back_money and invoice_money alone, and 10088 to 10093 go to the record helpers below.
		if(resultCode == 10087 && data != null){
			PlanItem mItem = data.getParcelableExtra("PlanItem");
			mPlanItem.setIs_repay(mItem.getIs_repay());
			mPlanItem.setPlan_money(mItem.getPlan_money());
			mPlanItem.setPlan_time(mItem.getPlan_time());
			mPlanItem.setNote(mItem.getNote());
			mRepayPlanInfo.onNotifyDataSetChanged();
			mRepayPlanInfo.setResult(resultCode);
		}else if(resultCode == 10088 && data != null){
			onCreateRepay(data);
			mRepayPlanInfo.setResult(resultCode);
		}else if(resultCode == 10089 && data != null){
			onUpdateRepay(data);
			mRepayPlanInfo.setResult(resultCode);
		}else if(resultCode == 10090 && data != null){
			onDeleteRepay(data);
			mRepayPlanInfo.setResult(resultCode);
		}else if(resultCode == 10091 && data != null){
			onCreateInvoice(data);
			mRepayPlanInfo.setResult(resultCode);
		}else if(resultCode == 10092 && data != null){
			onUpdateInvoice(data);
			mRepayPlanInfo.setResult(resultCode);
		}else if(resultCode == 10093 && data != null){
			onDeleteInvoice(data);
			mRepayPlanInfo.setResult(resultCode);
		}
	}
	
	private void onCreateRepay(Intent data){
		RepayItem mItem = data.getParcelableExtra("RepayItem");
		// The new record goes in at the front and the sort then places it; back_money grows by its
		// amount, for example 500 + 200 = 700.
		mList.add(0, mItem);
		mPlanItem.setBack_money(mPlanItem.getBack_money() + mItem.getRepay_money());
		onListSort();
		mRepayPlanInfo.onNotifyDataSetChanged();
	}
	
	private void onUpdateRepay(Intent data){
		RepayItem mItem = data.getParcelableExtra("RepayItem");
		for(int i = 0; i < mList.size(); i++){
			Parcelable mParcelable = mList.get(i);
			if(mParcelable instanceof RepayItem){
				RepayItem repayItem = (RepayItem) mParcelable;
				if(repayItem.getRepay_id() == mItem.getRepay_id()){
					// money is old minus new, and subtracting it from back_money applies the
					// change: old 300 and new 450 give -150, so back_money 1000 becomes 1150.
					double money = repayItem.getRepay_money() - mItem.getRepay_money();
					repayItem.setRepay_money(mItem.getRepay_money());
					repayItem.setRepay_note(mItem.getRepay_note());
					repayItem.setIs_open_invoice(mItem.getIs_open_invoice());
					repayItem.setPay_type(mItem.getPay_type());
					
					// This must be read before setRepay_time overwrites the old value.
					boolean timeChanged = repayItem.getRepay_time() != mItem.getRepay_time();
					repayItem.setRepay_time(mItem.getRepay_time());
					// re-sort only after the new time is in place
					if(timeChanged){
						onListSort();
					}
					
					mPlanItem.setBack_money(mPlanItem.getBack_money() - money);
					// Saves the new plan totals to the local database; the break stops at the
					// first record with a matching id.
					mApplication.getSQLiteHelper().updateRepayPlanMoney(mApplication, mApplication.getUserInfo().getTeamId(), 
							mApplication.getUserInfo().getUserId(), mPlanItem);
					break;
				}
			}
		}
		mRepayPlanInfo.onNotifyDataSetChanged();
	}
	
	private void onDeleteRepay(Intent data){
		RepayItem mItem = data.getParcelableExtra("RepayItem");
		for(int i = 0; i < mList.size(); i++){
			Parcelable mParcelable = mList.get(i);
			if(mParcelable instanceof RepayItem){
				RepayItem repayItem = (RepayItem) mParcelable;
				if(repayItem.getRepay_id() == mItem.getRepay_id()){
					// Subtracts the amount carried by the returned item, not the one stored in the
					// list.
					mPlanItem.setBack_money(mPlanItem.getBack_money() - mItem.getRepay_money());
					// Removing at index i is safe for the loop because it breaks right after, so
					// no shifted element is ever visited.
					mList.remove(i);
					mApplication.getSQLiteHelper().updateRepayPlanMoney(mApplication, mApplication.getUserInfo().getTeamId(), 
							mApplication.getUserInfo().getUserId(), mPlanItem);
					break;
				}
			}
		}
		mRepayPlanInfo.onNotifyDataSetChanged();
	}
	
	private void onCreateInvoice(Intent data){
		InvoiceItem mItem = data.getParcelableExtra("InvoiceItem");
		mList.add(0, mItem);
		mPlanItem.setInvoice_money(mPlanItem.getInvoice_money()+ mItem.getInvoice_money());
		onListSort();
		mRepayPlanInfo.onNotifyDataSetChanged();
	}
	
	private void onUpdateInvoice(Intent data){
		InvoiceItem mItem = data.getParcelableExtra("InvoiceItem");
		for(int i = 0; i < mList.size(); i++){
			Parcelable mParcelable = mList.get(i);
			if(mParcelable instanceof InvoiceItem){
				InvoiceItem invoiceItem = (InvoiceItem) mParcelable;
				if(invoiceItem.getInvoice_id() == mItem.getInvoice_id()){
					// Uses the same old-minus-new delta as repayments, applied to invoice_money:
					// old 800 and new 600 give 200, so a total of 2000 becomes 1800.
					double money = invoiceItem.getInvoice_money() - mItem.getInvoice_money();
					invoiceItem.setInvoice_money(mItem.getInvoice_money());
					invoiceItem.setInvoice_note(mItem.getInvoice_note());
					// This must be read before setInvoice_time overwrites the old value.
					boolean timeChanged = invoiceItem.getInvoice_time() != mItem.getInvoice_time();
					invoiceItem.setInvoice_time(mItem.getInvoice_time());
					// re-sort only after the new time is in place
					if(timeChanged){
						onListSort();
					}
					invoiceItem.setIs_open_invoice(mItem.getIs_open_invoice());
					mPlanItem.setInvoice_money(mPlanItem.getInvoice_money() - money);
					mApplication.getSQLiteHelper().updateRepayPlanMoney(mApplication, mApplication.getUserInfo().getTeamId(), 
							mApplication.getUserInfo().getUserId(), mPlanItem);
					break;
				}
			}
		}
		mRepayPlanInfo.onNotifyDataSetChanged();
	}
	
	private void onDeleteInvoice(Intent data){
		InvoiceItem mItem = data.getParcelableExtra("InvoiceItem");
		for(int i = 0; i < mList.size(); i++){
			Parcelable mParcelable = mList.get(i);
			if(mParcelable instanceof InvoiceItem){
				InvoiceItem invoiceItem = (InvoiceItem) mParcelable;
				if(invoiceItem.getInvoice_id() == mItem.getInvoice_id()){
					// As with repayments, the amount comes from the returned item, and only the
					// first record with that invoice id is removed.
					mPlanItem.setInvoice_money(mPlanItem.getInvoice_money() - mItem.getInvoice_money());
					mList.remove(i);
					mApplication.getSQLiteHelper().updateRepayPlanMoney(mApplication, mApplication.getUserInfo().getTeamId(), 
							mApplication.getUserInfo().getUserId(), mPlanItem);
					break;
				}
			}
		}
		mRepayPlanInfo.onNotifyDataSetChanged();
	}
	
	protected void onGotCreateRepay(){
		// A repayment created on this screen comes back as result 10088 and is added by
		// onCreateRepay.
		Intent mIntent = new Intent(mRepayPlanInfo, CreateRepayActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("PlanItem", mPlanItem);
		mIntent.putExtras(mBundle);
		mRepayPlanInfo.startActivityForResult(mIntent, 1);
	}
	
	protected void onGotCreateInvoice(){
		// An invoice created on this screen comes back as result 10091 and is added by
		// onCreateInvoice.
		Intent mIntent = new Intent(mRepayPlanInfo, CreateInvoiceActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("PlanItem", mPlanItem);
		mIntent.putExtras(mBundle);
		mRepayPlanInfo.startActivityForResult(mIntent, 1);
	}
}
