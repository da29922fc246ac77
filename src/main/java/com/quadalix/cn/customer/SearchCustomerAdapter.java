/*
 * Shows CustomerLogic's customer search results, one row per customer id, with the name, the
 * leader's name, a status label, an unread flag and a relative update time. The count and each id
 * are read from the logic's search list on every call, so the adapter holds no copy. Customer and
 * staff details come from the application's data maps at bind time.
 */
package com.quadalix.cn.customer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;
import com.quadalix.cn.report.ReportDateLogic;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

public class SearchCustomerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private CustomerLogic mLogic;
	/**
	 * Status labels, indexed by status minus 2 after clamping in getView.
	 */
	private String[] customer_status;
	private DateLogic dateLogic;
	private TeamApplication ta;

	public SearchCustomerAdapter(CustomerActivity mCustomer,
			CustomerLogic mLogic) {
		this.mLogic = mLogic;
		ta = (TeamApplication) mCustomer.getApplication();
		inflater = LayoutInflater.from(mCustomer);
		customer_status = mCustomer.getResources().getStringArray(
				R.array.customer_status);
		dateLogic = new DateLogic(mCustomer);
	}

	@Override
	public int getCount() {
		// Read live, so a change to the search list shows after notifyDataSetChanged.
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_customer_item, null);
			holder.item_name_text = (TextView) convertView
					.findViewById(R.id.item_name_text);
			holder.item_leader_text = (TextView) convertView
					.findViewById(R.id.item_leader_text);
			holder.item_status_text = (TextView) convertView
					.findViewById(R.id.item_status_text);
			holder.item_new_flag = (ImageView) convertView
					.findViewById(R.id.item_new_flag);
			holder.item_time_text = (TextView) convertView
					.findViewById(R.id.item_time_text);
			holder.item_margin_line = (ImageView) convertView
					.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView
					.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}

		int customer_id = mLogic.getSearchList().get(position);
		CustomerItem item = ta.getCustomerData().getCustomerMap(customer_id);

		holder.item_name_text.setText(item.getCustomer_name());
		// The leader id is assumed to be in the staff map.
		StaffItem mStaffItem = ta.getDepartData().getStaffMap(
				item.getLeader_id());
		holder.item_leader_text.setText(ta.getString(R.string.leader_title_text)
				+ mStaffItem.getUserName());

		int index = item.getStatus() - 2;
		// Clamps into the array, e.g. with 5 labels, status 1 gives index 0, status 4 gives 2 and
		// status 9 gives 7, which is clamped to 4.
		index = index < 0 ? 0 : index >= customer_status.length ? customer_status.length - 1 : index;
		holder.item_status_text.setText(customer_status[index]);
		// INVISIBLE rather than GONE, so the flag keeps its space when hidden.
		if (item.getUnread() == 0) {
			holder.item_new_flag.setVisibility(View.INVISIBLE);
		} else
			holder.item_new_flag.setVisibility(View.VISIBLE);
		
		showTime(item, holder.item_time_text);

		return convertView;
	}

	private void showTime(CustomerItem item, TextView timeTv) {
		// Formats update_time against the application's current system time.
		String timeStr = ReportDateLogic.getDailyTimeStr(ta, dateLogic, item.getUpdate_time(), ta.getCurrSystermTime());
		timeTv.setText(timeStr);
	}

	class ViewHolder {
		TextView item_name_text;
		TextView item_leader_text;
		TextView item_status_text;
		TextView item_time_text;
		ImageView item_margin_line;
		ImageView item_bottom_line;
		ImageView item_new_flag;
	}

}
