/*
 * Drives an invoice edit screen. It loads the InvoiceItem passed in the launching Intent, shows
 * its fields through the activity, and checks the money and note input as the user types. It sends
 * save or delete requests through the application's TCP manager. Replies come back as broadcasts
 * that InvoiceEditReceiver routes to onRevUpdateInvoiceLog and onRevDeleteInvoiceLog, which update
 * the local SQLite copy and return the item through setResult. The item is edited in place, and
 * tempMoney holds the last accepted amount text, which onSave parses; initData registers the
 * receiver, so it must run before onUnRegisterReceiver.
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

public class InvoiceEditLogic {

    public InvoiceEditLogic(InvoiceEditActivity activity){
        mInvoiceEdit = activity;
        mApplication = (TeamApplication)mInvoiceEdit.getApplication();
        mJsonManager = new CustomerJsonManager(mApplication);

        mDateLogic = new DateLogic(mInvoiceEdit);
        mToast = TeamToast.getToast(mInvoiceEdit);

        // Every later method reads and changes this one object, and it is the object placed in the
        // result Intent after a save or delete reply.
        mInvoiceItem = activity.getIntent().getParcelableExtra("InvoiceItem");
    }

    private InvoiceEditActivity mInvoiceEdit;
    private TeamApplication mApplication;
    private CustomerJsonManager mJsonManager;

    private DateLogic mDateLogic;
    private TeamToast mToast;

    private InvoiceEditReceiver mReceiver;

    private InvoiceItem mInvoiceItem;

    /**
     * Upper bound for an amount: typing 100000000 exceeds it and the box is reverted to the last
     * accepted text.
     */
    private final double maxMoney = 99999999.99;
    /**
     * Last amount text that passed the checks in onInputMoney; onSave parses this, not the box
     * contents.
     */
    private String tempMoney = "";

    /**
     * Maximum note length in characters, checked on every change in onInputNote.
     */
    private final int MaxLen_note = 200;

    protected void onRegisterReceiver(){
        mReceiver = new InvoiceEditReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.talbenor.data.JsonClient.Action");
        // Only the JSON client action is received; replies for this screen are then picked out by
        // type in InvoiceEditReceiver.
        mInvoiceEdit.registerReceiver(mReceiver, filter);
    }

    protected void onUnRegisterReceiver(){
        mInvoiceEdit.unregisterReceiver(mReceiver);
    }

    protected long getInvoice_time(){
        return mInvoiceItem.getInvoice_time();
    }

    /**
     * Calendar.set takes a zero-based month, so month must already be zero-based; the time is set
     * to midnight of the picked day.
     */
    protected void onSetDate(int year,int month,int day){
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 0, 0, 0);
        // Dividing by 1000 stores whole seconds and drops the milliseconds that
        // Calendar.getInstance left in place; display multiplies by 1000 again.
        mInvoiceItem.setInvoice_time(calendar.getTimeInMillis()/1000);
        mInvoiceEdit.onShowPlanDate(mDateLogic.getDate(mInvoiceItem.getInvoice_time() * 1000, "yyyy.MM.dd"));
    }

    protected void initData(){
        mInvoiceEdit.onShowPlanDate(mDateLogic.getDate(mInvoiceItem.getInvoice_time() * 1000, "yyyy.MM.dd"));
        mInvoiceEdit.onShowMoney(TextLogic.getIntent().enCodeMoney(mInvoiceItem.getInvoice_money()));
        mInvoiceEdit.onShowNote(mInvoiceItem.getInvoice_note());
        mInvoiceEdit.onShowStatus(mInvoiceItem.getIs_open_invoice());
        // Registered after the views are filled, so save and delete replies can arrive from here
        // on.
        onRegisterReceiver();
    }

    protected int getIs_open_invoice(){
        return mInvoiceItem.getIs_open_invoice();
    }

    protected void onSetWhether(int openInvoice){
        mInvoiceItem.setIs_open_invoice(openInvoice);
    }

    /**
     * 校验金额输入：补全前导小数点、去掉多余的前导零、限制两位小数和最大金额
     */
    protected void onInputMoney(String value, EditText money_edit){
        if(value.length() > 0){
            // A leading point, e.g. ".5", replaces the whole text with "0.". Each setText here
            // fires the watcher again with the corrected string, which then goes through these
            // checks and reaches tempMoney.
            if(value.indexOf(".") == 0){
                money_edit.setText("0.");
                money_edit.setSelection(money_edit.getText().length());
            }else if(value.indexOf("0") == 0 && value.indexOf("0.") != 0 && value.length() > 1){
                money_edit.setText(value.substring(1, value.length()));
                money_edit.setSelection(money_edit.getText().length());
            }else{
                int point_index = value.indexOf(".");
                // More than two digits after the point: for "1.234", point_index is 1 and 1+1+2 =
                // 4 < 5, so the text is cut to "1.23".
                if(point_index != -1 && ( (point_index + 1 + 2) < value.length()) ){
                    String data = value.substring(0, point_index + 1 + 2);
                    money_edit.setText(data);
                    money_edit.setSelection(data.length());
                    mToast.showToast(mInvoiceEdit.getString(R.string.fee_input_point_limit, 2));
                }else{
                    try{
                        // Over the maximum, the box is reset to the last accepted text rather than
                        // clipped.
                        if(Double.valueOf(value) > maxMoney){
                            money_edit.setText(tempMoney);
                            money_edit.setSelection(money_edit.getText().length());
                            mToast.showToast(R.string.fee_input_max);
                        }else{
                            tempMoney = value;
                        }
                    }catch (NumberFormatException e) {
                        money_edit.setText(tempMoney);
                        mToast.showToast(R.string.fee_input_error);
                    }
                }
            }
        }else{
            // An emptied box stores "", which onSave then fails to parse and reports as an input
            // error.
            tempMoney = value;
        }
    }

    protected void onInputNote(String value, EditText note_edit){
        // Too long: the stored note, holding the last accepted text, is put back (cut to 200
        // characters if it is longer), and the user is warned.
        if(value.length() > MaxLen_note) {
            String str = mInvoiceItem.getInvoice_note();
            if(str.length() > MaxLen_note)
                mInvoiceItem.setInvoice_note(str.substring(0, MaxLen_note));
            note_edit.setText(mInvoiceItem.getInvoice_note());
            note_edit.setSelection(note_edit.getText().length());
            mToast.showToast(R.string.input_limit_tips);
        }else{
            // Accepted notes are stored trimmed, while the box keeps the untrimmed text.
            mInvoiceItem.setInvoice_note(value.trim());
        }
    }

    /**
     * 发送保存开票信息请求
     */
    protected void onSave(){
        try{
            // The amount comes from tempMoney; an empty or unparsable value ends here with an
            // error toast, and no progress dialog or request follows.
            mInvoiceItem.setInvoice_money(Double.valueOf(tempMoney));
            mInvoiceEdit.onShowProgressDialog();
            // The contract is looked up by con_id to supply the customer and business ids the
            // request carries.
            ContractItem mCon = mApplication.getCustomerData().getContractMap(mInvoiceItem.getCon_id());
            byte[] data = mJsonManager.getUpdateInvoiceLog(mCon.getCtm_id(), mCon.getBus_id(), mInvoiceItem);
            // The reply arrives later as broadcast type 279 and is handled in
            // onRevUpdateInvoiceLog, which closes the progress dialog.
            mApplication.getTcpManager().onAddSendData(true, data);
        }catch (NumberFormatException e){
            mToast.showToast(R.string.fee_input_error);
        }
    }

    protected void onDelete(){
        mInvoiceEdit.onShowProgressDialog();
        ContractItem mCon = mApplication.getCustomerData().getContractMap(mInvoiceItem.getCon_id());
        // The reply comes back as broadcast type 280 and is handled in onRevDeleteInvoiceLog.
        byte[] data = mJsonManager.getDeleteInvoiceLog(mCon.getCtm_id(), mCon.getBus_id(), mInvoiceItem.getCon_id(), mInvoiceItem.getInvoice_id());
        mApplication.getTcpManager().onAddSendData(true, data);
    }

    /**
     * 处理保存开票信息回执
     */
    protected void onRevUpdateInvoiceLog(String result){
        mInvoiceEdit.onCancelProgressDialog();
        // A result code below 20000 counts as success.
        if(mJsonManager.getJsonResult(result) < 20000){
            mToast.showToast(R.string.save_ok);
            // On success, the local database copy takes the edited item, which is then returned
            // with result code 10092; the screen stays open.
            mApplication.getSQLiteHelper().updateInvoiceLog(mApplication, mApplication.getUserInfo().getTeamId(),
                    mApplication.getUserInfo().getUserId(), mInvoiceItem);

            Intent data = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("InvoiceItem", mInvoiceItem);
            data.putExtras(mBundle);
            mInvoiceEdit.setResult(10092, data);
        }else{
            mToast.showToast(R.string.save_failed);
        }
    }

    protected void onRevDeleteInvoiceLog(String result){
        mInvoiceEdit.onCancelProgressDialog();
        if(mJsonManager.getJsonResult(result) < 20000){
            mToast.showToast(R.string.delete_ok);
            mApplication.getSQLiteHelper().deleteInvoiceLogItem(mApplication, mApplication.getUserInfo().getTeamId(),
                    mApplication.getUserInfo().getUserId(), mInvoiceItem.getCon_id(), mInvoiceItem.getPlan_id(), mInvoiceItem.getInvoice_id());

            Intent data = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("InvoiceItem", mInvoiceItem);
            data.putExtras(mBundle);
            // The deleted item is returned with result code 10093 and, unlike after a save, the
            // screen closes.
            mInvoiceEdit.setResult(10093, data);
            mInvoiceEdit.finish();
        }else{
            mToast.showToast(R.string.delete_failed);
        }
    }
}
