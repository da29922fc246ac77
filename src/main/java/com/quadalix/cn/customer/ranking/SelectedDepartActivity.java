/*
 * Shows a department picker whose list, breadcrumb bar and selection state are all driven by
 * SelectedDepartLogic. init() finds the views, builds the logic and adapter, registers the
 * broadcast receiver and draws the first level. The logic then calls back through the protected
 * on* methods to set the title, redraw the breadcrumb, refresh the list or scroll to the top. The
 * receiver is registered in init() and must be unregistered in onDestroy().
 */
package com.quadalix.cn.customer.ranking;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;

/**
 * Lets the user pick a department from the tree. The chosen id goes back in the DEPART_STRING
 * extra with result code 10106, as the funnel and follow-record filters read it.
 */
public class SelectedDepartActivity extends MyActivity {

	/**
	 * The same key is read from the launching intent as the starting selection, defaulting to 0
	 * when absent.
	 */
	public static final String DEPART_STRING = "Did";

	public static final int resultCode = 10106;

	private SelectedDepartAdapter adapter;
	private SelectedDepartListener listener;
	private SelectedDepartLogic mLogic;

	private LinearLayout group_layout;
	private ListView depart_data_list;
	private TextView team_title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_manager);
		init();
	}

	@Override
	protected void onDestroy() {
		// mLogic is set in init(), called from onCreate(), so the receiver registered there is
		// always present to unregister here.
		mLogic.onUnRegisterReceiver();
		super.onDestroy();
	}

	private void init() {
		group_layout = (LinearLayout) findViewById(R.id.group_layout);
		depart_data_list = (ListView) findViewById(R.id.depart_data_list);
		findViewById(R.id.menu_image).setVisibility(View.INVISIBLE);
		team_title_text = (TextView) findViewById(R.id.team_title_text);

		listener = new SelectedDepartListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		depart_data_list.setOnItemClickListener(listener);

		// The logic constructor calls onShowTitle(), so team_title_text must be looked up before
		// this line.
		mLogic = new SelectedDepartLogic(this);
		adapter = new SelectedDepartAdapter(this,mLogic);
		depart_data_list.setAdapter(adapter);
		// The receiver is registered before initData() so that a rebuild broadcast can reach the
		// logic once it is running.
		mLogic.onRegisterReceiver();
		mLogic.initData();
		mLogic.addGroupView(group_layout, listener);
	}

	protected void onShowTitle(int resid){
		team_title_text.setText(resid);
	}

	protected void onChangedGroupView(){
		mLogic.addGroupView(group_layout, listener);
	}

	protected void onNotifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}

	protected void onSetFirstSelection(){
		depart_data_list.setSelection(0);
	}

	class SelectedDepartListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_image:
				finish();
				break;
			case R.id.group_name_text:
				// The tag has the form "index_N", set by addGroupView(), where N is the breadcrumb
				// position tapped.
				mLogic.onClickGroupView(v.getTag().toString());
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// A row tap drills into that department; choosing a department goes through the row's
			// select icon in the adapter instead.
			mLogic.onItemClick(arg2);
		}

	}

}
