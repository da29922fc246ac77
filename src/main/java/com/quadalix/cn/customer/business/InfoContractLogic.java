/*
 * Loads the contract ids of the business shown by BusinessDetailActivity and opens a contract's
 * detail screen when one is tapped. initData runs the SQLite contract query for the business and
 * its customer, then copies the business's contract list into mIntegers and asks the activity to
 * redraw. getIntegers returns that same list, so the activity's rows and onItemClick positions
 * index one list.
 */
package com.quadalix.cn.customer.business;

import android.content.Intent;

import com.quadalix.cn.customer.contract.ContractInfoActivity;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class InfoContractLogic {

    private BusinessDetailActivity mBusinessDetail;

    private TeamApplication mApplication;

    private ArrayList<Integer> mIntegers;

    public InfoContractLogic(BusinessDetailActivity mBusinessDetail) {
        this.mBusinessDetail = mBusinessDetail;
        mApplication = (TeamApplication) mBusinessDetail.getApplication();
        mIntegers = new ArrayList<Integer>();
    }

    public ArrayList<Integer> getIntegers() {
        return mIntegers;
    }

    protected void initData(){
        BusinessItem mBusinessItem = mApplication.getCustomerData().getBusinessMap(mBusinessDetail.getBusinessId());
        // The business is read from the app's business map by the activity's business id, and the
        // contract query runs before the contract list is copied below.
        mApplication.getSQLiteHelper().queryBusinessContract(mApplication, mApplication.getUserInfo().getUserId(), mApplication.getUserInfo().getTeamId(), mBusinessItem.getCustomer_id(), mBusinessItem.getBusiness_id(), mApplication.getCustomerData());
        // The list is cleared and refilled in place rather than replaced, so anyone holding the
        // list from getIntegers sees the new contents.
        mIntegers.clear();
        mIntegers.addAll(mBusinessItem.getContractList());
        mBusinessDetail.onUpdateContract();
    }

    /**
     * Positions outside the list are ignored. The detail screen's result is set to 10052 before
     * the contract screen opens with request code 10065 and the selected contract id.
     */
    protected void onItemClick(int position){
        if(position >= 0 && position < mIntegers.size()){
            mBusinessDetail.setResult(10052);
            Intent intent = new Intent(mBusinessDetail, ContractInfoActivity.class);
            intent.putExtra("contract_id", mIntegers.get(position));
            mBusinessDetail.startActivityForResult(intent, 10065);
        }
    }
}
