/*
 * Holds the state and server exchanges for the contacter picker. It reads the customer and
 * business ids from the launching intent and keeps a working copy of the business's contacter ids.
 * It toggles ids on taps and sends the whole set on complete. Replies arrive through
 * ContactsSelectReceiver into the two onRev methods, which update SQLite, the shared in-memory
 * data and the screen. The receiver is registered before any request and unregistered when the
 * screen is destroyed.
 */
package com.quadalix.cn.customer.business;

import android.content.Intent;
import android.content.IntentFilter;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

public class ContactsSelectLogic {

	private TeamToast mToast;
	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	
	private ContactsSelectActivity mContactsSelect;
	
	private ContactsSelectReceiver mReceiver;
	
	private final int Customer_id;
	private final int Business_id;
	
	private ArrayList<Integer> mContactsList;
	
	
	public ContactsSelectLogic(ContactsSelectActivity mContactsSelect) {
		this.mContactsSelect = mContactsSelect;
		mApplication = (TeamApplication) mContactsSelect.getApplication();
		mJsonManager = new CustomerJsonManager(mApplication);
		mToast = TeamToast.getToast(mContactsSelect);
		
		Intent intent = mContactsSelect.getIntent();
		Customer_id = intent.getIntExtra("customer_id", 0);
		Business_id = intent.getIntExtra("business_id", 0);
		
		// A separate list is filled from the business's contacters, so toggles leave the
		// BusinessItem untouched until the server confirms the update.
		mContactsList = new ArrayList<Integer>();
		BusinessItem item = mApplication.getCustomerData().getBusinessMap(Business_id);
		mContactsList.addAll(item.getContacterList());
	}
	
	protected void loadDataFirst(){
		CustomerItem item = mApplication.getCustomerData().getCustomerMap(Customer_id);
		// Only a customer with no cached contacters shows the refresh header; otherwise the cached
		// list is shown as it is.
		if(item.getContacterListSize() == 0){
			mContactsSelect.onRefreshHeadView();
		}
	}
	
	protected void getCustomerContacterList(){
		byte[] data = mJsonManager.getCustomerContacterList(Customer_id);
		mApplication.getTcpManager().onAddSendData(true, data);
	}
	
	protected void onRegisterReceiver(){
		mReceiver = new ContactsSelectReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		mContactsSelect.registerReceiver(mReceiver, filter);
	}
	
	protected void onUnRegisterReceiver(){
		mContactsSelect.unregisterReceiver(mReceiver);
	}
	
	protected ArrayList<Integer> getContactsList(){
		return mContactsList;
	}
	
	protected int getCustomer_id(){
		return Customer_id;
	}
	
	protected int getBusiness_id(){
		return Business_id;
	}
	
	protected void onItemClick(int position){
		CustomerItem cItem = mApplication.getCustomerData().getCustomerMap(Customer_id);
		int contacter_id = cItem.getContacterListItem(position);
		if(mContactsList.contains(contacter_id)){
			// Boxing selects remove(Object); with a plain int, remove(5) would drop the element at
			// index 5 instead of the id 5.
			mContactsList.remove(Integer.valueOf(contacter_id));
		}else{
			mContactsList.add(contacter_id);
		}
		mContactsSelect.onNotifyDataSetChanged();
	}
	
	protected void onComplete(){
		mContactsSelect.onShowProgressDialog();
		byte[] data = mJsonManager.getUpdateBusinessContacter(Customer_id, Business_id, mContactsList);
		mApplication.getTcpManager().onAddSendData(true, data);
	}
	
	protected void onRevUpdateBusinessContacter(String json){
		int customer = mJsonManager.getCustomerId(json);
		int business = mJsonManager.getBusinessId(json);
		// Replies come through a broadcast that all listeners share, so only a reply matching both
		// this customer and this business is handled.
		if(customer == Customer_id && business == Business_id){
			int result = mJsonManager.getJsonResult(json);
			mContactsSelect.onCancelProgressDialog();
			// Values below 20000 take the success branch; for example, 20001 instead shows the
			// failure toast and keeps the screen open.
			if(result < 20000){
				int teamId = mApplication.getUserInfo().getTeamId();
				int userId = mApplication.getUserInfo().getUserId();
				// Old rows are deleted before the loop inserts each chosen id, so the database and
				// the BusinessItem both end with exactly the selected set.
				mApplication.getSQLiteHelper().deleteBusinessContacter(mApplication, teamId, userId, Business_id);
				BusinessItem item = mApplication.getCustomerData().getBusinessMap(Business_id);
				item.clearContacterList();
				for (int i = 0; i < mContactsList.size(); i++) {
					item.addContacterList(mContactsList.get(i));
					mApplication.getSQLiteHelper().insertBusinessContacter(mApplication, teamId, userId, Business_id, mContactsList.get(i));
				}
				mToast.showToast(R.string.crm_business_update_contacts_success);
				mContactsSelect.setResult(10041);
				mContactsSelect.finish();
			}else{
				mToast.showToast(R.string.crm_business_update_contacts_failure);
			}
		}
	}
	
	protected void onRevGetCustomerContacterList(){
		int teamId = mApplication.getUserInfo().getTeamId();
		int userId = mApplication.getUserInfo().getUserId();
		// The reply body is not read; the customer's contacters are reloaded from SQLite into the
		// shared data the adapter reads.
		mApplication.getSQLiteHelper().queryContacter(mApplication, teamId, userId, Customer_id, mApplication.getCustomerData());
		mContactsSelect.onNotifyDataSetChanged();
	}
	
	
}
