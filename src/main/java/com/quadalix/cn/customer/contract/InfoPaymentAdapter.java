/*
 * Adapter for a contract's payment list with one extra leading row. Row 0 is a summary showing the
 * totals and repayment progress from InfoPaymentLogic. Each later row shows the plan item at
 * position minus one from the logic's PaymentData. Two view types keep the summary and plan
 * layouts apart when rows are recycled.
 */
package com.quadalix.cn.customer.contract;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.contract.repayplan.PlanItem;

import java.text.DecimalFormat;
import java.text.Format;

public class InfoPaymentAdapter extends BaseAdapter{

	private ContractInfoActivity mInfo;
	private InfoPaymentLogic mPaymentLogic;
	private Format mFormat;
	
	public InfoPaymentAdapter(ContractInfoActivity mInfo, InfoPaymentLogic mPaymentLogic){
		this.mInfo = mInfo;
		this.mPaymentLogic = mPaymentLogic;
		mFormat = new DecimalFormat("#,##0.00");
	}
	
	/**
	 * Only some fields are filled, depending on the row type. The summary row sets the progress
	 * bar, the money text and the repaid text. Plan rows set the name, planned, repaid and invoice
	 * texts.
	 */
	private class ViewHolder{
		
		private TextView item_name_text;
		private TextView item_plan_money_text;
		private TextView item_repay_money_text;
		private TextView item_invoice_money_text;
		
		private TextView item_money_text;
		private ProgressBar item_money_probar;
	}

	@Override
	public int getCount() {
		// The extra one is the summary row, so an empty plan list still gives one row.
		return mPaymentLogic.getPaymentData().getPlanListSize() + 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// ListView only hands back a convertView of the same view type. So the holder read from
		// the tag always has the fields that this position's branch writes.
		return position == 0 ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(convertView == null){
			
			mViewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				// Summary layout; its holder leaves the plan-row fields null.
				convertView = View.inflate(mInfo, R.layout.con_info_list_item_payment_first, null);

				mViewHolder.item_money_probar  = (ProgressBar) convertView.findViewById(R.id.item_money_probar);
				mViewHolder.item_money_text = (TextView) convertView.findViewById(R.id.item_money_text);
				mViewHolder.item_repay_money_text = (TextView) convertView.findViewById(R.id.item_repay_money_text);
				break;
			default:
				convertView = View.inflate(mInfo, R.layout.con_info_list_item_payment_other, null);

				mViewHolder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
				mViewHolder.item_plan_money_text = (TextView) convertView.findViewById(R.id.item_plan_money_text);
				mViewHolder.item_repay_money_text = (TextView) convertView.findViewById(R.id.item_repay_money_text);
				mViewHolder.item_invoice_money_text = (TextView) convertView.findViewById(R.id.item_invoice_money_text);
				break;
			}
			convertView.setTag(mViewHolder);
		} else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Binding repeats the type switch, because a recycled row skips the inflate branch above.
		switch (getItemViewType(position)) {
		case 0:
			mViewHolder.item_money_text.setText(mInfo.getString(R.string.con_money, mFormat.format(mPaymentLogic.getPlan_money())));
			mViewHolder.item_repay_money_text.setText(mInfo.getString(R.string.con_repayed_money, mFormat.format(mPaymentLogic.getBack_money())));
			// A maximum of 100 matches getProgress, which is a percentage capped at 100.
			mViewHolder.item_money_probar.setMax(100);
			mViewHolder.item_money_probar.setProgress(mPaymentLogic.getProgress());
			break;
		default:
			// Shifts past the summary row, so position 1 shows plan item 0.
			PlanItem mPlanItem = mPaymentLogic.getPaymentData().getPlanListItem(position - 1);
			mViewHolder.item_name_text.setText(mInfo.getString(R.string.con_repay_time, mPlanItem.getPlan_times()));
			mViewHolder.item_plan_money_text.setText(mInfo.getString(R.string.con_plan_money, mFormat.format(mPlanItem.getPlan_money())));
			mViewHolder.item_repay_money_text.setText(mInfo.getString(R.string.con_repay_money, mFormat.format(mPlanItem.getBack_money())));
			mViewHolder.item_invoice_money_text.setText(mInfo.getString(R.string.con_invoice_money, mFormat.format(mPlanItem.getInvoice_money())));
			break;
		}
		return convertView;
	}
}
