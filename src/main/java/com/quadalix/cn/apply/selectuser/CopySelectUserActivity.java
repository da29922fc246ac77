/*
 * Lets the user pick colleagues to receive a copy of one application and sends that choice.
 * onCreate builds CopySelectUserLogic for the item named by the intent's rowId, then wires a grid
 * adapter for the chosen strip and UserAdapter for the candidate list. Both adapters read the same
 * TreeData, owned by the logic. A list tap toggles one colleague and refreshes both views. Submit
 * disables itself until the broadcast reply arrives, and types 102 and 260 rebuild the candidates.
 */
package com.quadalix.cn.apply.selectuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.depart.StaffItem;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * Copies the application of row "rowId" to colleagues: a tap on a colleague chooses him (the strip
 * on top shows the chosen), send asks the server (165) and answers 1001 once it is done.
 */
public class CopySelectUserActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TeamApplication ta;
	/**
	 * Owns the TreeData that both adapters and the click handlers read, so every selection change
	 * goes through it.
	 */
	private CopySelectUserLogic mLogic;
	private AddGroupAdapter groupAdapter;
	private UserAdapter userAdapter;
	/**
	 * Handed to the grid adapter after each selection change so it can lay out the chosen strip's
	 * columns.
	 */
	private LinearLayout picDataLayout;
	/**
	 * Kept so submit can be disabled while a copy request is pending and enabled again on failure.
	 */
	private View submitView;

	/**
	 * Registered in onCreate and unregistered in onDestroy. It hears every JsonClient broadcast,
	 * and a missing type reads as 0, which matches no branch.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			if (type == 165) {
				onCopyRet(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
			} else if (type == 102 || type == 260) {
				// Only the candidate list is rebuilt from current staff, so users already chosen
				// stay in the select list and the strip is not redrawn here.
				mLogic.loadOptionalList();
				userAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ta = (TeamApplication) getApplication();
		// rowId falls back to 0 when absent. The logic is built before any adapter because both
		// adapters read its TreeData.
		mLogic = new CopySelectUserLogic(ta, ta.getApplyData().getItemMap(getIntent().getLongExtra("rowId", 0)));
		setContentView(R.layout.activity_copy_select_user);
		registerReceiver(receiver, new IntentFilter("org.talbenor.data.JsonClient.Action"));
		findViewById(R.id.back_image).setOnClickListener(this);
		submitView = findViewById(R.id.submit_text);
		submitView.setOnClickListener(this);
		picDataLayout = (LinearLayout) findViewById(R.id.pic_data_layout);
		GridView gridView = (GridView) findViewById(R.id.copy_user_grid);
		groupAdapter = new AddGroupAdapter(this, mLogic, gridView);
		gridView.setAdapter(groupAdapter);
		// Lays out the strip for the selection as it stands at start. onItemClick repeats this
		// after each toggle.
		groupAdapter.onShowNumColumns(picDataLayout);
		ListView listView = (ListView) findViewById(R.id.select_user_list);
		userAdapter = new UserAdapter();
		listView.setAdapter(userAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.submit_text:
			// An empty selection stops here with a toast, so no request goes out and submit stays
			// enabled.
			if (mLogic.getTreeData().getSelectListSize() == 0) {
				TeamToast.getToast(this).showToast(R.string.apply_copy_empty);
				break;
			}
			mLogic.sendCopy();
			// Disabled so a second tap cannot send another copy while the first is pending.
			// onCopyRet enables it again on failure.
			submitView.setEnabled(false);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions index the optional list the adapter shows, so the position maps straight to a
		// user id. Tapping a chosen user takes him out again.
		mLogic.onSelectUser(mLogic.getTreeData().getOptionalListItem(position));
		// The strip and the check marks both show the selection, so both are refreshed after every
		// toggle.
		groupAdapter.onShowNumColumns(picDataLayout);
		userAdapter.notifyDataSetChanged();
	}

	private void onCopyRet(String json) {
		// -1 keeps the screen open so the user can retry. Any other value is taken as success and
		// closes it with result 1001.
		if (mLogic.onCopyRet(json) == -1) {
			TeamToast.getToast(this).showToast(R.string.apply_copy_ret_not);
			submitView.setEnabled(true);
			return;
		}
		setResult(1001);
		finish();
	}

	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLogic.getTreeData().getOptionalListSize();
		}

		@Override
		public Object getItem(int position) {
			return mLogic.getTreeData().getOptionalListItem(position);
		}

		@Override
		public long getItemId(int position) {
			// The user id itself serves as the row id.
			return mLogic.getTreeData().getOptionalListItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(CopySelectUserActivity.this, R.layout.list_apply_select_user_item, null);
				// The section header is hidden once, when the row view is created, and recycled
				// rows keep it hidden.
				convertView.findViewById(R.id.select_user_section).setVisibility(View.GONE);
			}
			int userId = mLogic.getTreeData().getOptionalListItem(position);
			// Name and department come from the team's department data, looked up by user id on
			// each bind.
			StaffItem si = ta.getDepartData().getStaffMap(userId);
			((TextView) convertView.findViewById(R.id.select_user_name)).setText(si.getUserName());
			((TextView) convertView.findViewById(R.id.select_user_depart)).setText(
					ta.getDepartData().getDepartMap(si.getDepart_Id()).getDepartName());
			// INVISIBLE rather than GONE keeps the mark's space, so chosen and unchosen rows line
			// up.
			convertView.findViewById(R.id.select_user_mark).setVisibility(
					mLogic.getTreeData().containsSelectList(userId) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
