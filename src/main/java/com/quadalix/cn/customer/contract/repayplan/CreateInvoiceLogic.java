/*
 * Holds the invoice being created and the rules for it: filtering of amount and note input, plan
 * and date selection, checks on save and handling of the server's reply. User actions flow from
 * the activity into this class, and display changes flow back through the activity's onShow
 * methods. Saving sends a request through the application's TCP manager, and the answer returns as
 * a broadcast through CreateInvoiceReceiver into onRevCreateInvoiceLog. On success the invoice is
 * written to the local SQLite store and added to its plan's invoiced total. It is then returned to
 * the caller under result code 10091.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.contract.ContractItem;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

public class CreateInvoiceLogic {

	private CreateInvoiceActivity mCreate;
	private TeamToast mToast;
	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	private DateLogic mDateLogic;
	
	/**
	 * mPaymentData is set only when no PlanItem was passed in, and mPlanItem is null in exactly
	 * that case.
	 */
	private PaymentData mPaymentData;
	private final PlanItem mPlanItem;
	private InvoiceItem mInvoiceItem;
	
	private CreateInvoiceReceiver mReceiver;
	
	/**
	 * Upper bound for an amount: eight integer digits and two decimals.
	 */
	private final double maxMoney = 99999999.99;
	private final int MaxLen_note = 200;
	
	/**
	 * Last amount text that passed every check in onInputMoney; bad input is reverted to it, and
	 * onSave parses it.
	 */
	private String tempMoney = "";
	
	private String[] PlanTimes;
	/**
	 * Position chosen in PlanTimes, -1 until the picker returns a choice, and sent to the picker
	 * on each launch.
	 */
	private int index = -1;
	
	public CreateInvoiceLogic(CreateInvoiceActivity mCreate){
		this.mCreate = mCreate;
		mApplication = (TeamApplication) mCreate.getApplication();
		mJsonManager = new CustomerJsonManager(mApplication);
		mDateLogic = new DateLogic(mCreate);
		mToast = TeamToast.getToast(mCreate);
		mInvoiceItem = new InvoiceItem();
		
		mPlanItem = mCreate.getIntent().getParcelableExtra("PlanItem");
		// Without a PlanItem the user must pick a plan: plan id 0 stands for none chosen, and
		// onSave refuses it until onActivityResult sets a real id.
		if(mPlanItem == null){
			int con_id = mCreate.getIntent().getIntExtra("contract_id", 0);
			mPaymentData = mCreate.getIntent().getParcelableExtra("PaymentData");
			mInvoiceItem.setPlan_id(0);
			mInvoiceItem.setCon_id(con_id);
			
			PlanTimes = new String[mPaymentData.getPlanListSize()];
			for(int i = 0; i < PlanTimes.length; i ++){
				PlanTimes[i] = mCreate.getString(R.string.con_repay_time, mPaymentData.getPlanListItem(i).getPlan_times());
			}
			
		}else{
			// With a fixed plan the label list stays empty, and the plan field is filled and
			// locked at once, so the activity's views must already be bound.
			PlanTimes = new String[0];
			mInvoiceItem.setPlan_id(mPlanItem.getPlan_id());
			mInvoiceItem.setCon_id(mPlanItem.getCon_id());
			
			mCreate.onShowPlanTimes(mCreate.getString(R.string.con_repay_time, mPlanItem.getPlan_times()));
			mCreate.onSetClickable();
		}
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new CreateInvoiceReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		mCreate.registerReceiver(mReceiver, filter);
	}
	
	protected void onUnRegisterReceiver(){
		mCreate.unregisterReceiver(mReceiver);
	}
	
	protected long getInvoice_time(){
		return mInvoiceItem.getInvoice_time();
	}
	
	protected int getIs_open_invoice(){
		return mInvoiceItem.getIs_open_invoice();
	}
	
	protected void onSetWhether(int is_open_invoice){
		mInvoiceItem.setIs_open_invoice(is_open_invoice);
	}
	
	protected void onSetDate(int year, int month, int day){
		Calendar calendar = Calendar.getInstance();
		// The six-argument set keeps the current milliseconds, but dividing by 1000 drops them, so
		// the stored value is whole seconds at local midnight.
		calendar.set(year, month, day, 0, 0, 0);
		long inovice_time = (calendar.getTimeInMillis() / 1000);
		mInvoiceItem.setInvoice_time(inovice_time);	
		
		// The stored time is in seconds, so it is scaled back to milliseconds for formatting.
		mCreate.onShowPlanDate(mDateLogic.getDate(mInvoiceItem.getInvoice_time() * 1000, "yyyy.MM.dd"));
	}
	
	protected void initData(){
		mCreate.onShowStatus(mInvoiceItem.getIs_open_invoice());
		// The receiver registered here is undone by onUnRegisterReceiver from the activity's
		// onDestroy.
		onRegisterReceiver();
	}
	
	/**
	 * 控制输入金额格式
	 * @param str
	 * @param money_edit
	 */
	protected void onInputMoney(String str, EditText money_edit){
		if(str.length() > 0){
			// A leading point becomes "0."; setText re-enters the watcher, and that pass takes the
			// normal branch.
			if(str.indexOf(".") == 0){
				money_edit.setText("0.");
				money_edit.setSelection(money_edit.getText().length());
			}else if(str.indexOf("0") == 0 && str.indexOf("0.") != 0 && str.length() > 1){
				money_edit.setText(str.substring(1,str.length()));
				money_edit.setSelection(money_edit.getText().length());
			}else{
				int pointIdx = str.indexOf(".");			//判断金额是否出现” .”		
				// More than two decimals are cut back, e.g. "12.345": pointIdx is 2, and 2+1+2 = 5
				// < 6, so the text becomes "12.34".
				if ((pointIdx != -1)&& (pointIdx + 1 + 2 < str.length())) {		//判断小数位是否超过2位
					  String s = str.substring(0, pointIdx + 1 + 2);		
					  money_edit.setText(s);
					  money_edit.setSelection(s.length());
					  mToast.showToast(mCreate.getString(R.string.fee_input_point_limit, 2));
				}else{
					try{
						// An over-limit value such as "100000000" is replaced by the last accepted
						// text; unparsable text is reverted the same way below.
						if(Double.valueOf(str) > maxMoney){		//判断金额是否超过最大值
							money_edit.setText(tempMoney);
							money_edit.setSelection(money_edit.getText().length());
							mToast.showToast(R.string.fee_input_max);
						}else{
							tempMoney = str;
						}
					}catch(java.lang.NumberFormatException e){
						money_edit.setText(tempMoney);
						mToast.showToast(R.string.fee_input_error);
					}
				}
			}
		}else{
			// Clearing the field also clears the accepted amount, which onSave then reports as
			// empty.
			tempMoney = str;
		}
	}
	
	/**
	 * 控制备注框长度
	 * @param str
	 * @param note_edit
	 */
	protected void onInputNote(String str, EditText note_edit){
		// Over-long input is replaced by the last stored note, which was trimmed, so spaces the
		// user typed at either end are lost.
		if (str.length() > MaxLen_note) {		//判断长度是否大于规定的长度
			note_edit.setText(mInvoiceItem.getInvoice_note());
			note_edit.setSelection(note_edit.getText().length());
			mToast.showToast(R.string.input_limit_tips);
		} else {
			mInvoiceItem.setInvoice_note(str.trim());
		}
	}
	
	/**
	 * 选择回款期次
	 */
	protected void onSetPlanType(){
		Intent intent = new Intent(mCreate, RepayTypeActivity.class);
		intent.putExtra("Pepay_type", true);
		// The current index, -1 before any choice, goes along with the labels; the answer is
		// handled in onActivityResult by result code, not by request code 1.
		intent.putExtra("status_type", index);
		intent.putExtra("SelectData", PlanTimes);
		intent.putExtra("contract_id", mInvoiceItem.getCon_id());
		intent.putExtra("title", "选择回款期次");
		mCreate.startActivityForResult(intent, 1);
	}
	
	/**
	 * 保存
	 */
	protected void onSave(){
		try{
			// A failed parse keeps whatever amount the item already held; the empty-text check
			// below still catches an empty field.
			mInvoiceItem.setInvoice_money(Double.valueOf(tempMoney));
		}catch(java.lang.NumberFormatException e){			
		}
		// The checks run in this order and stop at the first failure, so only one toast is shown.
		if(mInvoiceItem.getPlan_id() == 0){		//判断是否选择了期次
			mToast.showToast(R.string.plan_times_failure);
		}else if(mInvoiceItem.getInvoice_time() == 0){		//判断是否选择了日期
			mToast.showToast(R.string.repay_date_failure);
		}else if(TextUtils.isEmpty(tempMoney)){		//判断金额是否为空
			mToast.showToast(R.string.add_money_item_info_money_tips);
		}else if(mInvoiceItem.getInvoice_money() <= 0){		//判断金额是否小于等于0
			mToast.showToast(R.string.fee_input_error);
		}else{
			mCreate.onShowProgressDialog();	
			// The contract is looked up by con_id in the in-memory customer data to supply the
			// customer and business ids for the request.
			ContractItem item = mApplication.getCustomerData().getContractMap(mInvoiceItem.getCon_id());
			byte[] data = mJsonManager.getCreateInvoiceLog(item.getCtm_id(), item.getBus_id(), mInvoiceItem);
			
			// The reply is asynchronous: it arrives as a broadcast and is handled in
			// onRevCreateInvoiceLog, which closes the progress dialog.
			mApplication.getTcpManager().onAddSendData(true, data);
		}
	}
	
	protected void onRevCreateInvoiceLog(String json){
		mCreate.onCancelProgressDialog();
		int status = mJsonManager.getJsonResult(json);
		// Any result below 20000 is treated as success.
		if(status < 20000){
			mToast.showToast(R.string.save_ok);
			mInvoiceItem.setInvoice_id(mJsonManager.getInvoiceId(json));
			mApplication.getSQLiteHelper().insertInvoiceLog(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), mInvoiceItem);
			PlanItem item = mApplication.getSQLiteHelper().queryRepayPlanItem(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), mInvoiceItem.getCon_id(), mInvoiceItem.getPlan_id());
			// The plan's invoiced total grows by this invoice, e.g. 300 already invoiced plus 500
			// gives 800, and is then written back.
			item.setInvoice_money(item.getInvoice_money() + mInvoiceItem.getInvoice_money());
			mApplication.getSQLiteHelper().updateRepayPlanMoney(mApplication, mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), item);
			Intent data = new Intent();
			Bundle mBundle = new Bundle();  
			mBundle.putParcelable("InvoiceItem", mInvoiceItem);
			data.putExtras(mBundle);
			// Returns the saved invoice, now carrying the server's id, to the opener under result
			// code 10091.
			mCreate.setResult(10091, data);
			mCreate.finish();
		}else{
			mToast.showToast(R.string.save_failed);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (resultCode) {
			case 10083:
				if(data != null){
					boolean Update = data.getBooleanExtra("Pepay_type", false);
						if(Update){
							// The returned position is clamped into PlanTimes, e.g. with 3 entries
							// 5 becomes 2 and -1 becomes 0. The plan id is then read from the same
							// position in mPaymentData.
							index = data.getIntExtra("status_type", 0);
							index = (index >= 0)?index:0;
							index = (index > PlanTimes.length - 1)?PlanTimes.length - 1:index;
							mInvoiceItem.setPlan_id(mPaymentData.getPlanListItem(index).getPlan_id());
							mCreate.onShowPlanTimes(PlanTimes[index]);
						}
				}
				break;
			case 10086:
				if(data != null){
					// The data is passed on unchanged to this screen's caller, and the new plan is
					// appended so that the rebuilt labels include it.
					mCreate.setResult(10086, data);
					PlanItem mPlanItem = data.getParcelableExtra("PlanItem");
					mPaymentData.addPlanList(mPlanItem);
					PlanTimes = new String[mPaymentData.getPlanListSize()];
					for(int i = 0; i < PlanTimes.length; i ++){
						PlanTimes[i] = mCreate.getString(R.string.con_repay_time, mPaymentData.getPlanListItem(i).getPlan_times());
					}
				}
				break;
	
			default:
				break;
		}
	}
}
