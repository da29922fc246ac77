/*
 * Draws the contract first from what is already cached and stored, then queues four requests. Each
 * later broadcast on the JsonClient action is routed by its type to the part of the screen it
 * affects. One ListView serves both tabs: onShowTab swaps the adapter and the tab colours, and the
 * tab field, which starts on the plans tab, is reused on every data refresh and decides where list
 * clicks go. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.quadalix.cn.customer.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalix.MyActivity;
import com.quadalix.R;
import com.quadalix.cn.customer.BusinessSelectActivity;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.contacts.ContactsListInfoAdapter;

import java.text.DecimalFormat;

import org.talbenor.data.TeamApplication;

/**
 * 合同详情: the contract's fields, its contacts (InfoContactsLogic) and its repay plans
 * (InfoPaymentLogic) under two tabs, and a row with the new replies on its progresses that opens
 * ProgressNewlyReplyActivity. Opened by business/InfoContractLogic with "contract_id" (request
 * 10065). On open it asks the server for the contract (265), its contacts (293, then 292), its
 * plans (274) and its replied progresses (211); each answer is stored and redrawn from SQLite.
 */
public class ContractInfoActivity extends MyActivity {

	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	/**
	 * From the "contract_id" extra; 0 when the extra is absent.
	 */
	private int con_id;

	private InfoContactsLogic mContactsLogic;
	private InfoPaymentLogic mPaymentLogic;
	private ContactsListInfoAdapter mContactsAdapter;
	private InfoPaymentAdapter mPaymentAdapter;
	private ContractReceiver mReceiver;

	private ListView info_list;
	private TextView no_ret_text, progress_reply_text;
	private TextView[] tabs;
	/** 0 contacts, 1 repay plans. */
	private int tab = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_info);
		mApplication = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApplication);
		con_id = getIntent().getIntExtra("contract_id", 0);

		info_list = (ListView) findViewById(R.id.info_list);
		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		progress_reply_text = (TextView) findViewById(R.id.progress_reply_text);
		// Array order gives the tab indices: 0 contacts, 1 plans, as onShowTab and the click
		// handler expect.
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_contacts_text), (TextView) findViewById(R.id.tab_payment_text) };
		ContractListener listener = new ContractListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		progress_reply_text.setOnClickListener(listener);
		findViewById(R.id.con_business_text).setOnClickListener(listener);
		for (TextView t : tabs) {
			t.setOnClickListener(listener);
		}
		info_list.setOnItemClickListener(listener);

		mContactsLogic = new InfoContactsLogic(this, con_id);
		mPaymentLogic = new InfoPaymentLogic(this, con_id);
		mContactsAdapter = new ContactsListInfoAdapter(this, mContactsLogic.getContactsList());
		mPaymentAdapter = new InfoPaymentAdapter(this, mPaymentLogic);

		mReceiver = new ContractReceiver();
		// Registered before the four requests below are queued.
		registerReceiver(mReceiver, new IntentFilter("org.talbenor.data.JsonClient.Action"));
		onShowContract();
		mContactsLogic.initData();
		mPaymentLogic.initData();
		onShowProgressReply();
		mApplication.getTcpManager().onAddSendData(true, mJsonManager.getContractInfo(con_id));
		mApplication.getTcpManager().onAddSendData(true, mJsonManager.getContractContacterList(con_id));
		mApplication.getTcpManager().onAddSendData(true, mJsonManager.getContractRepayPlanList(con_id));
		mApplication.getTcpManager().onAddSendData(true, mJsonManager.getUnreadReplyProgressList(con_id));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void onShowContract() {
		ContractItem item = mApplication.getCustomerData().getContractMap(con_id);
		String[] status = getResources().getStringArray(R.array.con_status);
		// The status names are indexed by con_status + 1 and clamped: status -1 shows the first
		// name, status 0 the second, and values past the end show the last.
		int index = Math.max(0, Math.min(status.length - 1, item.getCon_status() + 1));
		((TextView) findViewById(R.id.con_name_text)).setText(item.getCon_name());
		((TextView) findViewById(R.id.con_customer_text)).setText(getString(R.string.con_customer_text,
				mApplication.getCustomerData().getCustomerMap(item.getCtm_id()).getCustomer_name()));
		((TextView) findViewById(R.id.con_business_text)).setText(getString(R.string.con_business_text,
				mApplication.getCustomerData().getBusinessMap(item.getBus_id()).getBusiness_name()));
		((TextView) findViewById(R.id.con_status_text)).setText(getString(R.string.con_status_text, status[index]));
		((TextView) findViewById(R.id.con_total_text)).setText(getString(R.string.con_total_money,
				new DecimalFormat("#,##0.00").format(item.getTotal_money())));
	}

	/** The row shows while the contract's progresses have unread replies. */
	private void onShowProgressReply() {
		int size = mApplication.getSQLiteHelper().queryContractProgressReplyNewlySize(this,
				mApplication.getUserInfo().getUserId(), mApplication.getUserInfo().getTeamId(), con_id, 0);
		// With zero unread replies the row is hidden.
		progress_reply_text.setText(getString(R.string.con_progress_reply_text, size));
		progress_reply_text.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
	}

	protected void onNotifyContactsSetChanged() {
		mContactsAdapter.notifyDataSetChanged();
		onShowTab(tab);
	}

	protected void onNotifyPaymentSetChanged() {
		mPaymentAdapter.notifyDataSetChanged();
		onShowTab(tab);
	}

	private void onShowTab(int index) {
		tab = index;
		// The tab is saved before this guard, so a call that comes before the views and adapters
		// exist only records the choice.
		if (tabs == null || mPaymentAdapter == null) {
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab is drawn blue and the others grey, as opaque ARGB values.
			tabs[i].setTextColor(i == index ? 0xff3298e6 : 0xff787878);
		}
		BaseAdapter adapter = index == 0 ? mContactsAdapter : mPaymentAdapter;
		// The adapter is set only when it differs, so a refresh of the same tab does not reset the
		// list.
		if (info_list.getAdapter() != adapter) {
			info_list.setAdapter(adapter);
		}
		// The empty text shows only on the contacts tab when it has no rows.
		no_ret_text.setVisibility(index == 0 && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 reloads plans and request 2 recounts replies. Any other request returning
		// 10067, such as request 3 from the business row, redraws the contract fields.
		if (requestCode == 1) {
			// a plan, repayment or invoice changed in RepayPlanInfoActivity
			mPaymentLogic.initData();
		} else if (requestCode == 2) {
			onShowProgressReply();
		} else if (resultCode == 10067) {
			// BusinessSelectActivity moved the contract to another business
			onShowContract();
		}
	}

	private class ContractListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.tab_contacts_text:
				onShowTab(0);
				break;
			case R.id.tab_payment_text:
				onShowTab(1);
				break;
			case R.id.con_business_text:
				// Passes the contract's customer and its current business along with the contract
				// id.
				ContractItem item = mApplication.getCustomerData().getContractMap(con_id);
				Intent select = new Intent(ContractInfoActivity.this, BusinessSelectActivity.class);
				select.putExtra("contract_id", con_id);
				select.putExtra("customer_id", item.getCtm_id());
				select.putExtra("business_id", item.getBus_id());
				startActivityForResult(select, 3);
				break;
			case R.id.progress_reply_text:
				Intent intent = new Intent(ContractInfoActivity.this, ProgressNewlyReplyActivity.class);
				intent.putExtra("contract_id", con_id);
				startActivityForResult(intent, 2);
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// On the plans tab the position is shifted down by one before it is passed on.
			if (tab == 0) {
				mContactsLogic.onItemClick(position);
			} else {
				// row 0 is the totals header
				mPaymentLogic.onItemClick(position - 1);
			}
		}
	}

	private class ContractReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
			// A missing type reads as 0, which matches no case.
			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
			// Both 265 and 267 only redraw the fields from the cached contract.
			case 265:
			case 267:
				onShowContract();
				break;
			case 293:
				// Only replies for this contract count. When it has contact ids, their details are
				// requested (answered as 292), and the list is redrawn at once from what is stored
				// now.
				if (mJsonManager.getContract_id(json) == con_id) {
					ContractItem item = mApplication.getCustomerData().getContractMap(con_id);
					if (item.getContacterListSize() > 0) {
						mApplication.getTcpManager().onAddSendData(true,
								mJsonManager.getContacterInfoByIDList(item.getContacterList()));
					}
					mContactsLogic.initData();
				}
				break;
			case 292:
				mContactsLogic.initData();
				break;
			case 274:
				mPaymentLogic.initData();
				break;
			// Negative types -211 and -213 both recount the unread replies.
			case -211:
			case -213:
				onShowProgressReply();
				break;
			}
		}
	}
}
