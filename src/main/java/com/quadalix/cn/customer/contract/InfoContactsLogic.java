/*
 * Keeps the contacter ids of one contract for ContractInfoActivity. initData resolves the contract
 * and runs the SQLite contacter query with the team and user ids. It then copies the contract's
 * contacter list into the local list and asks the activity to refresh. onItemClick opens the
 * contact detail screen for the id at a valid position.
 */
package com.quadalix.cn.customer.contract;

import android.content.Intent;

import com.quadalix.cn.customer.contacts.ContactsDetailInfoActivity;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class InfoContactsLogic {

	private ArrayList<Integer> mContactsList;
	
	private ContractInfoActivity mInfo;
	private TeamApplication mApplication;
	private final int con_id;
	private ContractItem mContractItem;
	
	public InfoContactsLogic(ContractInfoActivity mInfo, int con_id){
		
		this.mInfo = mInfo;
		this.mApplication = (TeamApplication) mInfo.getApplication();
		this.mContactsList = new ArrayList<Integer>();
		this.con_id = con_id;
	}
	
	protected ArrayList<Integer> getContactsList() {
		return mContactsList;
	}

	protected void initData(){
		// The contract is read from customer data before the query, and its contacter list is read
		// after it.
		mContractItem = mApplication.getCustomerData().getContractMap(con_id);
		mApplication.getSQLiteHelper().queryContractContacter(mApplication, mApplication.getUserInfo().getTeamId(), 
				mApplication.getUserInfo().getUserId(), mContractItem.getCon_id(), mApplication.getCustomerData());
		// Clearing first keeps repeated initData calls from duplicating ids.
		mContactsList.clear();
		mContactsList.addAll(mContractItem.getContacterList());
		
		mInfo.onNotifyContactsSetChanged();
	}
	
	protected void onItemClick(int position){
		
		// Positions outside the list are ignored, so nothing starts for them.
		if(position >= 0 && position < mContactsList.size()){
			Intent intent = new Intent(mInfo, ContactsDetailInfoActivity.class);
			intent.putExtra("contacter_id", mContactsList.get(position));
			mInfo.startActivity(intent);
		}
	}

}
