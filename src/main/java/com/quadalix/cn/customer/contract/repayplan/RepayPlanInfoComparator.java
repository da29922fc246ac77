/*
 * Orders repayment and invoice records newest first by their timestamps, so both kinds can be
 * sorted together in one list. Any other Parcelable counts as time 0 and sorts after records with
 * positive times.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.os.Parcelable;

import java.util.Comparator;

public class RepayPlanInfoComparator implements Comparator<Parcelable>{

	@Override
	public int compare(Parcelable one, Parcelable other) {
		
		long oneValue = 0;
		long otherValue = 0;
		
		if(one instanceof RepayItem){
			RepayItem item = (RepayItem)one;
			oneValue = item.getRepay_time();
		}else if(one instanceof InvoiceItem){
			InvoiceItem item = (InvoiceItem)one;
			oneValue = item.getInvoice_time();
		}
		
		if(other instanceof RepayItem){
			RepayItem item = (RepayItem)other;
			otherValue = item.getRepay_time();
		}else if(other instanceof InvoiceItem){
			InvoiceItem item = (InvoiceItem)other;
			otherValue = item.getInvoice_time();
		}
		
		// Explicit comparisons are used instead of subtracting the longs, which could overflow
		// when narrowed to int.
		return oneValue > otherValue ? -1 : (oneValue < otherValue ? 1 : 0);
	}

}
