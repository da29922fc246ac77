/*
 * Adapter for the customer picker whose rows follow the logic's list of customer ids. Each row
 * looks up the CustomerItem for its name and the leader's StaffItem for the leader name. A tick
 * marks the row whose id equals the logic's current customer_id, so changing that id and notifying
 * the adapter moves the tick.
 */
package com.quadalix.cn.customer.business;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.depart.StaffItem;

import org.talbenor.data.TeamApplication;

public class CustomerSelectAdapter extends BaseAdapter{

	private TeamApplication mApplication;
	private CustomerSelectLogic mLogic;
	
	private LayoutInflater inflater;
	
	/**
	 * 构造方法
	 */
	public CustomerSelectAdapter(CustomerSelectActivity mCustomer,CustomerSelectLogic mLogic) {
		// Only the logic and the inflater are kept; getView reads row data through the
		// application's shared customer and department data.
		this.mLogic = mLogic;
		mApplication = (TeamApplication) mCustomer.getApplication();
		inflater = LayoutInflater.from(mCustomer);
	}

	@Override
	public int getCount() {
		return mLogic.getCustomerList().size();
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
	public View getView(int position, View itemView, ViewGroup arg2) {
		ViewHolder mViewHolder = null;
		
		if (itemView == null) {
			mViewHolder = new ViewHolder();
			itemView = inflater.inflate(R.layout.list_customer_select_item, null);
			mViewHolder.item_name_text = (TextView) itemView.findViewById(R.id.item_name_text);
			mViewHolder.item_leader_text = (TextView) itemView.findViewById(R.id.item_leader_text);
			mViewHolder.selected_img = (ImageView) itemView.findViewById(R.id.selected_img);
			itemView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) itemView.getTag();
		}
		
		int customer_id = mLogic.getCustomerList().get(position);
		CustomerItem item = mApplication.getCustomerData().getCustomerMap(customer_id);
		mViewHolder.item_name_text.setText(item.getCustomer_name());
		// The leader is found by the customer's leader id in the department data.
		StaffItem mStaffItem = mApplication.getDepartData().getStaffMap(item.getLeader_id());
		mViewHolder.item_leader_text.setText(mStaffItem.getUserName());
		
		// The starting id comes from the intent's customer_id, so a previously chosen customer
		// starts ticked.
		if(mLogic.getCustomer_id() == customer_id){
			mViewHolder.selected_img.setImageResource(R.drawable.selected_logo);
		}else{
			mViewHolder.selected_img.setImageResource(R.drawable.not_selected_logo);
		}
		
		return itemView;
	}
	
	class ViewHolder {
		TextView item_name_text;
		TextView item_leader_text;
		ImageView selected_img;
	}

}
