/*
 * Renders the filtered business-opportunity results shown in the search overlay of the selection
 * screen. Each row is a business id taken from the logic's search list and resolved through the
 * application's customer data into a business name, a formatted presell amount and the owning
 * customer's name. A check image marks the row whose id equals the logic's currently chosen
 * business id, so the list must be notified whenever either the search list or the choice changes.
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
import com.quadalix.cn.customer.business.BusinessItem;

import java.text.DecimalFormat;
import java.text.Format;

import org.talbenor.data.TeamApplication;

public class BusinessSearchSelectAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private BusinessSelectLogic mLogic;
	private Format mFormat;
	private TeamApplication mApplication;
	
	public BusinessSearchSelectAdapter(Activity mCustomer, BusinessSelectLogic mLogic){
		this.mLogic = mLogic;
		this.mApplication = (TeamApplication) mCustomer.getApplication();
		inflater = LayoutInflater.from(mCustomer);
		// The pattern groups thousands and always shows two decimals, so 1234567.5 renders as
		// "1,234,567.50" and 0 renders as "0.00".
		mFormat = new DecimalFormat("#,##0.00");
	}
	
	@Override
	public int getCount() {
		return mLogic.getSearchList().size();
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
	public View getView(int position, View view, ViewGroup arg2) {
		
		ViewHolder mViewHolder;
		if(view == null){
			mViewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.list_business_select_item, null);
			mViewHolder.item_name_text = (TextView) view.findViewById(R.id.item_name_text);
			mViewHolder.item_presell_text = (TextView) view.findViewById(R.id.item_presell_text);
			mViewHolder.item_ctm_text = (TextView) view.findViewById(R.id.item_ctm_text);
			mViewHolder.selected_img = (ImageView) view.findViewById(R.id.selected_img);
			view.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) view.getTag();
		}
		
		// Search list entries are business ids, not positions in the full business list.
		int position_id = mLogic.getSearchList().get(position);
		BusinessItem item = mApplication.getCustomerData().getBusinessMap(position_id);
		mViewHolder.item_name_text.setText(item.getBusiness_name());
		
		// A presell string that fails to parse is shown as 0.00 instead of failing the row.
		double presell = 0;
		try {
			presell = Double.valueOf(item.getPresell());
		} catch (NumberFormatException e) {
		}
		
		mViewHolder.item_presell_text.setText(mFormat.format(presell));
		// The customer name comes from a second lookup keyed by the business's customer id.
		CustomerItem mItem = mApplication.getCustomerData().getCustomerMap(item.getCustomer_id());
		mViewHolder.item_ctm_text.setText(mItem.getCustomer_name());
		
		// Only the row whose id matches the logic's chosen id gets the selected image; every other
		// row is reset explicitly because its view may be a recycled, previously selected row.
		if(mLogic.getBusiness_id() == position_id){
			mViewHolder.selected_img.setImageResource(R.drawable.selected_logo);
		}else{
			mViewHolder.selected_img.setImageResource(R.drawable.not_selected_logo);
		}
		
		return view;
	}
	
	class ViewHolder{
		TextView item_name_text;
		TextView item_presell_text;
		TextView item_ctm_text;
		ImageView selected_img; 
	}
}
