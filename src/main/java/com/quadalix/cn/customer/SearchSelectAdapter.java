/*
 * Shows CustomerSelectLogic's customer search results as selectable rows with the name, the
 * leader's name and a selection mark. The count and the ids are read live from the logic's search
 * list. A row is marked when its id equals getCustomer_id at bind time, so after the selection
 * changes the list must be notified before the marks update.
 */
package com.quadalix.cn.customer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;

import org.talbenor.data.TeamApplication;

public class SearchSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private CustomerSelectLogic mLogic;
	private TeamApplication ta;

	public SearchSelectAdapter(Activity mCustomer, CustomerSelectLogic mLogic) {
		this.mLogic = mLogic;
		ta = (TeamApplication) mCustomer.getApplication();
		inflater = LayoutInflater.from(mCustomer);
	}

	@Override
	public int getCount() {
		// Read live from the logic, with no copy kept.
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
			convertView = inflater.inflate(R.layout.list_customer_select_item,
					null);
			holder.item_name_text = (TextView) convertView
					.findViewById(R.id.item_name_text);
			holder.item_leader_text = (TextView) convertView
					.findViewById(R.id.item_leader_text);
			holder.selected_img = (ImageView) convertView
					.findViewById(R.id.selected_img);
			holder.item_margin_line = (ImageView) convertView
					.findViewById(R.id.item_margin_line);
			holder.item_bottom_line = (ImageView) convertView
					.findViewById(R.id.item_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the last row shows the full-width bottom line, and every other row shows the margin
		// line.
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
		// The leader is assumed to be in the staff map.
		StaffItem mStaffItem = ta.getDepartData().getStaffMap(
				item.getLeader_id());
		holder.item_leader_text.setText(ta
				.getString(R.string.leader_title_text)
				+ mStaffItem.getUserName());

		// Compared on every bind, so exactly the rows whose id equals the current selection get
		// the selected image.
		if (mLogic.getCustomer_id() == customer_id)
			holder.selected_img.setImageResource(R.drawable.selected_logo);
		else
			holder.selected_img.setImageResource(R.drawable.not_selected_logo);

		return convertView;
	}

	class ViewHolder {
		TextView item_name_text;
		TextView item_leader_text;
		ImageView selected_img;
		ImageView item_margin_line;
		ImageView item_bottom_line;
	}

}
