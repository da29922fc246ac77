/*
 * Shows one of three application lists from the local approval table and keeps it current. Picking
 * a tab repaints the list from SQLite, then sends a 161 request starting at that list's stored
 * fetch time. The receiver re-reads the table whenever any 161 reply is broadcast. listType is the
 * state that the tab handler, the query, the adapter and the row tap all share. The five static
 * arrays are indexed by a model type's position in MODEL_TYPES, so one lookup picks a row's or
 * menu item's label, icon and screens.
 */
package com.quadalix.cn.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.quadalix.cn.apply.businesstrip.BusinessTripApplyCreateActivity;
import com.quadalix.cn.apply.businesstrip.BusinessTripApplyDetailActivity;
import com.quadalix.cn.apply.data.ApplyItem;
import com.quadalix.cn.apply.fee.FeeApplyCreateActivity;
import com.quadalix.cn.apply.fee.FeeApplyDetailActivity;
import com.quadalix.cn.apply.finance.FinanceApplyCreateActivity;
import com.quadalix.cn.apply.finance.FinanceApplyDetailActivity;
import com.quadalix.cn.apply.holiday.HolidayApplyCreateActivity;
import com.quadalix.cn.apply.holiday.HolidayApplyDetailActivity;
import com.quadalix.cn.apply.work.WorkApplyCreateActivity;
import com.quadalix.cn.apply.work.WorkApplyDetailActivity;
import com.quadalix.menu.CreateMenu;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;

/**
 * The work page's applications: mine (list type 1), those I approve or confirm (2) and those
 * copied to me (3), from SQLite's approval table, refreshed by the server's apply lists (161). A
 * row opens its detail screen by model type; the title bar's menu opens the five create screens.
 */
public class ApplyListActivity extends MyActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CreateMenu.OnMenuItemClickListener {

	/** Model types in menu order; each is also the menu row's view id. */
	private static final int[] MODEL_TYPES = { 100, 400, 200, 300, 500 };
	/**
	 * MODEL_TEXTS, MODEL_ICONS, CREATE_SCREENS and DETAIL_SCREENS run parallel to MODEL_TYPES, and
	 * index i of each belongs to MODEL_TYPES[i]. For example, 400 sits at index 1, so it gets the
	 * business-trip text, icon, create screen and detail screen. Reordering one array without the
	 * others mismatches them.
	 */
	private static final int[] MODEL_TEXTS = { R.string.apply_holiday, R.string.apply_businesstrip,
			R.string.apply_fee, R.string.apply_finance, R.string.apply_work };
	private static final int[] MODEL_ICONS = { R.drawable.apply_menu_holiday, R.drawable.apply_menu_businesstrip,
			R.drawable.apply_menu_fee, R.drawable.apply_menu_finance, R.drawable.apply_menu_work };
	private static final Class<?>[] CREATE_SCREENS = { HolidayApplyCreateActivity.class,
			BusinessTripApplyCreateActivity.class, FeeApplyCreateActivity.class, FinanceApplyCreateActivity.class,
			WorkApplyCreateActivity.class };
	private static final Class<?>[] DETAIL_SCREENS = { HolidayApplyDetailActivity.class,
			BusinessTripApplyDetailActivity.class, FeeApplyDetailActivity.class, FinanceApplyDetailActivity.class,
			WorkApplyDetailActivity.class };

	/**
	 * Cached application object; the SQLite helper, user info, TCP manager, shared apply data and
	 * staff directory are all reached through it.
	 */
	private TeamApplication ta;
	private TextView[] tabs;
	private TextView emptyText;
	private CreateMenu createMenu;
	private ApplyAdapter adapter;
	/**
	 * Replaced as a whole by each queryApplyList; the adapter reads this field directly, so a list
	 * position is an index into it.
	 */
	private ArrayList<ApplyItem> items = new ArrayList<ApplyItem>();
	/**
	 * 1, 2 or 3, equal to the selected tab's index plus one; type+2 gives the key of that list's
	 * fetch time.
	 */
	private int listType = 1;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only 161 replies trigger a re-read. The reply's JSON is not read here, so the list
			// shows whatever the table holds when the broadcast arrives.
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			if (type == 161) {
				queryApplyList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ta = (TeamApplication) getApplication();
		setContentView(R.layout.activity_apply_list);
		// Registered before onSelectList sends the first 161 request below, and unregistered in
		// onDestroy.
		registerReceiver(receiver, new IntentFilter("org.talbenor.data.JsonClient.Action"));
		findViewById(R.id.back_image).setOnClickListener(this);
		View createView = findViewById(R.id.apply_create);
		createView.setOnClickListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.apply_tab_mine),
				(TextView) findViewById(R.id.apply_tab_approval), (TextView) findViewById(R.id.apply_tab_copy) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		emptyText = (TextView) findViewById(R.id.apply_empty);
		ListView listView = (ListView) findViewById(R.id.apply_list);
		adapter = new ApplyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		createMenu = new CreateMenu(this, createView);
		createMenu.initMenu(MODEL_TYPES, MODEL_TEXTS, MODEL_ICONS);
		createMenu.setOnMenuItemClickListener(this);
		// Opens on list 1 (mine); this both fills the list and sends the first request.
		onSelectList(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the table so changes stored while another screen was on top show on return; on
		// first start this repeats the query onSelectList just made.
		queryApplyList();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		createMenu.onDismissMenu();
		super.onDestroy();
	}

	/** Shows a list from SQLite and asks the server for what changed since it was last fetched. */
	private void onSelectList(int type) {
		listType = type;
		for (int i = 0; i < tabs.length; i++) {
			// Tab i shows list i+1: the selected tab is blue and the other two gray.
			tabs[i].setTextColor(i + 1 == type ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
		}
		// Cached rows are shown at once; the server's answer later refreshes them through the
		// receiver.
		queryApplyList();
		int teamId = ta.getUserInfo().getTeamId();
		int userId = ta.getUserInfo().getUserId();
		// List types 1, 2 and 3 read fetch-time keys 3, 4 and 5. The request asks for up to 20
		// items from index 0 changed since that time. For example, type 2 with a stored time of
		// 1000 asks for approvals updated after 1000.
		int startTime = ta.getSQLiteHelper().queryFristTime(ta, teamId, userId, type + 2);
		byte[] data = new ApplyJsonManager(this).sendJsonGetApplyList(0, type, startTime, 20);
		ta.getTcpManager().onAddSendData(true, data);
	}

	private void queryApplyList() {
		items = ta.getSQLiteHelper().queryApprovalList(this, ta.getUserInfo().getTeamId(),
				ta.getUserInfo().getUserId(), listType);
		for (ApplyItem item : items) {
			// Registers each item by row id in the shared apply data, where the reply screen looks
			// it up by the row id it is given.
			ta.getApplyData().putItemMap(item.getRowId(), item);
		}
		emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear search; -1 for a model type outside the five, and each caller skips that case.
	 */
	private static int indexOfModel(int modelType) {
		for (int i = 0; i < MODEL_TYPES.length; i++) {
			if (MODEL_TYPES[i] == modelType) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.apply_create:
			createMenu.onShowMenu();
			break;
		case R.id.apply_tab_mine:
			onSelectList(1);
			break;
		case R.id.apply_tab_approval:
			onSelectList(2);
			break;
		case R.id.apply_tab_copy:
			onSelectList(3);
			break;
		}
	}

	@Override
	public void onMenuItemClick(View v) {
		int idx = indexOfModel(v.getId());
		if (idx != -1) {
			startActivityForResult(new Intent(this, CREATE_SCREENS[idx]), 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ApplyItem item = items.get(position);
		// A row of unknown model type does nothing when tapped.
		int idx = indexOfModel(item.getModelType());
		if (idx != -1) {
			Intent intent = new Intent(this, DETAIL_SCREENS[idx]);
			intent.putExtra("row_id", item.getRowId());
			// true hides approve / send back: a copy is only for reading.
			intent.putExtra("isApply", listType == 3);
			startActivity(intent);
		}
	}

	private class ApplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).getRowId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is refilled field by field below, so every view it holds is set
				// on each call.
				convertView = View.inflate(ApplyListActivity.this, R.layout.list_apply_item, null);
			}
			ApplyItem item = items.get(position);
			String name = item.getApplyUserName();
			// When the server sent no applicant name, the name from the staff directory is used
			// instead; the setter turns null into "", so trim cannot meet null.
			if (TextUtils.isEmpty(name.trim())) {
				name = ta.getDepartData().getStaffMap(item.getApplyUserId()).getUserName();
			}
			int idx = indexOfModel(item.getModelType());
			// An unknown model type gives an empty kind, so the title reads " - name".
			String kind = idx == -1 ? "" : getString(MODEL_TEXTS[idx]);
			((TextView) convertView.findViewById(R.id.apply_item_title)).setText(kind + " - " + name);
			((TextView) convertView.findViewById(R.id.apply_item_note)).setText(item.getApplyContent());
			((TextView) convertView.findViewById(R.id.apply_item_time))
					.setText(ApplyLogic.getApplyDate(item.getUpdate_time() * 1000L));
			TextView statusText = (TextView) convertView.findViewById(R.id.apply_item_status);
			int myId = ta.getUserInfo().getUserId();
			int text, icon;
			switch (item.getApplyStatus()) {
			case 1:
				text = R.string.apply_status_ok;
				icon = R.drawable.apply_ok;
				break;
			case 2:
				text = R.string.apply_status_back;
				icon = R.drawable.apply_no;
				break;
			case 3:
				text = item.getCloserId() == myId ? R.string.apply_status_confirm : R.string.apply_status_confirming;
				icon = R.drawable.apply_ing;
				break;
			default:
				text = item.getApprovalId() == myId ? R.string.apply_status_approval : R.string.apply_status_approvaling;
				icon = R.drawable.apply_ing;
				break;
			}
			statusText.setText(text);
			// The status icon is drawn to the left of the text.
			statusText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
			return convertView;
		}
	}
}
