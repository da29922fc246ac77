/*
 * Renders a plan's detail list. Row 0 shows the plan, the next rows show the repayment and invoice
 * records from the logic's list, and a final summary row shows plan, repaid and invoiced totals.
 * Two view types with separate layouts, plus a ViewHolder cached in each view's tag, keep recycled
 * rows matched to their layout. All amounts share one currency format, and dates are stored in
 * seconds and formatted as year.month.day.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalix.R;

import java.text.DecimalFormat;
import java.text.Format;

import org.talbenor.logic.DateLogic;

public class RepayPlanInfoAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private RepayPlanInfoLogic mLogic;
	private DateLogic mDateLogic;
	private Format mFormat;
	private String[] payTypes;
	
	public RepayPlanInfoAdapter(RepayPlanInfoActivity mInfo, RepayPlanInfoLogic mLogic){
		this.mLogic = mLogic;
		inflater = LayoutInflater.from(mInfo);
		this.mDateLogic = new DateLogic(mInfo);
		// Groups thousands and always shows two decimals with the yuan suffix, so 1234.5 is shown
		// as "1,234.50元".
		this.mFormat = new DecimalFormat("#,##0.00元");
		this.payTypes = mInfo.getResources().getStringArray(R.array.pay_type);
	}

	/**
	 * The plan row and the summary row are added to the record count: with 3 records there are 5
	 * rows, with the plan at 0, records at 1 to 3 and the summary at 4.
	 */
	public int getCount() {
		
		return mLogic.getList().size() + 2;
	}

	/**
	 * Returns no item and a fixed id of 0; rows read their data from the logic instead.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public int getItemViewType(int position) {
		// Positions up to the list size use the plan/record layout (type 0), and only the last
		// position uses the summary layout (type 1). With 3 records, positions 0 to 3 are type 0
		// and 4 is type 1.
		return position < mLogic.getList().size() + 1 ? 0 : 1;
	}
	
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder = null;
		// A ViewHolder only gets fields for its own layout, and the others stay null. This works
		// because ListView passes back only views of the same type, as declared through
		// getViewTypeCount.
		if(convertView == null){
			mViewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 1:
				convertView = inflater.inflate(R.layout.list_repay_plan_all_item, null);
				mViewHolder.item_plan_money_text = (TextView)convertView.findViewById(R.id.item_plan_money_text);
				mViewHolder.item_repay_money_text = (TextView)convertView.findViewById(R.id.item_repay_money_text);
				mViewHolder.item_invoice_money_text = (TextView)convertView.findViewById(R.id.item_invoice_money_text);
				break;
			default:
				convertView = inflater.inflate(R.layout.list_repay_plan_item, null);
				mViewHolder.item_plan_type_text = (TextView)convertView.findViewById(R.id.item_plan_type_text);
				mViewHolder.item_date_title_text = (TextView)convertView.findViewById(R.id.item_date_title_text);
				mViewHolder.item_date_text = (TextView)convertView.findViewById(R.id.item_date_text);
				mViewHolder.item_money_text = (TextView)convertView.findViewById(R.id.item_money_text);
				mViewHolder.item_money_status_text = (TextView)convertView.findViewById(R.id.item_money_status_text);
				mViewHolder.item_pay_type_layout = (LinearLayout)convertView.findViewById(R.id.item_pay_type_layout);
				mViewHolder.item_pay_type_text = (TextView)convertView.findViewById(R.id.item_pay_type_text);
				mViewHolder.item_note_text = (TextView)convertView.findViewById(R.id.item_note_text);
				break;
			}
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		
		switch (getItemViewType(position)) {
		case 1:
			PlanItem item = mLogic.getPlanItem();
			mViewHolder.item_plan_money_text.setText(mFormat.format(item.getPlan_money()));
			mViewHolder.item_repay_money_text.setText(mFormat.format(item.getBack_money()));
			mViewHolder.item_invoice_money_text.setText(mFormat.format(item.getInvoice_money()));
			break;
		default:
			onShowRepyPlanItem(mViewHolder, position);
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Position 0 shows the plan. Any other position shows list element position - 1, which must be
	 * a RepayItem or an InvoiceItem, since anything else is cast to InvoiceItem.
	 */
	private void onShowRepyPlanItem(ViewHolder mViewHolder, int position){
		if(position == 0){
			PlanItem item = mLogic.getPlanItem();
			mViewHolder.item_date_title_text.setText(R.string.plan_date_title_text);
			mViewHolder.item_plan_type_text.setText(R.string.plan_type_text);
			// Times are held in seconds; the 1000L factor makes the millisecond product a long.
			mViewHolder.item_date_text.setText(mDateLogic.getDate(item.getPlan_time() * 1000L, "yyyy.MM.dd"));
			mViewHolder.item_money_text.setText(mFormat.format(item.getPlan_money()));
			// Visibility is set in both branches because recycled views keep whatever state the
			// previous row left.
			if(item.getIs_repay() == 1){
				mViewHolder.item_money_status_text.setVisibility(View.VISIBLE);
				mViewHolder.item_money_status_text.setText(R.string.plan_money_status_text);
			}else{
				mViewHolder.item_money_status_text.setVisibility(View.GONE);
			}
			// The payment-type row is shown only for repayment records and hidden on plan and
			// invoice rows, again set every time for recycling.
			mViewHolder.item_pay_type_layout.setVisibility(View.GONE);
			mViewHolder.item_note_text.setText(item.getNote());
		}else{
			Parcelable mParcelable = mLogic.getList().get(position - 1);
			if(mParcelable instanceof RepayItem){
				RepayItem item = (RepayItem)mParcelable;
				mViewHolder.item_date_title_text.setText(R.string.repay_date_title_text);
				mViewHolder.item_plan_type_text.setText(R.string.repay_type_text);
				mViewHolder.item_date_text.setText(mDateLogic.getDate(item.getRepay_time() * 1000L, "yyyy.MM.dd"));
				mViewHolder.item_money_text.setText(mFormat.format(item.getRepay_money()));
				if(item.getIs_open_invoice() == 1){
					mViewHolder.item_money_status_text.setVisibility(View.VISIBLE);
					mViewHolder.item_money_status_text.setText(R.string.repay_money_status_text);
				}else{
					mViewHolder.item_money_status_text.setVisibility(View.GONE);
				}
				mViewHolder.item_pay_type_layout.setVisibility(View.VISIBLE);
				// pay_type is 1-based. Values below 1 show the first name and values past the
				// array show the last, matching the clamping in RepayEditLogic.
				int pay_type = item.getPay_type() - 1;
				if(pay_type < 0){
					pay_type = 0;
				}else if(pay_type > payTypes.length - 1){
					pay_type = payTypes.length - 1;
				}
				mViewHolder.item_pay_type_text.setText(payTypes[pay_type]);
				mViewHolder.item_note_text.setText(item.getRepay_note());
			}else{
				InvoiceItem item = (InvoiceItem)mParcelable;
				mViewHolder.item_date_title_text.setText(R.string.invoice_date_title_text);
				mViewHolder.item_plan_type_text.setText(R.string.invoice_type_text);
				mViewHolder.item_date_text.setText(mDateLogic.getDate(item.getInvoice_time() * 1000L, "yyyy.MM.dd"));
				mViewHolder.item_money_text.setText(mFormat.format(item.getInvoice_money()));
				if(item.getIs_open_invoice() == 1){
					mViewHolder.item_money_status_text.setVisibility(View.VISIBLE);
					// Invoice rows reuse the plan's status string rather than the repayment one.
					mViewHolder.item_money_status_text.setText(R.string.plan_money_status_text);
				}else{
					mViewHolder.item_money_status_text.setVisibility(View.GONE);
				}
				mViewHolder.item_pay_type_layout.setVisibility(View.GONE);
				mViewHolder.item_note_text.setText(item.getInvoice_note());
			}
		}
	}
	
	/**
	 * Holds the views of both layouts; only the fields belonging to the row's layout are filled.
	 */
	class ViewHolder{
		TextView item_plan_type_text;
		TextView item_plan_money_text;
		TextView item_invoice_money_text;
		TextView item_repay_money_text;
		TextView item_date_text;
		TextView item_date_title_text;
		TextView item_money_text;
		TextView item_money_status_text;
		TextView item_pay_type_text;
		LinearLayout item_pay_type_layout;
		TextView item_note_text;
	}

}
