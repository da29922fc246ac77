/*
 * Backs a list of one customer's contacts. The row count and each row's contact id come from the
 * logic's customer item, and each id is resolved to a ContacterItem through the application's
 * customer data. Tapping a row's phone text passes that number to the logic's showDialog.
 */
package com.quadalix.cn.customer.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.ContacterItem;

import org.talbenor.data.TeamApplication;

class InfoContactsAdapter extends BaseAdapter{
	
	private CustomerInfoActivity info;
	private InfoContactsLogic mLogic;
	private TeamApplication mApplication;

	protected InfoContactsAdapter(CustomerInfoActivity info, InfoContactsLogic mLogic) {
		this.info = info;
		this.mLogic = mLogic;
		this.mApplication = (TeamApplication) info.getApplication();
	}

	@Override
	public int getCount() {
		return mLogic.getCustomerItem().getContacterListSize();
	}

	@Override
	public Object getItem(int position) {
		// Rows are resolved by position inside getView, so no item object or stable id is exposed
		// to the list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row view is inflated once and keeps its three TextViews in a ViewHolder tag, so
		// recycled rows skip the findViewById lookups.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(info, R.layout.custom_info_fragment_list_item_contacts, null);
			holder.nameText = (TextView)convertView.findViewById(R.id.name_text);
			holder.positionText = (TextView)convertView.findViewById(R.id.position_text);
			holder.phoneText = (TextView)convertView.findViewById(R.id.phone_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		int contacter_id = mLogic.getCustomerItem().getContacterListItem(position);
		ContacterItem item = mApplication.getCustomerData().getContacterMap(contacter_id);
		holder.nameText.setText(item.getContacter_name());
		holder.positionText.setText(item.getJob());
		holder.phoneText.setText(item.getMobile());
		// A fresh listener is attached on every bind, so a recycled row acts on the number of the
		// contact it now shows, not the one it was built for.
		holder.phoneText.setOnClickListener(new ItemListener(item.getMobile()));
		return convertView;
	}

	private class ViewHolder{
		TextView nameText,positionText,phoneText;
	}

	private class ItemListener implements View.OnClickListener{

		private String phone;
		
		public ItemListener(String phone){
			this.phone = phone;
		}

		@Override
		public void onClick(View v) {
			mLogic.showDialog(phone);
		}
		
	}
	
}
