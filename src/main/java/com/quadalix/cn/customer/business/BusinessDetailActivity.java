/*
 * Reads the business and customer ids from the intent, wires the clicks, builds the three logic
 * objects and their adapters, and registers a receiver for server replies. It then asks the server
 * for the customer's contracts, contacts and progress ids. Everything shown comes from the
 * application's cached customer data, and each broadcast's type number chooses which part reloads.
 * One ListView serves all tabs by swapping its adapter.
 */
package com.quadalix.cn.customer.business;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.contract.ContractItem;
import com.quadalix.cn.customer.info.CustomerProgressJsonManager;
import com.quadalix.cn.customer.info.CustomerProgressNewlyReply;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;

/**
 * 商机详情: the business's info (InfoDataAdapter), its contacts (InfoContactsAdapter) and its
 * contracts (InfoContractLogic) under three tabs; the title menu is BusinessMenu, the star marks
 * the business. Opened by SaleBusinessLogic with "business_id" and "customer_id" (request 10050);
 * any change here answers 10051 so the list reloads.
 */
public class BusinessDetailActivity extends MyActivity {

	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	private TeamToast mToast;
	private int Business_id;
	private int Customer_id;

	private InfoDataLogic mDataLogic;
	private InfoContactsLogic mContactsLogic;
	private InfoContractLogic mContractLogic;
	private InfoDataAdapter mDataAdapter;
	private InfoContactsAdapter mContactsAdapter;
	private ContractAdapter mContractAdapter;
	private BusinessMenu mMenu;
	private DetailReceiver mReceiver;

	private ListView detail_list;
	private TextView no_ret_text;
	private ImageView mark_image;
	private TextView[] tabs;
	/** 0 info, 1 contacts, 2 contracts. */
	private int tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_detail);
		mApplication = (TeamApplication) getApplication();
		mJsonManager = new CustomerJsonManager(mApplication);
		mToast = TeamToast.getToast(this);
		// Both ids fall back to 0 when the extra is missing, and every cache lookup then uses 0.
		Business_id = getIntent().getIntExtra("business_id", 0);
		Customer_id = getIntent().getIntExtra("customer_id", 0);

		detail_list = (ListView) findViewById(R.id.detail_list);
		no_ret_text = (TextView) findViewById(R.id.no_ret_text);
		mark_image = (ImageView) findViewById(R.id.mark_image);
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_info_text),
				(TextView) findViewById(R.id.tab_contacts_text), (TextView) findViewById(R.id.tab_contract_text) };
		DetailListener listener = new DetailListener();
		findViewById(R.id.back_image).setOnClickListener(listener);
		findViewById(R.id.menu_image).setOnClickListener(listener);
		mark_image.setOnClickListener(listener);
		findViewById(R.id.unread_reply_text).setOnClickListener(listener);
		for (TextView t : tabs) {
			t.setOnClickListener(listener);
		}
		detail_list.setOnItemClickListener(listener);

		mMenu = new BusinessMenu(this, Customer_id, Business_id, findViewById(R.id.menu_image));
		mDataLogic = new InfoDataLogic(this);
		mContactsLogic = new InfoContactsLogic(this);
		mContractLogic = new InfoContractLogic(this);
		mDataAdapter = new InfoDataAdapter(this, mDataLogic);
		mContactsAdapter = new InfoContactsAdapter(this, mContactsLogic);
		mContractAdapter = new ContractAdapter();

		mReceiver = new DetailReceiver();
		// Registered before any request is sent so no reply is missed; onDestroy unregisters it.
		registerReceiver(mReceiver, new IntentFilter("org.talbenor.data.JsonClient.Action"));
		mContactsLogic.initData();
		mContractLogic.initData();
		onShowTab(0);
		// Must run after mDataAdapter is built, because it notifies that adapter.
		onUpdateBusiness();
		mApplication.getTcpManager().onAddSendData(true, mJsonManager.getCustomerContractList(Customer_id));
		mApplication.getTcpManager().onAddSendData(true, mJsonManager.getCustomerContacterList(Customer_id));
		new CustomerProgressJsonManager(this).getJsonGetProgressIDList(Customer_id, Business_id);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	public int getBusinessId() {
		return Business_id;
	}

	protected BusinessItem getBusinessItem() {
		return mApplication.getCustomerData().getBusinessMap(Business_id);
	}

	/** The business's owner (its leader) may edit and delete it. */
	protected boolean isLeader() {
		// Compares the cached business's leader id with the signed-in user's id; BusinessMenu
		// takes this flag when opening.
		return getBusinessItem().getLeader() == mApplication.getUserInfo().getUserId();
	}

	/** Redraws the title parts and the info tab from the cached business. */
	protected void onUpdateBusiness() {
		((TextView) findViewById(R.id.customer_name_text)).setText(
				mApplication.getCustomerData().getCustomerMap(Customer_id).getCustomer_name());
		// A mark_flag of 1 shows the lit star, and any other value shows the plain one.
		mark_image.setImageResource(getBusinessItem().getMark_flag() == 1 ? R.drawable.crm_mark_on : R.drawable.crm_mark_off);
		// replies to the user's follow-ups of this business he hasn't read: they open the reply list
		TextView unread = (TextView) findViewById(R.id.unread_reply_text);
		// The unread count is formatted into the string, and the line is hidden when the count is
		// 0.
		unread.setText(getString(R.string.follow_unread_reply_text, getBusinessItem().getUnread()));
		unread.setVisibility(getBusinessItem().getUnread() > 0 ? View.VISIBLE : View.GONE);
		mDataAdapter.notifyDataSetChanged();
	}

	protected void onUpdateContacts() {
		mContactsAdapter.notifyDataSetChanged();
		// Re-applying the current tab makes the empty-list hint follow the new contact count.
		onShowTab(tab);
	}

	/** Called by InfoContractLogic once the business's contract list is loaded. */
	protected void onUpdateContract() {
		mContractAdapter.notifyDataSetChanged();
		if (tabs != null) {
			onShowTab(tab);
		}
	}

	/**
	 * The adapter is replaced only when it differs from the current one. The hint never shows on
	 * tab 0. For example, tab 2 with no contracts shows the contract hint, while tab 1 with three
	 * contacts hides it.
	 */
	private void onShowTab(int index) {
		tab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? 0xff3298e6 : 0xff787878);
		}
		BaseAdapter adapter = index == 0 ? mDataAdapter : index == 1 ? mContactsAdapter : mContractAdapter;
		if (detail_list.getAdapter() != adapter) {
			detail_list.setAdapter(adapter);
		}
		no_ret_text.setText(index == 1 ? R.string.crm_contacts_notips : R.string.crm_business_contract_notips);
		no_ret_text.setVisibility(index != 0 && adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/** BusinessMenu's delete: asks first, then sends the delete request. */
	public void showDeleteDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.crm_business_delete_prompt)
				.setNegativeButton(R.string.crm_cancel_text, null)
				.setPositiveButton(R.string.crm_business_delete_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApplication.getTcpManager().onAddSendData(true,
								mJsonManager.getDeleteBusiness(Customer_id, Business_id));
					}
				}).show();
	}

	/**
	 * Replies for other businesses are ignored. A result below 20000 counts as success and removes
	 * the business from the cache, from the customer's business list and from the local database.
	 * It then answers 10051 and closes.
	 */
	private void onRevDeleteBusiness(String json) {
		if (mJsonManager.getBusinessId(json) != Business_id) {
			return;
		}
		if (mJsonManager.getJsonResult(json) < 20000) {
			mApplication.getCustomerData().removeBusinessList(Business_id);
			// The id is passed boxed, so it is matched as a value.
			mApplication.getCustomerData().getCustomerMap(Customer_id).getBusinessList().remove(Integer.valueOf(Business_id));
			mApplication.getSQLiteHelper().deleteBusiness(mApplication, mApplication.getUserInfo().getTeamId(),
					mApplication.getUserInfo().getUserId(), Business_id);
			mToast.showToast(R.string.crm_business_delete_success);
			setResult(10051);
			finish();
		} else {
			mToast.showToast(R.string.crm_business_delete_failure);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10040 && resultCode == 10041) {
			// contacts linked in ContactsSelectActivity
			mContactsLogic.initData();
			setResult(10051);
		} else if (requestCode == 10020 && resultCode == 10021) {
			// a follow-up was written; the business's update time moved
			setResult(10051);
		} else if (requestCode == 10030) {
			// the replies were read there
			onUpdateBusiness();
			setResult(10051);
		} else if (requestCode == 10065) {
			// The contract list is reloaded after any result from request 10065.
			mContractLogic.initData();
		} else {
			// Any other request/result pair goes to InfoDataLogic, including 10040 or 10020 with
			// an unexpected result code.
			mDataLogic.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class DetailListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_image:
				finish();
				break;
			case R.id.menu_image:
				// The menu's options depend on whether the user leads this business.
				mMenu.onShowMenu(isLeader());
				break;
			case R.id.mark_image:
				// Sends the opposite flag: 0 when marked, otherwise 1. The star is not changed
				// here; it is redrawn only when onUpdateBusiness runs on a reply.
				mApplication.getTcpManager().onAddSendData(true, mJsonManager.getAddOrCancelMarkBusiness(
						Business_id, getBusinessItem().getMark_flag() == 1 ? 0 : 1));
				break;
			case R.id.tab_info_text:
				onShowTab(0);
				break;
			case R.id.unread_reply_text:
				startActivityForResult(new Intent(BusinessDetailActivity.this, CustomerProgressNewlyReply.class)
						.putExtra(CustomerProgressNewlyReply.CUSTOMER_ID_STRING, Customer_id)
						.putExtra(CustomerProgressNewlyReply.BUSINESS_ID_STRING, Business_id), 10030);
				break;
			case R.id.tab_contacts_text:
				onShowTab(1);
				break;
			case R.id.tab_contract_text:
				onShowTab(2);
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only contract rows react to taps here; taps on info and contact rows do nothing in
			// this listener.
			if (tab == 2) {
				mContractLogic.onItemClick(position);
			}
		}
	}

	/** The contracts tab: one row a contract, its name. */
	private class ContractAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows are counted from InfoContractLogic's id list. getItem returns null, so getView
			// looks each contract up by id.
			return mContractLogic.getIntegers().size();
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
			// A recycled row is reused, and only its name text is rewritten.
			if (convertView == null) {
				convertView = View.inflate(BusinessDetailActivity.this, R.layout.custom_info_fragment_list_item_contacts, null);
			}
			ContractItem item = mApplication.getCustomerData().getContractMap(mContractLogic.getIntegers().get(position));
			((TextView) convertView.findViewById(R.id.name_text)).setText(item.getCon_name());
			return convertView;
		}
	}

	/**
	 * The type extra picks the refresh. Types not listed, and a missing type, which reads as 0,
	 * are ignored.
	 */
	private class DetailReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
			// These three types redraw the title and the info tab, and mark the list for reload.
			case 213:
			case 222:
			case 223:
				onUpdateBusiness();
				BusinessDetailActivity.this.setResult(10051);
				break;
			case 204:
				mDataLogic.onRevUpdateBusinessInfo(json);
				break;
			case 206:
				onRevDeleteBusiness(json);
				break;
			// Either of these types reloads the business's contract list.
			case 267:
			case 271:
				mContractLogic.initData();
				break;
			case 199:
				mContactsLogic.initData();
				break;
			}
		}
	}
}
