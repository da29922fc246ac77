/*
 * Lists the switchable work items, each with an icon, a text and a check showing whether the work
 * page shows it, and flips an item when its row is tapped. The list is read once from
 * WorkItemManger in init. Each tap saves the flipped state through the same manager and redraws
 * the rows from it. Any tap sets result 10; closing without a tap leaves the default
 * RESULT_CANCELED.
 */
package com.quadalix.cn.work.more;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.main.WorkItemManger;
import com.quadalix.cn.main.WorkModulDataManger;

import java.util.ArrayList;

/**
 * Chooses which work items the work page shows. A change is saved at once and the result 10 tells
 * the work page to refresh its items.
 */
public class ActivityWorkMore extends MyActivity {

	private WorkItemManger itemManger;
	private ArrayList<WorkItemManger.ItemId> switchList;
	private ItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_more);
		init();
	}

	private void init() {
		itemManger = new WorkItemManger(this);
		// initShowData runs before the switch list is read and before the adapter asks isItemShow
		// for any row.
		itemManger.initShowData();
		switchList = itemManger.getSwitchList();
		((TextView) findViewById(R.id.title_text)).setText(R.string.work_more_title);
		ListView listView = (ListView) findViewById(R.id.work_more_list);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		// When the switch list is empty, the empty text shows in place of the rows.
		listView.setEmptyView(findViewById(R.id.empty_text));
		MyListener listener = new MyListener();
		listView.setOnItemClickListener(listener);
		findViewById(R.id.back_image).setOnClickListener(listener);
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return switchList.size();
		}

		@Override
		public Object getItem(int position) {
			return switchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row gets its icon, text and check set again below, so nothing from its
			// earlier item stays.
			if (convertView == null) {
				convertView = View.inflate(ActivityWorkMore.this, R.layout.work_more_item, null);
			}
			WorkItemManger.ItemId itemId = switchList.get(position);
			WorkModulDataManger.ItemData data = itemManger.getItemData(itemId);
			((ImageView) convertView.findViewById(R.id.item_img)).setImageResource(data.getDrawable());
			((TextView) convertView.findViewById(R.id.item_text)).setText(data.getText());
			((CheckBox) convertView.findViewById(R.id.item_check)).setChecked(itemManger.isItemShow(itemId));
			return convertView;
		}
	}

	class MyListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			WorkItemManger.ItemId itemId = switchList.get(position);
			// The new state is the inverse of the saved one, so a second tap on the same row
			// restores it; notifyDataSetChanged then redraws every check from the saved state.
			itemManger.saveItemShow(itemId, !itemManger.isItemShow(itemId));
			adapter.notifyDataSetChanged();
			// Set on every toggle, even one that undoes an earlier tap.
			setResult(10);
		}
	}
}
