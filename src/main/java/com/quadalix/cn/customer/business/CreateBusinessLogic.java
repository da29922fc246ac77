/*
 * Holds the business record being created and enforces the rules for its fields. Activity events
 * arrive as onInput*, onDate, onSetSell_step and onSetBelong. onSave checks customer, name and
 * amount, serializes the record with CustomerJsonManager and queues it on the app's TCP manager.
 * The reply comes back through CreateBusinessReceiver into onRevCreateCustomerBusiness, which
 * stores the new business in the app's customer data and SQLite and closes the screen. initData
 * must run before the other calls, since it sets defaults and registers the receiver that
 * onUnRegisterReceiver removes.
 */
package com.quadalix.cn.customer.business;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.lebelmanager.LebelManager;

import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.logic.DateLogic;

public class CreateBusinessLogic {

    private CreateBusinessActivity mCreateBusiness;

    private TeamApplication mApp;

    private LebelManager lebelManager;
    private DateLogic mDateLogic;
    private BusinessItem mBusinessItem;
    private CustomerJsonManager mJsonManager;
    private TeamToast mToast;

    private String[] lebels;
    /**
     * Holds the last amount text that passed validation. Rejected input is replaced by it in the
     * field, and onSave copies it into the record, so the record's amount changes only at save
     * time.
     */
    private String tempMoney = "";

    /**
     * Limits: a name may have up to 50 characters, a note up to 2000, and the amount may be at
     * most 9.999999999E07, which is 99,999,999.99.
     */
    private final int MaxName = 50;
    private final int maxNote = 2000;
    private final double maxMoney = 9.999999999E07;

    private CreateBusinessReceiver mReceiver;

    public CreateBusinessLogic(CreateBusinessActivity mCreateBusiness) {
        this.mCreateBusiness = mCreateBusiness;
        mApp = (TeamApplication)mCreateBusiness.getApplication();
        mBusinessItem = new BusinessItem();
        mToast = TeamToast.getToast(mCreateBusiness);
        lebelManager = new LebelManager();
        mDateLogic = new DateLogic(mCreateBusiness);
        mJsonManager = new CustomerJsonManager(mApp);
    }

    /**
     * Sets the defaults: leader is the current user, responsible is 1, sell step is 1 and the deal
     * date is the current system time. The label list is cleared before it is refilled from the
     * string array, so a repeated call does not duplicate labels.
     */
    protected void initData(){
        mBusinessItem.setLeader(mApp.getUserInfo().getUserId());
        mBusinessItem.setResponsible(1);
        lebelManager.clearLebelData();
        lebels = mCreateBusiness.getResources().getStringArray(R.array.sale_chance_level);
        for(int i = 0; i < lebels.length; i++){
            lebelManager.addLebel(lebels[i]);
        }
        // Defaults to 0 when the starting intent carries no customer_id. 0 is also the value
        // onSave treats as "no customer chosen", and it makes the customer row tappable.
        int customer_id = mCreateBusiness.getIntent().getIntExtra("customer_id",0);
        onSetCustomer(customer_id);
        mCreateBusiness.onShowClickBelong(customer_id == 0 ? true : false);
        mBusinessItem.setSell_step(1);
        onDate(mApp.getSystermTime());
        onRegisterReceiver();
    }

    protected void onRegisterReceiver() {
        mReceiver = new CreateBusinessReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.talbenor.data.JsonClient.Action");
        // The registerReceiver overload with RECEIVER_NOT_EXPORTED exists from API 33. With that
        // flag the receiver gets no broadcasts from other apps. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            mCreateBusiness.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mCreateBusiness.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Called from the activity's onDestroy, and needs mReceiver to have been registered by
     * initData.
     */
    protected void onUnRegisterReceiver() {
        mCreateBusiness.unregisterReceiver(mReceiver);
    }

    protected LebelManager getLebelManager(){
        return lebelManager;
    }

    // time is in seconds; the deal date is set to midnight of that day
    protected void onDate(long time){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        long deal_date = calendar.getTimeInMillis() / 1000L;
        mBusinessItem.setDeal_date(deal_date);
        mCreateBusiness.onShowDate(mDateLogic.getDate(time * 1000L, "yyyy-MM-dd"));
    }

    /**
     * Looks the customer up in the app's cached customer map, stores the id in the record and
     * shows the customer's name in the belong row.
     */
    protected void onSetCustomer(int customer_id){
        CustomerItem item = mApp.getCustomerData().getCustomerMap(customer_id);
        mBusinessItem.setCustomer_id(customer_id);
        String customer_name = item.getCustomer_name();
        mCreateBusiness.onShowBelong(customer_name);
    }

    /**
     * clear() first, so the timestamp is midnight with no leftover time or milliseconds. Month is
     * zero-based, as Calendar expects. A date before 1970 gives a negative value and is stored as
     * 0.
     */
    protected void onDate(int Year, int Month, int Day){
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Year, Month, Day);
        long deal_date = calendar.getTimeInMillis() / 1000L;
        mBusinessItem.setDeal_date(deal_date > 0 ? deal_date : 0);
        mCreateBusiness.onShowDate(mDateLogic.getDate(calendar.getTime(), "yyyy-MM-dd"));
    }

    /**
     * The last valid amount is copied in first. The checks then run in order (customer, name,
     * amount), and the first that fails shows a toast and stops the save. Because names are stored
     * trimmed, a name made only of spaces counts as empty.
     */
    protected void onSave() {
        mBusinessItem.setPresell(tempMoney);
        if (0 == mBusinessItem.getCustomer_id()) {
            mToast.showToast(R.string.crm_business_customer_input_tips);
        } else if (TextUtils.isEmpty(mBusinessItem.getBusiness_name())) {
            mToast.showToast(R.string.crm_business_name_input_tips);
        } else if (TextUtils.isEmpty(mBusinessItem.getPresell())) {
            mToast.showToast(R.string.crm_business_money_input_tips);
        } else {
            mCreateBusiness.onShowProgressDialog();
            byte[] data = mJsonManager.getCreateCustomerBusiness(mBusinessItem);
            mApp.getTcpManager().onAddSendData(true, data);
        }
    }

    /**
     * Over 50 characters, the field is reset to the stored name with the cursor at the end. That
     * setText fires the watcher again with the shorter text. Only the trimmed text is stored; the
     * field keeps the untrimmed text.
     */
    protected void onInputName(String str, EditText name_edit) {
        if (str.length() > MaxName) {
            name_edit.setText(mBusinessItem.getBusiness_name());
            name_edit.setSelection(name_edit.getText().length());
            mToast.showToast(R.string.input_limit_tips);
        } else {
            mBusinessItem.setBusiness_name(str.trim());
        }
    }

    protected void onInputNotice(String str, EditText notice_edit) {
        if (str.length() > maxNote) {
            notice_edit.setText(mBusinessItem.getBusiness_note());
            notice_edit.setSelection(notice_edit.getText().length());
            mToast.showToast(R.string.input_limit_tips);
        } else {
            mBusinessItem.setBusiness_note(str.trim());
        }
    }

    /**
     * Normalizes the amount while typing. Text starting with "." becomes "0.", and a leading zero
     * is removed unless the text starts with "0.", so "05" becomes "5". More than two decimals are
     * cut back, so "12.345" becomes "12.34". A value above maxMoney, or text that fails to parse,
     * is replaced by tempMoney. Only input that passes every check becomes the new tempMoney.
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
                int pointIdx = str.indexOf(".");
                // pointIdx + 1 + 2 is the length that keeps the point and two decimals. For
                // "12.345", pointIdx is 2, so the limit is 5, which is less than 6, and
                // substring(0, 5) gives "12.34".
                if(pointIdx != -1 && pointIdx + 1 + 2 < str.length()) {
                    String s = str.substring(0, pointIdx + 1 + 2);
                    money_edit.setText(s);
                    money_edit.setSelection(s.length());
                    mToast.showToast(mCreateBusiness.getString(R.string.fee_input_point_limit, (Integer)2));
                } else {
                    try {
                        if(Double.valueOf(str) > maxMoney) {
                            money_edit.setText(tempMoney);
                            money_edit.setSelection(money_edit.getText().length());
                            mToast.showToast(R.string.fee_input_max);
                        } else {
                            tempMoney = str;
                        }
                    } catch (NumberFormatException e) {
                        money_edit.setText(tempMoney);
                        mToast.showToast(R.string.fee_input_error);
                    }
                }
            }
        }else{
            // Empty text clears tempMoney, so a later onSave reports the amount as missing.
            tempMoney = str;
        }
    }

    /**
     * A parse result below 20000 counts as success. The business id is then read from
     * mBusinessItem after parsing and added to the customer's list and the app's business map. It
     * is put at index 0 of the app's business list, written to SQLite, and the screen returns
     * result 10061. After the activity finishes, a request for the business's progress id list is
     * made.
     */
    protected void onRevCreateCustomerBusiness(String json) {
        int result = mJsonManager.onRevCreateCustomerBusiness(json, mBusinessItem);
        mCreateBusiness.onCancelProgressDialog();
        if (result < 20000) {
            mToast.showToast(R.string.crm_create_business_success);
            CustomerItem item = mApp.getCustomerData().getCustomerMap(mBusinessItem.getCustomer_id());
            int businessId = mBusinessItem.getBusiness_id();
            item.addBusinessList(businessId);
            item.setUpdate_time(mApp.getCurrSystermTime());
            mBusinessItem.setCreate_time(mApp.getCurrSystermTime());
            mBusinessItem.setUpdate_time(mApp.getCurrSystermTime());
            mApp.getCustomerData().putBusinessMap(businessId, mBusinessItem);
            mApp.getCustomerData().addBusinessList(0, businessId);
            mApp.getSQLiteHelper().insertBusiness(mApp,mApp.getUserInfo().getTeamId(),mApp.getUserInfo().getUserId(),mBusinessItem.getCustomer_id(),mBusinessItem);
            // setResult must come before finish so the calling screen receives 10061.
            mCreateBusiness.setResult(10061);
            mCreateBusiness.finish();
            CustomerProgressJsonManager manager = new CustomerProgressJsonManager(mCreateBusiness);
            manager.getJsonGetProgressIDList(mBusinessItem.getCustomer_id(),mBusinessItem.getBusiness_id());
        } else {
            mToast.showToast(R.string.crm_create_business_failure);
        }
    }

    /**
     * Sell steps count from 1 while label positions count from 0, so position 2 is stored as step
     * 3.
     */
    protected void onSetSell_step(int position){
        mBusinessItem.setSell_step(position + 1);
    }
    /**
     * Opens customer selection with the current customer id and request code 1. The choice comes
     * back through onActivityResult.
     */
    protected void onSetBelong(){
        Intent intent = new Intent(mCreateBusiness, CustomerSelectActivity.class);
        intent.putExtra("customer_id", mBusinessItem.getCustomer_id());
        mCreateBusiness.startActivityForResult(intent, 1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10085 with a non-null intent is taken. The request code is not checked,
        // and a reply without customer_id selects 0.
        if(resultCode == 10085 && data != null ){
            int customer_id = data.getIntExtra("customer_id", 0);
            onSetCustomer(customer_id);
        }
    }
}
