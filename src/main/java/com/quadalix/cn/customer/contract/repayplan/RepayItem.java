/*
 * Holds one repayment and moves it between screens through an Intent: CREATOR rebuilds it by
 * reading every field in the order writeToParcel writes them. A new item has no date (repay_time
 * 0), no invoice (is_open_invoice 0) and the first pay type, which is the state
 * CreateRepayActivity's form starts from.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Repayment record passed between screens as a Parcelable. repay_time is in seconds, pay_type is
 * 1-based (R.array.pay_type).
 */
public class RepayItem implements Parcelable {

	public static final Parcelable.Creator<RepayItem> CREATOR = new Parcelable.Creator<RepayItem>() {

		@Override
		public RepayItem createFromParcel(Parcel source) {
			RepayItem data = new RepayItem();
			data.con_id = source.readInt();
			data.plan_id = source.readInt();
			data.repay_id = source.readInt();
			data.repay_time = source.readLong();
			data.repay_money = source.readDouble();
			data.repay_note = source.readString();
			data.is_open_invoice = source.readInt();
			data.pay_type = source.readInt();
			return data;
		}

		@Override
		public RepayItem[] newArray(int size) {
			return new RepayItem[size];
		}
	};

	private int con_id;
	private int plan_id;
	/**
	 * 0 until the server's reply to the create request supplies the id.
	 */
	private int repay_id;
	private long repay_time;
	private double repay_money;
	private String repay_note = "";
	/**
	 * 0 or 1, the index chosen in the invoice dialog, 未开票 or 已开票.
	 */
	private int is_open_invoice;
	/**
	 * Starts at 1 so that pay_type - 1 indexes the first label.
	 */
	private int pay_type = 1;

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

	public int getRepay_id() {
		return repay_id;
	}

	public void setRepay_id(int repay_id) {
		this.repay_id = repay_id;
	}

	public long getRepay_time() {
		return repay_time;
	}

	public void setRepay_time(long repay_time) {
		this.repay_time = repay_time;
	}

	public double getRepay_money() {
		return repay_money;
	}

	public void setRepay_money(double repay_money) {
		this.repay_money = repay_money;
	}

	public String getRepay_note() {
		return repay_note;
	}

	public void setRepay_note(String repay_note) {
		this.repay_note = repay_note;
	}

	public int getIs_open_invoice() {
		return is_open_invoice;
	}

	public void setIs_open_invoice(int is_open_invoice) {
		this.is_open_invoice = is_open_invoice;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Eight fields in a fixed order; a change here needs the same change in createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(con_id);
		dest.writeInt(plan_id);
		dest.writeInt(repay_id);
		dest.writeLong(repay_time);
		dest.writeDouble(repay_money);
		dest.writeString(repay_note);
		dest.writeInt(is_open_invoice);
		dest.writeInt(pay_type);
	}
}
