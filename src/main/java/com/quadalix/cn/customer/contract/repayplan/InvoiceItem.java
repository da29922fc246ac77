/*
 * Parcelable holder for one invoice record, tied to a contract and a plan by id. It carries the
 * invoice id, time, amount, note and an open-invoice flag. It travels between screens in Intent
 * extras, and the editor changes it in place through the setters.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.os.Parcel;
import android.os.Parcelable;

public class InvoiceItem implements Parcelable{

    public static final Parcelable.Creator<InvoiceItem> CREATOR = new Parcelable.Creator<InvoiceItem>() {

        @Override
        public InvoiceItem createFromParcel(Parcel source) {
            InvoiceItem data = new InvoiceItem();
            // Fields are read in exactly the order writeToParcel writes them; adding or moving a
            // field means changing both together, or values land in the wrong fields.
            data.con_id = source.readInt();
            data.plan_id = source.readInt();
            data.invoice_id = source.readInt();
            data.invoice_time = source.readLong();
            data.invoice_money = source.readDouble();
            data.invoice_note = source.readString();
            data.is_open_invoice = source.readInt();

            return data;
        }

        @Override
        public InvoiceItem[] newArray(int size) {
            return new InvoiceItem[size];
        }
    };

    private int con_id = 0;
    private int plan_id = 0;
    private int invoice_id = 0;
    /**
     * Seconds since the epoch as the editor uses it: display multiplies by 1000, and setting a
     * date divides Calendar milliseconds by 1000.
     */
    private long invoice_time = 0;
    private double invoice_money = 0.00;
    /**
     * Starts as an empty string, so a fresh item's note can be measured and shown without a null
     * check.
     */
    private String invoice_note = "";
    /**
     * Status flag set through onSetWhether and shown as a label in the edit screens.
     */
    private int is_open_invoice = 0;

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

    public int getInvoice_id() {
        return invoice_id;
    }

    public void setInvoice_id(int invoice_id) {
        this.invoice_id = invoice_id;
    }

    public long getInvoice_time() {
        return invoice_time;
    }

    public void setInvoice_time(long invoice_time) {
        this.invoice_time = invoice_time;
    }

    public double getInvoice_money() {
        return invoice_money;
    }

    public void setInvoice_money(double invoice_money) {
        this.invoice_money = invoice_money;
    }

    public String getInvoice_note() {
        return invoice_note;
    }

    public void setInvoice_note(String invoice_note) {
        this.invoice_note = invoice_note;
    }

    public int getIs_open_invoice() {
        return is_open_invoice;
    }

    public void setIs_open_invoice(int is_open_invoice) {
        this.is_open_invoice = is_open_invoice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(con_id);
        dest.writeInt(plan_id);
        dest.writeInt(invoice_id);
        dest.writeLong(invoice_time);
        dest.writeDouble(invoice_money);
        dest.writeString(invoice_note);
        dest.writeInt(is_open_invoice);
    }
}
