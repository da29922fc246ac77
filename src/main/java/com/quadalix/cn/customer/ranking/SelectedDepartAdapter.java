/*
 * Binds each entry of the logic's current tree list to a row showing the department name, a fixed
 * logo and a select icon. Names come from the application's department map, looked up by the tree
 * item's id. Tapping the select icon reports that department to the logic as the chosen one.
 * Tapping the rest of the row is handled separately by the activity's item listener. The icon
 * shows as selected only for the department matching the logic's current selection.
 */
package com.quadalix.cn.customer.ranking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.R;
import com.quadalix.cn.depart.DepartItem;
import com.quadalix.cn.depart.TreeItem;

import org.talbenor.data.TeamApplication;

class SelectedDepartAdapter extends BaseAdapter {

	private TeamApplication mApplication;

	private SelectedDepartLogic mLogic;
	private SelectedDepartActivity activity;

	protected SelectedDepartAdapter(SelectedDepartActivity activity,SelectedDepartLogic mLogic) {
		this.activity = activity;
		this.mLogic = mLogic;
		mApplication = (TeamApplication) activity.getApplication();

	}

	@Override
	public int getCount() {
		// The row count follows the logic's tree list, so the list stays in sync only if the logic
		// calls onNotifyDataSetChanged() after changing it.
		return mLogic.getTreeData().getTreeIdListSize();
	}

	@Override
	public Object getItem(int position) {
		// Rows are resolved by position through the logic's tree list, so no item object or id is
		// exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the tag, which avoids repeating the findViewById
		// lookups.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.list_add_depart_item, null);
			holder.item_select_image = (ImageView) convertView.findViewById(R.id.item_select_image);
			holder.item_pic_image = (ImageView) convertView.findViewById(R.id.item_pic_image);
			holder.item_name_text = (TextView) convertView.findViewById(R.id.item_name_text);
			holder.item_position_text = (TextView) convertView.findViewById(R.id.item_position_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		TreeItem item = mLogic.getTreeData().getTreeIdListItem(position);
		DepartItem mItem = mApplication.getDepartData().getDepartMap(item.getId());
		// The position line is hidden on every row because these rows are departments only.
		holder.item_position_text.setVisibility(View.GONE);
		holder.item_name_text.setText(mItem.getDepartName());
		holder.item_pic_image.setImageResource(R.drawable.depart_logo);
		// A new listener is set on each bind, so a recycled row always reports the department it
		// currently shows.
		holder.item_select_image.setOnClickListener(new ItemListener(mItem.getDepartId()));
		// This compares against the selected id, not the listed parent, so at most the one
		// matching row shows the selected icon.
		if(mLogic.getDepartId() == item.getId()){
			holder.item_select_image.setImageResource(R.drawable.selected_logo);
		}else{
			holder.item_select_image.setImageResource(R.drawable.not_selected_logo);
		}
		return convertView;
	}

	/**
	 * Captures the department id at bind time so the click does not need the row position.
	 */
	private class ItemListener implements View.OnClickListener{

		private int departId;

		private ItemListener(int departId){
			this.departId = departId;
		}

		@Override
		public void onClick(View v) {
			mLogic.onClickDepart(departId);
		}

	}

	private class ViewHolder{

		ImageView item_select_image;
		ImageView item_pic_image;
		TextView item_name_text;
		TextView item_position_text;

	}

}
