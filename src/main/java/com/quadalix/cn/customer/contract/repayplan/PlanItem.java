/*
 * Carries one repay plan between screens as a Parcelable and, through its two lists, holds the
 * repayments and invoices read for it. CREATOR reads the scalar fields in exactly the order
 * writeToParcel writes them. The lists are not parceled, so a PlanItem taken from an Intent
 * arrives with both lists empty.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One repay plan (period) of a contract: plan_times is its number, plan_time its date in seconds,
 * back_money and invoice_money the totals of its repayments and invoices, is_repay 1 once repaid.
 * The repay and invoice lists are filled from SQLite by queryRepayLog / queryInvoiceLog.
 */
public class PlanItem implements Parcelable {

	/**
	 * Each field must be read here at the same position it is written in writeToParcel, or every
	 * later field is read out of step.
	 */
	public static final Parcelable.Creator<PlanItem> CREATOR = new Parcelable.Creator<PlanItem>() {

		@Override
		public PlanItem createFromParcel(Parcel source) {
			PlanItem data = new PlanItem();
			data.con_id = source.readInt();
			data.plan_id = source.readInt();
			data.plan_times = source.readInt();
			data.plan_money = source.readDouble();
			data.back_money = source.readDouble();
			data.invoice_money = source.readDouble();
			data.plan_time = source.readLong();
			// note goes through writeString and readString, so a null note comes back as null
			// rather than the empty default.
			data.note = source.readString();
			data.is_repay = source.readInt();
			return data;
		}

		@Override
		public PlanItem[] newArray(int size) {
			return new PlanItem[size];
		}
	};

	private int con_id;
	private int plan_id;
	private int plan_times;
	private double plan_money;
	private double back_money;
	private double invoice_money;
	/**
	 * A long number of seconds, multiplied by 1000 before formatting.
	 */
	private long plan_time;
	private String note = "";
	private int is_repay;
	/**
	 * Final and returned live, so callers fill both lists in place; they stay in this process
	 * only.
	 */
	private final ArrayList<RepayItem> mRepayList = new ArrayList<RepayItem>();
	private final ArrayList<InvoiceItem> mInvoiceList = new ArrayList<InvoiceItem>();

	public int getCon_id() {
		return con_id;
	}

	public void setCon_id(int con_id) {
		this.con_id = con_id;
	}

	public int getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(int plan_id) {
		this.plan_id = plan_id;
	}

	public int getPlan_times() {
		return plan_times;
	}

	public void setPlan_times(int plan_times) {
		this.plan_times = plan_times;
	}

	public double getPlan_money() {
		return plan_money;
	}

	public void setPlan_money(double plan_money) {
		this.plan_money = plan_money;
	}

	public double getBack_money() {
		return back_money;
	}

	public void setBack_money(double back_money) {
		this.back_money = back_money;
	}

	public double getInvoice_money() {
		return invoice_money;
	}

	public void setInvoice_money(double invoice_money) {
		this.invoice_money = invoice_money;
	}

	public long getPlan_time() {
		return plan_time;
	}

	public void setPlan_time(long plan_time) {
		this.plan_time = plan_time;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getIs_repay() {
		return is_repay;
	}

	public void setIs_repay(int is_repay) {
		this.is_repay = is_repay;
	}

	public ArrayList<RepayItem> getRepayList() {
		return mRepayList;
	}

	public ArrayList<InvoiceItem> getInvoiceList() {
		return mInvoiceList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order is con_id, plan_id, plan_times, the three amounts, plan_time, note, is_repay; it must
	 * match createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(con_id);
		dest.writeInt(plan_id);
		dest.writeInt(plan_times);
		dest.writeDouble(plan_money);
		dest.writeDouble(back_money);
		dest.writeDouble(invoice_money);
		dest.writeLong(plan_time);
		dest.writeString(note);
		dest.writeInt(is_repay);
	}
}
