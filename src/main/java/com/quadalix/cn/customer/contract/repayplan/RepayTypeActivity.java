/*
 * Shows the strings of the SelectData extra as a list, with a mark on the row whose position
 * equals the status_type extra. Tapping a row returns at once. The back button finishes without a
 * result, so the caller keeps its current choice.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;

/**
 * Picks one entry of "SelectData" (a repay period or a pay type) under "title"; "status_type" is
 * the 0-based entry selected now. Answers 10083 with the picked "status_type" and "Pepay_type"
 * handed back as it came (CreateInvoiceLogic tells its period pick by it).
 */
public class RepayTypeActivity extends MyActivity {

	private String[] mSelectData;
	private int mSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_type);
		mSelectData = getIntent().getStringArrayExtra("SelectData");
		// A missing array gives an empty list instead of a null in getCount.
		if (mSelectData == null) {
			mSelectData = new String[0];
		}
		// -1 when the extra is absent, so no row is marked.
		mSelected = getIntent().getIntExtra("status_type", -1);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.type_list);
		listView.setAdapter(new TypeAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("status_type", position);
				// The flag is copied back unchanged, and is false if the caller did not send it.
				data.putExtra("Pepay_type", getIntent().getBooleanExtra("Pepay_type", false));
				setResult(10083, data);
				finish();
			}
		});
	}

	private class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSelectData.length;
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
			if (convertView == null) {
				convertView = View.inflate(RepayTypeActivity.this, R.layout.list_repay_type_item, null);
			}
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(mSelectData[position]);
			// Set on every bind because a recycled row keeps the visibility of the row it showed
			// before.
			convertView.findViewById(R.id.item_selected_image).setVisibility(position == mSelected ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
