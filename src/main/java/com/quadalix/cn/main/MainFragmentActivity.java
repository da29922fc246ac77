/*
 * Builds the main screen: four tabs bound to a ViewPager whose pages come from MainPagerAdapter, a
 * title with the team name, an unread badge fed by MainFragmentLogic, and a staff search whose
 * results the adapter keeps as user ids. One MainListener handles tab clicks, page changes, search
 * result clicks and search text. Page changes update tab selection and the more button, and each
 * text change asks the adapter to search again. The adapter's receivers are registered at the end
 * of init and unregistered in onDestroy.
 */
package com.quadalix.cn.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.R;

import org.talbenor.data.TeamApplication;

/**
 * Main screen after login: the team name in the title, the staff search, the four pages held by
 * MainPagerAdapter and the tabs that switch them. The work page shows a "more" button that opens
 * the work item settings.
 */
public class MainFragmentActivity extends FragmentActivity {

	private TextView title_text;
	private TextView more_text;
	private TextView newly_msg_text;
	private EditText search_edit;
	private View search_layout;
	private TextView search_empty_text;
	private ViewPager main_pager;
	/**
	 * Ordered like the pages, so a tab's index equals its pager position.
	 */
	private TextView[] tabs;
	private MainPagerAdapter mAdapter;
	private MainFragmentLogic mLogic;
	private SearchAdapter mSearchAdapter;
	private TeamApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);
		init();
	}

	@Override
	protected void onDestroy() {
		mAdapter.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		mApplication = (TeamApplication) getApplication();
		MainListener listener = new MainListener();
		title_text = (TextView) findViewById(R.id.title_text);
		more_text = (TextView) findViewById(R.id.more_text);
		newly_msg_text = (TextView) findViewById(R.id.newly_msg_text);
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_layout = findViewById(R.id.search_layout);
		search_empty_text = (TextView) findViewById(R.id.search_empty_text);
		ListView search_list = (ListView) findViewById(R.id.search_list);
		main_pager = (ViewPager) findViewById(R.id.main_pager);
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_news_text), (TextView) findViewById(R.id.tab_depart_text),
				(TextView) findViewById(R.id.tab_work_text), (TextView) findViewById(R.id.tab_set_text) };

		mLogic = new MainFragmentLogic(this);
		mAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, mLogic);
		// A limit of 3 keeps all four pages alive while switching tabs.
		main_pager.setOffscreenPageLimit(3);
		main_pager.setAdapter(mAdapter);
		main_pager.setOnPageChangeListener(listener);
		for (TextView tab : tabs) {
			tab.setOnClickListener(listener);
		}
		more_text.setOnClickListener(listener);
		mSearchAdapter = new SearchAdapter();
		search_list.setAdapter(mSearchAdapter);
		search_list.setOnItemClickListener(listener);
		search_edit.addTextChangedListener(listener);

		// onPageSelected isn't called for the starting page, so the title and first tab are set up
		// by hand.
		onShowTeamName(mApplication.getUserInfo().getTeam_name());
		onShowPage(0);
		// Registered only after all views and adapters exist, so incoming broadcasts find a ready
		// screen.
		mAdapter.onRegisterReceiver();
		mLogic.setNewlyMsgSize();
	}

	protected void onShowTeamName(String name) {
		title_text.setText(name);
	}

	// 团队或版本信息更新后刷新标题和未读消息数
	protected void onUpdate() {
		onShowTeamName(mApplication.getUserInfo().getTeam_name());
		mLogic.setNewlyMsgSize();
	}

	// 搜索无结果时的提示
	protected void onShowVisibility(int visibility) {
		search_empty_text.setVisibility(visibility);
	}

	protected void onNotifySearchDataSetChanged() {
		mSearchAdapter.notifyDataSetChanged();
	}

	// 最近消息标签上的未读数，0 时隐藏
	protected void onShowNewlyMsgSize(int size) {
		// For example, 120 shows "99+", and 0 hides the badge.
		newly_msg_text.setText(size > 99 ? "99+" : String.valueOf(size));
		newly_msg_text.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
	}

	private void onShowPage(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == index);
		}
		// The more button appears only on the work page, index 2.
		more_text.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the adapter's list on each call, so onNotifySearchDataSetChanged must follow
			// any change to it.
			return mAdapter.getSearchList().size();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getSearchList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused when the list recycles them.
			if (convertView == null) {
				convertView = View.inflate(MainFragmentActivity.this, R.layout.main_search_item, null);
			}
			// Each entry is a user id, looked up in the staff map for name and position.
			int userId = mAdapter.getSearchList().get(position);
			((TextView) convertView.findViewById(R.id.item_name_text))
					.setText(mApplication.getDepartData().getStaffMap(userId).getUserName());
			((TextView) convertView.findViewById(R.id.item_position_text))
					.setText(mApplication.getDepartData().getStaffMap(userId).getUserPosition());
			return convertView;
		}
	}

	private class MainListener implements View.OnClickListener, ViewPager.OnPageChangeListener,
			AdapterView.OnItemClickListener, TextWatcher {

		@Override
		public void onClick(View v) {
			// Tab clicks only move the pager; the tab highlight follows through onPageSelected.
			switch (v.getId()) {
			case R.id.tab_news_text:
				main_pager.setCurrentItem(0);
				break;
			case R.id.tab_depart_text:
				main_pager.setCurrentItem(1);
				break;
			case R.id.tab_work_text:
				main_pager.setCurrentItem(2);
				break;
			case R.id.tab_set_text:
				main_pager.setCurrentItem(3);
				break;
			case R.id.more_text:
				mAdapter.gotoWorkMore();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageSelected(int position) {
			onShowPage(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the adapter's search list.
			mAdapter.onItemClick(position);
		}

		@Override
		public void afterTextChanged(Editable s) {
			String search = s.toString().trim();
			// The result panel shows only while the trimmed text is non-empty. The empty hint
			// stays hidden until the adapter's search calls onShowVisibility.
			search_layout.setVisibility(search.length() > 0 ? View.VISIBLE : View.GONE);
			search_empty_text.setVisibility(View.GONE);
			mAdapter.onSearchList(search);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int before, int count, int after) {
		}
	}
}
