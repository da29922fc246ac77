/*
 * Parcelable wrapper around a list of PlanItem entries, so a whole plan list can pass in one
 * Intent extra. Writing and reading use the typed-list calls with PlanItem.CREATOR, so the entries
 * round-trip in order.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PaymentData implements Parcelable{

    public static final Parcelable.Creator<PaymentData> CREATOR = new Parcelable.Creator<PaymentData>() {

        @Override
        public PaymentData createFromParcel(Parcel source) {
            PaymentData data = new PaymentData();
            // Reads into the list the new instance already holds, so the field is non-null after
            // unparcelling.
            source.readTypedList(data.mPlanList, PlanItem.CREATOR);

            return data;
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }

    };

    private ArrayList<PlanItem> mPlanList = new ArrayList<PlanItem>();

    /**
     * Returns the field itself, so changes made through it change this object.
     */
    public ArrayList<PlanItem> getPlanList() {
        return mPlanList;
    }

    public PlanItem getPlanListItem(int index){
        return mPlanList.get(index);
    }

    public int getPlanListSize(){
        return mPlanList.size();
    }

    public void addPlanList(PlanItem item){
        mPlanList.add(item);
    }

    public void clearPlanList(){
        mPlanList.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mPlanList);
    }

}
