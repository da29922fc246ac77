/*
 * Adapter that draws one row per contacter of the customer held by ContactsSelectLogic, reading
 * from the application's shared customer data rather than keeping its own list. Each row shows the
 * contacter's name and job, the business's customer name, and a tick when the id is in the logic's
 * selection. Because rows are read live, notifyDataSetChanged after a toggle or reload is enough
 * to redraw them.
 */
package com.quadalix.cn.customer.business;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.ContacterItem;

import org.talbenor.data.TeamApplication;

public class ContactsSelectAdapter extends BaseAdapter{
	
	private ContactsSelectActivity contacts;
	private TeamApplication mApplication;
	private ContactsSelectLogic mLogic;
	
	public ContactsSelectAdapter(ContactsSelectActivity contacts, ContactsSelectLogic mLogic) {
		this.contacts = contacts;
		this.mLogic = mLogic;
		mApplication = (TeamApplication) contacts.getApplication();
	}

	@Override
	public int getCount() {
		// The count is the size of the customer's contacter list in the shared data, so it changes
		// as soon as that data is reloaded.
		return mApplication.getCustomerData().getCustomerMap(mLogic.getCustomer_id()).getContacterListSize();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = View.inflate(contacts, R.layout.activity_business_addcontacts_list_item, null);
			mViewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			mViewHolder.positionText = (TextView) convertView.findViewById(R.id.position_text);
			mViewHolder.customerNameText = (TextView) convertView.findViewById(R.id.phone_text);
			mViewHolder.selected_img = (ImageView) convertView.findViewById(R.id.selected_img);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The position maps to a contacter id through the customer's list, and the id then maps to
		// its ContacterItem.
		int contacter_id = mApplication.getCustomerData().getCustomerMap(mLogic.getCustomer_id()).getContacterListItem(position);
		ContacterItem item = mApplication.getCustomerData().getContacterMap(contacter_id);
		BusinessItem bItem = mApplication.getCustomerData().getBusinessMap(mLogic.getBusiness_id());
		mViewHolder.nameText.setText(item.getContacter_name());
		mViewHolder.positionText.setText(item.getJob());
		mViewHolder.customerNameText.setText(bItem.getCustomer_name());
		
		
		// The tick follows the pending selection held by the logic, not the contacter list saved
		// on the business.
		if(mLogic.getContactsList().contains(contacter_id)){
			mViewHolder.selected_img.setImageResource(R.drawable.selected_logo);
		}else{
			mViewHolder.selected_img.setImageResource(R.drawable.not_selected_logo);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView nameText;
		TextView positionText;
		TextView customerNameText;
		ImageView selected_img;
	}

}
