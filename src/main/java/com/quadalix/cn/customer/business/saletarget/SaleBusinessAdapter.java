/*
 * Binds business opportunity rows for SaleBusinessActivity. The logic supplies an ordered list of
 * business ids, and each row looks up its BusinessItem and then that item's customer in the
 * application's customer data. A row shows the business name, the customer name, the update time,
 * a stage label from sale_chance_level, an unread flag and the presell amount. getItem and
 * getItemId return placeholders, so item clicks are resolved by position in the logic.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.report.ReportDateLogic;

import java.text.DecimalFormat;
import java.text.Format;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

/**
 * 商机
 */
public class SaleBusinessAdapter extends BaseAdapter{

	private SaleBusinessActivity mSaleBusiness;
	private TeamApplication mApplication;
	private SaleBusinessLogic mLogic;
	private DateLogic mDateLogic;
	private final String[] sale_stage;
	
	public SaleBusinessAdapter(SaleBusinessActivity mSaleBusiness, SaleBusinessLogic mLogic) {
		this.mSaleBusiness = mSaleBusiness;
		this.mLogic = mLogic;
		this.mApplication = (TeamApplication) mSaleBusiness.getApplication(); 
		this.mDateLogic = new DateLogic(mSaleBusiness);
		sale_stage = mSaleBusiness.getResources().getStringArray(R.array.sale_chance_level);
	}

	@Override
	public int getCount() {
		// The count follows the logic's id list, so calling notifyDataSetChanged after the logic
		// changes that list redraws the rows.
		return mLogic.getBusinessList().size();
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
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mSaleBusiness, R.layout.custom_info_fragment_list_item_opportunity, null);
			holder.business_name_text = (TextView) convertView.findViewById(R.id.business_name_text);
			holder.money_text = (TextView) convertView.findViewById(R.id.money_text);
			holder.customer_name_text = (TextView) convertView.findViewById(R.id.customer_name_text);
			holder.item_new_flag = (ImageView) convertView.findViewById(R.id.item_new_flag);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last row shows the full bottom line, and every other row shows the inset margin
		// line.
		if(position == getCount() - 1){
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		}else{
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}
		
		// The position maps to a business id, the id to a BusinessItem, and the item's customer id
		// to a CustomerItem.
		int business_id = mLogic.getBusinessList().get(position);
		BusinessItem item = mApplication.getCustomerData().getBusinessMap(business_id);
		CustomerItem mItem = mApplication.getCustomerData().getCustomerMap(item.getCustomer_id());
		holder.customer_name_text.setText(mItem.getCustomer_name());
		holder.business_name_text.setText(item.getBusiness_name());
		
		this.showTime(item, holder.timeText);
		// Sell steps start at 1. The index is clamped to the array, so step 0 uses the first label
		// and any step past the array's length uses the last.
		int index = item.getSell_step() - 1;
		if(index < 0){
			index = 0;
		}else if(index >= sale_stage.length){
			index = sale_stage.length - 1;
		}
		holder.statusText.setText(sale_stage[index]);
		// INVISIBLE, not GONE, keeps the flag's space so the row layout does not shift.
		if(item.getUnread() > 0){
			holder.item_new_flag.setVisibility(View.VISIBLE);
		}else{
			holder.item_new_flag.setVisibility(View.INVISIBLE);
		}
		
		// Presell is stored as text, and a value that does not parse shows as 0.00. The format
		// adds thousands separators and two decimals, so "1234.5" shows as 1,234.50.
		double money = 0;
		try {
			money = Double.valueOf(item.getPresell());
		} catch (NumberFormatException e) {
		}
		
		Format mFormat = new DecimalFormat("#,##0.00");
		holder.money_text.setText(mFormat.format(money));
		
		return convertView;
	}
	
	private void showTime(BusinessItem item, TextView timeTv){
		// The update time is formatted against the application's current system time.
		String timeStr = ReportDateLogic.getDailyTimeStr(mApplication, mDateLogic, item.getUpdate_time(), mApplication.getCurrSystermTime());
		timeTv.setText(timeStr);
	}
	
	/**
	 * View references are kept as the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView business_name_text,customer_name_text;
		TextView money_text, timeText, statusText;
		ImageView item_new_flag,item_margin_line,item_bottom_line;
	}

}
