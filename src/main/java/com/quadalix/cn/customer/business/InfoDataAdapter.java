/*
 * Shows a business record's detail fields as a single list row inflated from
 * fragment_business_infodata. getView finds six field groups (name, leader, expected money,
 * expected date, progress, note). Each group is a FrameLayout holding a TextView and an ImageView,
 * and InfoDataLogic fills every TextView. When InfoDataLogic.isVisibility() is true, the icons
 * appear and the layouts become clickable. ItemClickListener then sends each click back to the
 * matching edit method on the same logic object, so both display and editing go through mLogic.
 */
package com.quadalix.cn.customer.business;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.R;

class InfoDataAdapter extends BaseAdapter {
	
	/**
	 * Used only as the Context for inflating the row layout.
	 */
	private BusinessDetailActivity info;
	private InfoDataLogic mLogic;
	
	protected InfoDataAdapter(BusinessDetailActivity info, InfoDataLogic mLogic) {
		super();
		this.info = info;
		this.mLogic = mLogic;
	}
	
	@Override
	public int getCount() {
		// There is always exactly one row because the whole detail form is a single item, so
		// getItem and getItemId just return fixed values.
		return 1;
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
		// View-holder pattern: findViewById runs only when the list has no view to recycle. A
		// recycled view carries its holder in the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(info, R.layout.fragment_business_infodata, null);
			
			holder.bname_layout = (FrameLayout) convertView.findViewById(R.id.business_name_layout);
			holder.bname_text = (TextView) convertView.findViewById(R.id.business_name_text);
			holder.bname_image = (ImageView) convertView.findViewById(R.id.business_name_image);
			
			holder.bleader_layout = (FrameLayout) convertView.findViewById(R.id.business_leader_layout);
			holder.bleader_text = (TextView) convertView.findViewById(R.id.business_leader_text);
			holder.bleader_image = (ImageView) convertView.findViewById(R.id.business_leader_image);
			
			holder.money_layout = (FrameLayout) convertView.findViewById(R.id.business_pre_money_layout);
			holder.money_text = (TextView) convertView.findViewById(R.id.business_pre_money_text);
			holder.money_image = (ImageView) convertView.findViewById(R.id.business_pre_money_image);

			holder.date_layout = (FrameLayout) convertView.findViewById(R.id.business_pre_date_layout);
			holder.date_text = (TextView) convertView.findViewById(R.id.business_pre_date_text);
			holder.date_image = (ImageView) convertView.findViewById(R.id.business_pre_date_image);
			
			holder.progess_layout = (FrameLayout) convertView.findViewById(R.id.crm_business_progess_layout);
			holder.progess_text = (TextView) convertView.findViewById(R.id.crm_business_progess_text);
			holder.progess_image = (ImageView) convertView.findViewById(R.id.crm_business_progess_image);
			
			holder.note_layout = (FrameLayout) convertView.findViewById(R.id.info_data_note_layout);
			holder.note_text = (TextView) convertView.findViewById(R.id.info_data_note_text);
			holder.note_image = (ImageView) convertView.findViewById(R.id.info_data_note_image);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Text is refreshed on every call, whether the view is new or recycled, so a later
		// notifyDataSetChanged shows the current values from mLogic.
		mLogic.onSetBusinessName(holder.bname_text);
		mLogic.onSetBusinessLeader(holder.bleader_text);
		mLogic.onSetProProfitMoney(holder.money_text);
		mLogic.onSetProProfitDate(holder.date_text);
		mLogic.onSetBusinessLevel(holder.progess_text);
		mLogic.onSetBusinessNote(holder.note_text);
		
		// In edit mode one listener instance is shared by all six layouts, and it tells them apart
		// by view id.
		if (mLogic.isVisibility()) {
			holder.bname_image.setVisibility(View.VISIBLE);
			holder.bleader_image.setVisibility(View.VISIBLE);
			holder.money_image.setVisibility(View.VISIBLE);
			holder.date_image.setVisibility(View.VISIBLE);
			holder.progess_image.setVisibility(View.VISIBLE);
			holder.note_image.setVisibility(View.VISIBLE);
			ItemClickListener listener = new ItemClickListener();
			holder.bname_layout.setOnClickListener(listener);
			holder.bleader_layout.setOnClickListener(listener);
			holder.money_layout.setOnClickListener(listener);
			holder.date_layout.setOnClickListener(listener);
			holder.progess_layout.setOnClickListener(listener);
			holder.note_layout.setOnClickListener(listener);
		}
		
		else {
			// Outside edit mode the icons are GONE, so they take up no space in the row.
			holder.bname_image.setVisibility(View.GONE);
			holder.bleader_image.setVisibility(View.GONE);
			holder.money_image.setVisibility(View.GONE);
			holder.date_image.setVisibility(View.GONE);
			holder.progess_image.setVisibility(View.GONE);
			holder.note_image.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the 18 views of the row so getView can skip the lookups on recycled views.
	 */
	private class ViewHolder {
		private FrameLayout bname_layout;
		private TextView bname_text;
		private ImageView bname_image;
		
		private FrameLayout bleader_layout;
		private TextView bleader_text;
		private ImageView bleader_image;
		
		private FrameLayout money_layout;
		private TextView money_text;
		private ImageView money_image;
		
		private FrameLayout date_layout;
		private TextView date_text;
		private ImageView date_image;
		
		private FrameLayout progess_layout;
		private TextView progess_text;
		private ImageView progess_image;
		
		private FrameLayout note_layout;
		private TextView note_text;
		private ImageView note_image;
		
		private ViewHolder(){
			
		}
	}
	
	private class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// These ids must match the layouts given the listener in getView. Any id not listed
			// falls to default and does nothing.
			switch (v.getId()) {

			case R.id.business_name_layout:
				mLogic.onEditName();
				break;

			case R.id.business_leader_layout:
				mLogic.onEditLeader();
				break;

			case R.id.business_pre_money_layout:
				mLogic.onEditMoney();
				break;

			// The date field opens a picker menu rather than a text edit.
			case R.id.business_pre_date_layout:
				mLogic.onShowDateMenu();
				break;

			case R.id.crm_business_progess_layout:
				mLogic.onEditSellStep();
				break;

			case R.id.info_data_note_layout:
				mLogic.onEditNote();
				break;

			default:
				break;
			}
		}
		
	}
}
