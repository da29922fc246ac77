/*
 * Fills a contacts list for the business detail screen. Each row is a contacter ID taken from the
 * logic's contact list, and that ID is resolved through the application's customer data. Each
 * phone field hands its number back to the logic, which shows the dialog. The row count and the
 * row contents both read the same list, so the list must not change between a count and the binds
 * that follow it.
 */
package com.quadalix.cn.customer.business;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.ContacterItem;

import org.talbenor.data.TeamApplication;

/**
 * Holds no data of its own: every call reads the current list from mLogic.
 */
class InfoContactsAdapter extends BaseAdapter {

	private BusinessDetailActivity info;
	private InfoContactsLogic mLogic;
	private TeamApplication mApplication;
	
	protected InfoContactsAdapter(BusinessDetailActivity info,InfoContactsLogic mLogic){
		this.info = info;
		this.mLogic = mLogic;
		mApplication = (TeamApplication)info.getApplication();
	}
	
	@Override
	public int getCount() {
		return mLogic.getContactsList().size();
	}

	/**
	 * Rows are only rendered here, so the item and item ID are not used and are fixed
	 * placeholders.
	 */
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
		ViewHolder mViewHolder;
		// Views are recycled: a new row is inflated and its holder stored as the tag only on the
		// first use, and later binds reuse that holder.
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = View.inflate(info, R.layout.custom_info_fragment_list_item_contacts, null);
			mViewHolder.nameText = (TextView)convertView.findViewById(R.id.name_text);
			mViewHolder.positionText = (TextView)convertView.findViewById(R.id.position_text);
			mViewHolder.phoneText = (TextView)convertView.findViewById(R.id.phone_text);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		int contacter_id = mLogic.getContactsList().get(position);
		ContacterItem item = mApplication.getCustomerData().getContacterMap(contacter_id);
		mViewHolder.nameText.setText(item.getContacter_name());
		mViewHolder.positionText.setText(item.getJob());
		mViewHolder.phoneText.setText(item.getMobile());
		// A new listener is made on every bind, so a recycled row always dials the number of the
		// contact it now shows.
		mViewHolder.phoneText.setOnClickListener(new ItemListener(item
						.getMobile()));
		return convertView;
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
	
	private class ViewHolder{
		TextView nameText,positionText,phoneText;
	}
}
