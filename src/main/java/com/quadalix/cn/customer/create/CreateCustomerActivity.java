/*
 * Collects a customer name and a leader, sends request 194, and on a successful reply stores the
 * new customer both in memory and in SQLite. The leader starts as the signed-in user and is
 * replaced by LeaderUserActivity's answer. onSave builds mCustomerItem, and the reply handler
 * completes that same object with the server's data and the local ownership flags. The receiver
 * registered in onCreate is the path for the reply and is removed in onDestroy.
 */
package com.quadalix.cn.customer.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.customer.CustomerItem;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.info.LeaderUserActivity;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * 新建客户: a customer with its name and leader (the user unless chosen in LeaderUserActivity's
 * create mode, result 10011; request 194). Opened from the customer picker's "new"; the picker
 * reloads its list when it comes back.
 */
public class CreateCustomerActivity extends MyActivity {

	private TeamApplication mApp;
	private CustomerJsonManager mJsonManager;
	/**
	 * Null until the first valid save; the reply handler works on this object.
	 */
	private CustomerItem mCustomerItem;
	private EditText name_edit;
	private TextView leader_text;
	private int leaderId;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_create);
		mApp = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApp);
		name_edit = (EditText) findViewById(R.id.customer_name_edit);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back_image) {
					finish();
				} else if (v.getId() == R.id.leader_layout) {
					Intent intent = new Intent(CreateCustomerActivity.this, LeaderUserActivity.class);
					intent.putExtra(LeaderUserActivity.FALG_CREATE, true);
					intent.putExtra(LeaderUserActivity.SelectedUser_ID_STRING, leaderId);
					startActivityForResult(intent, 10011);
				} else {
					onSave();
				}
			}
		};
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.submit_text).setOnClickListener(listener);
		findViewById(R.id.leader_layout).setOnClickListener(listener);
		leader_text = (TextView) findViewById(R.id.leader_text);
		onSetLeader(mApp.getUserInfo().getUserId());
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0) == 194) {
					onRevCreateCustomer(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				}
			}
		};
		registerReceiver(mReceiver, new IntentFilter("org.talbenor.data.JsonClient.Action"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10011 && data != null) {
			// Keeps the current leader if the result has no user id.
			onSetLeader(data.getIntExtra(LeaderUserActivity.SelectedUser_ID_STRING, leaderId));
		}
	}

	private void onSetLeader(int userId) {
		leaderId = userId;
		// The name is looked up by id in the department staff map.
		leader_text.setText(mApp.getDepartData().getStaffMap(userId).getUserName());
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onSave() {
		String name = name_edit.getText().toString().trim();
		// A blank or spaces-only name stops here with a prompt and sends nothing.
		if (TextUtils.isEmpty(name)) {
			TeamToast.getToast(this).showToast(R.string.crm_customer_name_input_tips);
			return;
		}
		mCustomerItem = new CustomerItem();
		mCustomerItem.setCustomer_name(name);
		mCustomerItem.setLeader_id(leaderId);
		mApp.getTcpManager().onAddSendData(true, mJsonManager.getCreateCustomer(mCustomerItem));
	}

	private void onRevCreateCustomer(String json) {
		// A type-194 reply that arrives before this screen has saved anything is ignored.
		if (mCustomerItem == null) {
			return;
		}
		// The JSON helper fills the item from the reply and returns its result code; below 20000
		// is success.
		if (mJsonManager.onRevCreateCustomer(json, mCustomerItem) < 20000) {
			int time = mApp.getCurrSystermTime();
			// If the leader is the user, responsible is 1 and under is 0; for another leader,
			// responsible is 0 and under is 1.
			boolean own = leaderId == mApp.getUserInfo().getUserId();
			mCustomerItem.setResponsible(own ? 1 : 0);
			mCustomerItem.setUnder(own ? 0 : 1);
			mCustomerItem.setUpdate_time(time);
			// Keyed by the id the reply put into the item, stored in memory first and then in
			// SQLite.
			mApp.getCustomerData().putCustomerMap(mCustomerItem.getCustomer_id(), mCustomerItem);
			mApp.getSQLiteHelper().insertCustomer(mApp, mApp.getUserInfo().getTeamId(), mApp.getUserInfo().getUserId(),
					mCustomerItem);
			TeamToast.getToast(this).showToast(R.string.crm_create_customer_success);
			finish();
		} else {
			TeamToast.getToast(this).showToast(R.string.crm_create_customer_failure);
		}
	}
}
