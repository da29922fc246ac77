/*
 * loadStaff builds staffIds once. It walks the department staff, skips me and repeats, and puts
 * the people ApplyCreateJudgePerson accepts first and all others after. recommendSize marks where
 * the two groups meet. The adapter uses that boundary to draw the section headers and marks
 * selectedId.
 */
package com.quadalix.cn.apply.selectuser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.apply.ApplyCreateJudgePerson;
import com.quadalix.cn.depart.StaffItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * Picks an application's approver. Reads the current approver from extra "StaffId"; lists the
 * candidates ApplyCreateJudgePerson finds (own department, else up the departments) first, then
 * every other colleague; a tap answers 101 with the chosen "StaffId".
 */
public class ApplySelectUserActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TeamApplication ta;
	private ArrayList<Integer> staffIds = new ArrayList<Integer>();
	/** Count of the recommended candidates at the head of staffIds. */
	private int recommendSize;
	/**
	 * From extra "StaffId", default 0; it only decides which row shows the mark.
	 */
	private int selectedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ta = (TeamApplication) getApplication();
		selectedId = getIntent().getIntExtra("StaffId", 0);
		setContentView(R.layout.activity_apply_select_user);
		findViewById(R.id.back_image).setOnClickListener(this);
		loadStaff();
		ListView listView = (ListView) findViewById(R.id.select_user_list);
		listView.setAdapter(new UserAdapter());
		listView.setOnItemClickListener(this);
	}

	private void loadStaff() {
		ApplyCreateJudgePerson judgePerson = new ApplyCreateJudgePerson(this);
		int myId = ta.getUserInfo().getUserId();
		ArrayList<Integer> others = new ArrayList<Integer>();
		for (int i = 0; i < ta.getDepartData().getDepartStaffSize(); i++) {
			int userId = ta.getDepartData().getDepartStaffItem(i);
			// The int is boxed, so contains compares by value; it skips me and any id already
			// placed.
			if (userId == myId || staffIds.contains(userId) || others.contains(userId)) {
				continue;
			}
			// A person counts as recommended only when judgeOnePerson returns that person's own
			// id; any other result puts them among the rest.
			if (judgePerson.judgeOnePerson(userId) == userId) {
				staffIds.add(userId);
			} else {
				others.add(userId);
			}
		}
		// For example, 3 recommended and 10 others give recommendSize 3, so positions 0 to 2 are
		// recommended and 3 to 12 are all.
		recommendSize = staffIds.size();
		staffIds.addAll(others);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_image) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("StaffId", staffIds.get(position));
		setResult(101, intent);
		finish();
	}

	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return staffIds.size();
		}

		@Override
		public Object getItem(int position) {
			return staffIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the user id itself.
			return staffIds.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ApplySelectUserActivity.this, R.layout.list_apply_select_user_item, null);
			}
			int userId = staffIds.get(position);
			StaffItem si = ta.getDepartData().getStaffMap(userId);
			String name = si.getUserName();
			if (TextUtils.isEmpty(name.trim())) {
				// A blank name shows the numeric user id instead.
				name = "" + userId;
			}
			TextView section = (TextView) convertView.findViewById(R.id.select_user_section);
			// With no recommended candidates, recommendSize is 0, so position 0 skips this branch
			// and gets the "all" header from the next one. With no others, recommendSize is past
			// the end, and no "all" header is drawn.
			if (position == 0 && recommendSize > 0) {
				section.setVisibility(View.VISIBLE);
				section.setText(R.string.apply_select_user_recommend);
			} else if (position == recommendSize) {
				section.setVisibility(View.VISIBLE);
				section.setText(R.string.apply_select_user_all);
			} else {
				section.setVisibility(View.GONE);
			}
			((TextView) convertView.findViewById(R.id.select_user_name)).setText(name);
			((TextView) convertView.findViewById(R.id.select_user_depart)).setText(
					ta.getDepartData().getDepartMap(si.getDepart_Id()).getDepartName());
			// INVISIBLE rather than GONE keeps the mark's space, so unmarked rows keep the same
			// layout.
			convertView.findViewById(R.id.select_user_mark).setVisibility(
					userId == selectedId ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
