/*
 * Draws the search-result rows of the sale-opportunity screen from the id list that
 * SaleBusinessLogic.onSearchList fills. Each row looks up its business and customer in the
 * application's shared customer data and shows the name, customer, stage, unread flag, expected
 * amount and a time string. Rows reuse views through ViewHolder, and the count is read live from
 * the logic's list, so notifying the adapter after onSearchList is what refreshes it.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.view.LayoutInflater;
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

public class SaleBusinessSearchAdapter extends BaseAdapter {

	private TeamApplication mApplication;
	private SaleBusinessLogic mLogic;
	private LayoutInflater inflater;
	private DateLogic mDateLogic;
	private final String[] sale_stage;

	public SaleBusinessSearchAdapter(SaleBusinessActivity mSaleBusiness, SaleBusinessLogic mLogic) {
		this.mLogic = mLogic;
		mApplication = (TeamApplication) mSaleBusiness.getApplication();
		inflater = LayoutInflater.from(mSaleBusiness);
		mDateLogic = new DateLogic(mSaleBusiness);
		sale_stage = mSaleBusiness.getResources().getStringArray(R.array.sale_chance_level);
	}

	@Override
	public int getCount() {
		return mLogic.getSearchList().size();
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
			convertView = inflater.inflate(R.layout.custom_info_fragment_list_item_opportunity, null);
			holder.business_name_text = (TextView) convertView.findViewById(R.id.business_name_text);
			holder.customer_name_text = (TextView) convertView.findViewById(R.id.customer_name_text);
			holder.item_new_flag = (ImageView) convertView.findViewById(R.id.item_new_flag);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
			holder.money_text = (TextView) convertView.findViewById(R.id.money_text);
			holder.item_margin_line = (ImageView) convertView.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the last row shows the bottom line instead of the margin line.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}

		int business_id = mLogic.getSearchList().get(position);
		BusinessItem item =  mApplication.getCustomerData().getBusinessMap(business_id);
		holder.business_name_text.setText(item.getBusiness_name());
		
		CustomerItem mItem = mApplication.getCustomerData().getCustomerMap(item.getCustomer_id());
		holder.customer_name_text.setText(mItem.getCustomer_name());
		holder.timeText.setText(mDateLogic.getDate(item.getDeal_date() * 1000L, "yyyy-MM-dd HH:mm"));
		// Sell_step starts at 1 and is clamped into the array, e.g. 0 shows the first stage and a
		// value past the end shows the last.
		int index = item.getSell_step() - 1;
		if (index < 0) {
			index = 0;
		} else if (index >= sale_stage.length) {
			index = sale_stage.length - 1;
		}
		holder.statusText.setText(sale_stage[index]);
		if (item.getUnread() > 0) {
			holder.item_new_flag.setVisibility(View.VISIBLE);
		} else {
			holder.item_new_flag.setVisibility(View.INVISIBLE);
		}
		
		// An amount that does not parse shows as 0.00; e.g. "1234.5" is shown as 1,234.50.
		double money = 0d;
		try {
			money = Double.valueOf(item.getPresell());
		} catch (NumberFormatException e) {
		}
		Format mFormat = new DecimalFormat("#,##0.00");
		holder.money_text.setText(mFormat.format(money));

		// This replaces the deal date set above, so the row ends up showing the update-time
		// string.
		showTime(item, holder.timeText);

		return convertView;
	}

	/**
	 * Formats the item's update time with the application's current time as the reference point.
	 */
	private void showTime(BusinessItem item, TextView timeTv) {
		String timeStr = ReportDateLogic.getDailyTimeStr(mApplication, mDateLogic, item.getUpdate_time(),
				mApplication.getCurrSystermTime());

		timeTv.setText(timeStr);
	}

	/**
	 * Stored as the row's tag so reused rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView business_name_text;
		ImageView item_new_flag;
		TextView customer_name_text;
		TextView timeText;
		TextView statusText;
		TextView money_text;
		ImageView item_margin_line;
		ImageView item_bottom_line;
	}
}
