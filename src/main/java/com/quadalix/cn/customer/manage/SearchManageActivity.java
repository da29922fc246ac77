/*
 * Lists the staff whose department is among the CRM-managed departments in UserInfo, in
 * DepartData's staff order, and returns the tapped one to the caller. initData fills mList from
 * both sources before the adapter is set, and the adapter reads mList and selectedId for every
 * row.
 */
package com.quadalix.cn.customer.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * 选择员工: the staff of the departments the user manages in CRM (reply 324). Extra "Staff_Id"
 * marks the current one; a tap answers 10082 with "Staff_Id".
 */
public class SearchManageActivity extends MyActivity {

	protected TeamApplication mApplication;
	/** Staff ids. */
	protected ArrayList<Integer> mList = new ArrayList<Integer>();
	/**
	 * Taken from the "Staff_Id" extra; 0 when the extra is absent.
	 */
	protected int selectedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_manage);
		mApplication = (TeamApplication) getApplication();
		((TextView) findViewById(R.id.title_text)).setText(R.string.crm_select_staff_title);
		findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run before the adapter is attached, since getCount reads mList.
		initData();
		ListView list_view = (ListView) findViewById(R.id.list_view);
		list_view.setAdapter(new ManageAdapter());
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("Staff_Id", mList.get(position));
				// The result code is 10082 rather than RESULT_OK, so the caller has to match it.
				setResult(10082, data);
				finish();
			}
		});
	}

	protected void initData() {
		selectedId = getIntent().getIntExtra("Staff_Id", 0);
		// The managed department ids, copied so each staff member's department can be tested with
		// contains.
		ArrayList<Integer> dids = new ArrayList<Integer>();
		for (int i = 0; i < mApplication.getUserInfo().getCrmManageListSize(); i++) {
			dids.add(mApplication.getUserInfo().getCrmManageListItem(i));
		}
		for (int j = 0; j < mApplication.getDepartData().getDepartStaffSize(); j++) {
			int userId = mApplication.getDepartData().getDepartStaffItem(j);
			// A staff member listed twice in DepartData appears only once.
			if (dids.contains(mApplication.getDepartData().getStaffMap(userId).getDepart_Id()) && !mList.contains(userId)) {
				mList.add(userId);
			}
		}
	}

	private class ManageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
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
				// Rows are reused, so both the name and the mark are set on every call.
				convertView = View.inflate(SearchManageActivity.this, R.layout.list_search_manage_item, null);
			}
			int id = mList.get(position);
			((TextView) convertView.findViewById(R.id.item_name_text)).setText(mApplication.getDepartData().getStaffMap(id).getUserName());
			((ImageView) convertView.findViewById(R.id.selected_img))
					.setImageResource(id == selectedId ? R.drawable.selected_logo : R.drawable.not_selected_logo);
			return convertView;
		}
	}
}
