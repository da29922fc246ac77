/*
 * Drives the screen that edits or deletes one repayment record. The record comes from the
 * launching intent, its fields are pushed into the activity's views, and money and note input is
 * checked as it is typed. Update and delete requests go out as byte payloads through the
 * application's TCP manager. Replies arrive through a RepayEditReceiver registered in initData,
 * which calls onRevUpdateRepayLog or onRevDeleteRepayLog; these close the progress dialog, update
 * the local SQLite copy on success and set the activity result. onSave parses tempMoney, which
 * only onInputMoney fills, so a save before any accepted money input shows the input-error toast
 * instead of sending.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.EditText;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.contract.ContractItem;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;
import org.talbenor.logic.TextLogic;

public class RepayEditLogic {

    /**
     * Maximum note length in characters, enforced by onInputNote.
     */
    private final int MaxLen_note = 200;
    private RepayEditActivity mRepayEdit;
    private TeamToast mToast;
    private RepayItem mRepayItem;
    private DateLogic mDateLogic;
    private RepayEditReceiver mReceiver;
    private CustomerJsonManager mJsonManager;
    /**
     * Largest amount onInputMoney accepts; anything above reverts the field to the last accepted
     * text.
     */
    private final double maxMoney = 99999999.99;
    private TeamApplication mApplication;
	/**
	 * Display names for payment types. A record's pay_type is 1-based, so it is reduced by one and
	 * clamped before indexing this array.
	 */
	private String[] PayTypes;
	/**
	 * Last money text that passed validation. It is used to roll back rejected input and is the
	 * value onSave parses into the record.
	 */
	private String tempMoney = "";

    /**
     * Expects the launching intent to carry a parcelable "RepayItem" extra, since every other
     * method reads and writes mRepayItem.
     */
    public RepayEditLogic(RepayEditActivity mRepayEdit) {
        this.mRepayEdit = mRepayEdit;
        this.mApplication = (TeamApplication) mRepayEdit.getApplication();
        this.mJsonManager = new CustomerJsonManager(mApplication);
        this.mDateLogic = new DateLogic(mRepayEdit);
        this.mToast = TeamToast.getToast(mRepayEdit);
        this.mRepayItem = mRepayEdit.getIntent().getParcelableExtra("RepayItem");
        this.PayTypes = mRepayEdit.getResources().getStringArray(R.array.pay_type);
    }

    /**
     * Subscribes to the JSON client broadcast action so server replies reach this logic; it is
     * called from initData, so each initData call registers a new receiver.
     */
    protected void onRegisterReceiver() {
        mReceiver = new RepayEditReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.talbenor.data.JsonClient.Action");
        mRepayEdit.registerReceiver(mReceiver, filter);
    }

    /**
     * Must be paired with a prior onRegisterReceiver, because Android throws
     * IllegalArgumentException when unregistering a receiver that was never registered.
     */
    protected void onUnRegisterReceiver() {
        mRepayEdit.unregisterReceiver(mReceiver);
    }


    protected int getIs_open_invoice() {
        return mRepayItem.getIs_open_invoice();
    }


    protected long getRepay_time() {
        return mRepayItem.getRepay_time();
    }


    protected void onSetWhether(int Is_open_invoice) {
        mRepayItem.setIs_open_invoice(Is_open_invoice);
    }


    /**
     * month is zero-based as Calendar expects and the time is set to midnight local time. set()
     * leaves the current milliseconds in place, but dividing by 1000 to store seconds drops them.
     * The value is multiplied back by 1000 for display.
     */
    protected void onSetDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        mRepayItem.setRepay_time(calendar.getTimeInMillis() / 1000);
        mRepayEdit.onShowPlanDate(mDateLogic.getDate(mRepayItem.getRepay_time() * 1000, "yyyy.MM.dd"));
    }

    /**
     * Fills every view from the record, then starts listening for server replies. The pay type is
     * clamped, so pay_type 0 gives index -1, which becomes 0, and a value past the array end shows
     * the last name.
     */
    protected void initData() {
    	mRepayEdit.onShowPlanDate(mDateLogic.getDate(mRepayItem.getRepay_time() * 1000, "yyyy.MM.dd"));
        mRepayEdit.onShowMoney(TextLogic.getIntent().enCodeMoney(mRepayItem.getRepay_money()));
        mRepayEdit.onShowNote(mRepayItem.getRepay_note());
        mRepayEdit.onShowStatus(mRepayItem.getIs_open_invoice());
        int index = mRepayItem.getPay_type() - 1;
		if(index < 0){
			index = 0;
		}else if(index > PayTypes.length - 1){
			index = PayTypes.length - 1;
		}
		mRepayEdit.onShowPayType(PayTypes[index]);
        onRegisterReceiver();
    }
    
    /**
     * Normalises money text on each change. ".5" is replaced by "0.", and "07" becomes "7".
     * "12.345" is cut to "12.34" with a toast. A value over maxMoney or unparsable text reverts to
     * tempMoney, and any other text becomes the new tempMoney.
     */
    protected void onInputMoney(String str, EditText money_edit){
    	if(str.length() > 0){
    		if(str.indexOf(".") == 0){
    			money_edit.setText("0.");
    			money_edit.setSelection(money_edit.getText().length());
    		}else if(str.indexOf("0") == 0 && str.indexOf("0.") != 0 && str.length() > 1){
    			money_edit.setText(str.substring(1, str.length()));
    			money_edit.setSelection(money_edit.getText().length());
    		}else{
    	    	// Number of digits allowed after the decimal point.
    	    	int index = 2;
    	    	int pos = str.indexOf(".");
    	    	// Triggers only when more than two digits follow the point. For "12.345", pos is 2
    	    	// and the limit 5 is below the length 6, so the text is cut to "12.34".
    	    	if(pos != -1 && (pos + 1 + index) < str.length()){
    	    		String temp = str.substring(0, pos + 1 + index);
    	    		money_edit.setText(temp);
    	    		money_edit.setSelection(temp.length());
    	    		mToast.showToast(mRepayEdit.getString(R.string.fee_input_point_limit, index));
    	    	}else{
    	    		try {
    	    			// Text that parses and stays within the maximum is remembered as the
    	    			// accepted value; on rejection the field is reset without changing
    	    			// tempMoney.
    	    			if(Double.valueOf(str) > maxMoney){
    	    				money_edit.setText(tempMoney);
    	    				money_edit.setSelection(money_edit.getText().length());
    	    				mToast.showToast(R.string.fee_input_max);
    	    			}else{
    	    				tempMoney = str;
    	    			}
    				} catch (NumberFormatException e) {
    					money_edit.setText(tempMoney);
    					mToast.showToast(R.string.fee_input_error);
    				}
    	    	}
    		}
    	}else{
    		// A cleared field records an empty string, so a later onSave fails to parse it and
    		// shows the input-error toast.
    		tempMoney = str;
    	}
    }

    /**
     * Input over the limit is not cut. Instead the editor is reset to the stored note, which is
     * first truncated to 200 characters if it is itself longer, and a toast is shown. Input within
     * the limit is stored trimmed, while the editor keeps the untrimmed text.
     */
    protected void onInputNote(String str, EditText note_edit) {
        if (str.length() > MaxLen_note) {
            String note = mRepayItem.getRepay_note();
            if (note.length() > MaxLen_note) {
                mRepayItem.setRepay_note(note.substring(0, MaxLen_note));
            }
            note_edit.setText(mRepayItem.getRepay_note());
            note_edit.setSelection(note_edit.getText().length());
            mToast.showToast(R.string.input_limit_tips);
        } else {
            mRepayItem.setRepay_note(str.trim());
        }
    }
    
    /**
     * Sends the current zero-based index and the name array. The choice comes back through
     * onActivityResult, which ignores the request code 1 used here.
     */
    protected void onSetPayType(){
    	Intent intent = new Intent(mRepayEdit, RepayTypeActivity.class);
    	intent.putExtra("status_type", mRepayItem.getPay_type() - 1);
    	intent.putExtra("SelectData", PayTypes);
    	intent.putExtra("title", "选择支付方式");
    	mRepayEdit.startActivityForResult(intent, 1);
    }

    /**
     * Parses tempMoney before showing the progress dialog, so a parse failure leaves no dialog
     * open. The contract looked up by con_id supplies the customer and business ids for the
     * request. The reply is handled in onRevUpdateRepayLog.
     */
    protected void onSave() {
    	
    	try {
    		mRepayItem.setRepay_money(Double.valueOf(tempMoney));
    		mRepayEdit.onShowProgressDialog();
    		ContractItem con = mApplication.getCustomerData().getContractMap(mRepayItem.getCon_id());
    		byte[] job = mJsonManager.getUpdateRepayLong(con.getCtm_id(), con.getBus_id(), mRepayItem);
    		mApplication.getTcpManager().onAddSendData(true, job);
    	} catch (NumberFormatException e) {
    		mToast.showToast(R.string.fee_input_error);
    	}
    }

    /**
     * Sends the delete request for this record using the same contract lookup as onSave; the reply
     * is handled in onRevDeleteRepayLog.
     */
    protected void onDelete() {
        mRepayEdit.onShowProgressDialog();
		ContractItem con = mApplication.getCustomerData().getContractMap(mRepayItem.getCon_id());
		byte[] job = mJsonManager.getDeleteRepayLog(con.getCtm_id(), con.getBus_id(), mRepayItem.getCon_id(), mRepayItem.getRepay_id());
		mApplication.getTcpManager().onAddSendData(true, job);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10083 with data is applied. The returned index is clamped like in
        // initData and stored back as a 1-based pay_type.
        if (resultCode == 10083 && data != null) {
            int index = data.getIntExtra("status_type", 0);
            if(index < 0){
            	index = 0;
            }else if(index > PayTypes.length - 1){
            	index = PayTypes.length - 1;
            }
            mRepayItem.setPay_type(index + 1);
            mRepayEdit.onShowPayType(PayTypes[index]);
        }
    }

    /**
     * The progress dialog is closed in both branches, and a return id below 20000 is treated as
     * success. On success the local database row is updated and result 10089 carries the edited
     * record back. The screen stays open, unlike after a delete.
     */
    protected void onRevUpdateRepayLog(String result) {
    	mRepayEdit.onCancelProgressDialog();
        int returnId = mJsonManager.getJsonResult(result);
        if (returnId < 20000) {
            mToast.showToast(R.string.save_ok);
            mApplication.getSQLiteHelper().updateRepayLog(mApplication,
                    mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), mRepayItem);
            Intent data = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("RepayItem", mRepayItem);
            data.putExtras(mBundle);
            mRepayEdit.setResult(10089, data);
        } else {
            mToast.showToast(R.string.save_failed);
        }
    }


    /**
     * On success the local row keyed by contract, plan and repay ids is removed. Result 10090
     * returns the deleted record, and the activity finishes.
     */
    protected void onRevDeleteRepayLog(String result) {
        mRepayEdit.onCancelProgressDialog();
        int returnId = mJsonManager.getJsonResult(result);
        if (returnId < 20000) {
            mToast.showToast(R.string.delete_ok);
            mApplication.getSQLiteHelper().deleteRepayLogItem(mApplication,
            		mApplication.getUserInfo().getTeamId(), mApplication.getUserInfo().getUserId(), 
            		mRepayItem.getCon_id(), mRepayItem.getPlan_id(), mRepayItem.getRepay_id());
            Intent data = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("RepayItem", mRepayItem);
            data.putExtras(mBundle);
            mRepayEdit.setResult(10090, data);
            mRepayEdit.finish();
        } else {
            mToast.showToast(R.string.delete_failed);
        }
    }
}
