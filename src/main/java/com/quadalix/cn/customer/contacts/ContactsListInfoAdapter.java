/*
 * Shows a list of contacts by name and job title, each row resolving a contact id from the given
 * list through the application's customer data.
 */
package com.quadalix.cn.customer.contacts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.ContacterItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

public class ContactsListInfoAdapter extends BaseAdapter {
	private ArrayList<Integer> mContactsList;
	private TeamApplication mApplication;
	private Activity mActivity;

	public ContactsListInfoAdapter(Activity activity,ArrayList<Integer> mContactsList) {
		super();
		this.mActivity = activity;
		this.mApplication = (TeamApplication) activity.getApplication();
		// The list is kept by reference, so the caller's later changes to it appear once the
		// adapter is told its data changed.
		this.mContactsList = mContactsList;
	}

	@Override
	public int getCount() {
		return mContactsList.size();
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
		// Inflates a row only when no recycled view is offered, and caches the two text views in
		// the tag to skip repeated lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.list_item_contacts, null);
			holder.name_text = (TextView) convertView.findViewById(R.id.name_text);
			holder.position_text = (TextView) convertView
					.findViewById(R.id.position_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each position maps to a contact id, which is then looked up for display.
		int ctt_id = this.mContactsList.get(position);
		ContacterItem item = mApplication.getCustomerData().getContacterMap(
				ctt_id);

		holder.name_text.setText(item.getContacter_name());
		holder.position_text.setText(item.getJob());

		return convertView;
	}

	private class ViewHolder {
		TextView name_text, position_text;
	}
}
