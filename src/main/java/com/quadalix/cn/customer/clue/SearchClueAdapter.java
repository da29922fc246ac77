/*
 * Lists clue search results: the clue ids come from ClueLogic's search list, and each row looks up
 * the clue and its leader in the application's shared customer and depart data. Rows reuse
 * inflated views through a ViewHolder stored as the view tag. Each row shows the name, leader, a
 * status label, an unread marker and a follow-up time formatted against the current system time.
 */
package com.quadalix.cn.customer.clue;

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

public class SearchClueAdapter extends BaseAdapter {
	private ClueLogic mLogic;
	private TeamApplication ta;
	private DateLogic dateLogic;
	private String[] customer_status;
	private LayoutInflater inflater;

	public SearchClueAdapter(ClueActivity mCustomer, ClueLogic mLogic) {
		super();
		this.mLogic = mLogic;
		this.ta = (TeamApplication) mCustomer.getApplication();
		this.inflater = LayoutInflater.from(mCustomer);
		// Status labels are read once here, and their count sets the clamp range used in getView.
		this.customer_status = mCustomer.getResources().getStringArray(
				R.array.customer_status);
		dateLogic = new DateLogic(mCustomer);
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
		SearchClueAdapter.ViewHolder holder;
		if (convertView == null) {
			holder = new SearchClueAdapter.ViewHolder();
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
			holder = (SearchClueAdapter.ViewHolder) convertView.getTag();
		}

		// Only the last row shows the full bottom line and the others show the inset margin line;
		// both are set on every call because recycled views keep their previous state.
		if (position == getCount() - 1) {
			holder.item_margin_line.setVisibility(View.GONE);
			holder.item_bottom_line.setVisibility(View.VISIBLE);
		} else {
			holder.item_margin_line.setVisibility(View.VISIBLE);
			holder.item_bottom_line.setVisibility(View.GONE);
		}

		// The position indexes the search list, and the id found there keys the shared clue map.
		int clue_id = mLogic.getSearchList().get(position);
		ClueItem item = ta.getCustomerData().getClueMap(clue_id);
		holder.item_name_text.setText(item.getClue_name());
		StaffItem mStaffItem = ta.getDepartData().getStaffMap(
				item.getLeader_id());
		holder.item_leader_text.setText(ta.getString(R.string.leader_title_text)
				+ mStaffItem.getUserName());

		// Status is 1-based; it is shifted and clamped into the label array, so with five labels
		// status 0 shows label 0 and status 9 shows label 4.
		int status = item.getStatus() - 1;
		if (status < 0) {
			status = 0;
		} else if (status >= customer_status.length) {
			status = customer_status.length - 1;
		}
		holder.item_status_text.setText(customer_status[status]);
		if (item.getUnread() != 0) {
			holder.item_new_flag.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the marker's space in the layout, unlike GONE.
			holder.item_new_flag.setVisibility(View.INVISIBLE);
		}
		showTime(item, holder.item_time_text);
		return convertView;
	}

	/**
	 * Delegates formatting to ReportDateLogic, passing the clue's update time and the
	 * application's current time.
	 */
	private void showTime(ClueItem item, TextView timeTv) {
		String timeStr = ReportDateLogic.getDailyTimeStr(ta, dateLogic,item.getUpdate_time(), ta.getCurrSystermTime());
		timeTv.setText(timeStr);
	}

	class ViewHolder {
		TextView item_name_text;
		TextView item_leader_text;
		TextView item_status_text;
		ImageView item_new_flag;
		TextView item_time_text;
		ImageView item_margin_line;
		ImageView item_bottom_line;
	}
}
