/*
 * Lets the user pick a business record, either from one customer's businesses or from all of them,
 * and either returns the pick at once or saves it as a contract's linked business. The constructor
 * reads the customer, business and contract ids from the launching intent, and a nonzero contract
 * id switches every click handler into toggle mode. initData loads the cached list through the
 * SQLite helper, whose callback refills mBusinessList, and then registers the receiver. Later
 * broadcasts come back in through onRevGetBusinessList, which queries again, and
 * onRevUpdateContractInfo, which finishes a save. onUnRegisterReceiver must be paired with that
 * registration.
 */
package com.quadalix.cn.customer;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.R;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.business.CreateBusinessActivity;
import com.quadalix.cn.customer.contract.ContractItem;

import java.util.ArrayList;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamToast;
import org.talbenor.sql.SQLiteHelper;

public class BusinessSelectLogic {

	private BusinessSelectActivity mCustomer;
	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	private BusinessSelectReceiver mReceiver;
	private BusinessListener listener;
	private TeamToast mToast;
	/**
	 * Created with the constructing thread's looper; it only delays finishing by 300 ms after a
	 * single pick.
	 */
	private Handler handler = new Handler();

	/**
	 * Returned by getBusinessList and cleared and refilled in place by BusinessListener, so a
	 * caller holding this reference sees each reload.
	 */
	private ArrayList<Integer> mBusinessList;
	private ArrayList<Integer> mSearchList;
	/**
	 * 0 when the intent has no customer_id, which makes every query and reload cover all
	 * businesses.
	 */
	private final int customer_id;
	/**
	 * The current selection, where 0 means none; it starts from the intent and changes on every
	 * click.
	 */
	private int business_id;
	/**
	 * Nonzero turns clicks into toggles and makes onNewBusiness save rather than create.
	 */
	private final int con_id;

	public BusinessSelectLogic(BusinessSelectActivity mCustomer) {
		this.mCustomer = mCustomer;
		mApplication = (TeamApplication) mCustomer.getApplication();
		mApplication.getUserInfo().setUnread_ctm_count(0);
		mJsonManager = new CustomerJsonManager(mApplication);
		listener = new BusinessListener();
		mToast = TeamToast.getToast(mCustomer);

		mBusinessList = new ArrayList<Integer>();
		customer_id = mCustomer.getIntent().getIntExtra("customer_id", 0);
		business_id = mCustomer.getIntent().getIntExtra("business_id", 0);
		con_id = mCustomer.getIntent().getIntExtra("contract_id", 0);

		mSearchList = new ArrayList<Integer>();
		// Passes true only in contract mode.
		mCustomer.onShowNew(con_id != 0);
	}

	protected void onRegisterReceiver() {
		mReceiver = new BusinessSelectReceiver(this);
		IntentFilter filter = new IntentFilter();
		// Only this action reaches the receiver, which then filters further by the type extra.
		filter.addAction("org.talbenor.data.JsonClient.Action");
		mCustomer.registerReceiver(mReceiver, filter);
	}

	protected void onUnRegisterReceiver() {
		// Must follow onRegisterReceiver, which initData calls; otherwise mReceiver is still null.
		mCustomer.unregisterReceiver(mReceiver);
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	protected ArrayList<Integer> getBusinessList() {
		return mBusinessList;
	}

	protected int getBusiness_id() {
		return business_id;
	}

	protected void initData() {
		// Shows the cached data with isRevBus false before registering for server broadcasts.
		onGetBusinessData(false);
		onRegisterReceiver();
	}

	/**
	 * Sends a request over TCP and returns at once; any reply arrives later only through the
	 * receiver.
	 */
	protected void onHeadLoading() {
		byte[] data;
		if (customer_id != 0) {
			data = mJsonManager.getCustomerBusinessList(customer_id);
			mApplication.getTcpManager().onAddSendData(true, data);
		} else {
			data = mJsonManager.getBusinessIDList();
			mApplication.getTcpManager().onAddSendData(true, data);
		}
	}

	/**
	 * isRevBus goes to the helper, and BusinessListener ends the pull-to-refresh only when its
	 * callback object is Boolean true.
	 */
	protected void onGetBusinessData(boolean isRevBus) {
		if (customer_id != 0) {
			/** 查询客户下的商机列表 **/
			mApplication.getSQLiteHelper().queryBusiness(mCustomer,
					mApplication.getUserInfo().getTeamId(),
					mApplication.getUserInfo().getUserId(), customer_id,
					mApplication.getCustomerData(), listener, isRevBus);
		} else {
			/** 查询所有商机 **/
			mApplication.getSQLiteHelper().queryBusinessAllList(mCustomer,
					mApplication.getUserInfo().getTeamId(),
					mApplication.getUserInfo().getUserId(),
					mApplication.getCustomerData(), listener, isRevBus);
		}
	}

	protected void onItemClick(int index) {
		// Out-of-range indexes are ignored, so a click beyond the list does nothing.
		if (index >= 0 && index < mBusinessList.size()) {
			if (con_id == 0) {
				business_id = mBusinessList.get(index);
				mCustomer.onNotifyDataSetChanged();
				// The runnable reads business_id when it runs, so a second click within 300 ms
				// changes the id that is returned with result code 10084.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent data = new Intent();
						data.putExtra("business_id", business_id);
						mCustomer.setResult(10084, data);
						mCustomer.finish();
					}
				}, 300);
			} else {
				// Toggle, e.g. with business_id 5, clicking 5 gives 0 and clicking 7 gives 7;
				// nothing is saved until onNewBusiness.
				if (business_id == mBusinessList.get(index)) {
					business_id = 0;
				} else {
					business_id = mBusinessList.get(index);
				}
				mCustomer.onNotifyDataSetChanged();
			}
		}
	}

	/**
	 * The query is lowercased and matched as a substring of the lowercased business name, or of
	 * getSprll1 or getSprll2 as returned.
	 */
	protected void onSearchList(String search) {
		mSearchList.clear();
		// Null or empty input leaves mSearchList empty and hides the no-result view.
		if (!TextUtils.isEmpty(search)) {
			for (int i = 0; i < mBusinessList.size(); i++) {
				int business_id = mBusinessList.get(i);
				BusinessItem item = mApplication.getCustomerData()
						.getBusinessMap(business_id);
				search = search.toLowerCase();
				String bus_name = item.getBusiness_name().toLowerCase();
				if (bus_name.indexOf(search) != -1
						|| item.getSprll1().indexOf(search) != -1
						|| item.getSprll2().indexOf(search) != -1) {
					mSearchList.add(business_id);
				}
			}

			// The no-result view shows only when a nonempty query matched nothing.
			mCustomer.onShowVisibility(mSearchList.size() > 0 ? View.GONE : View.VISIBLE);
			mCustomer.onNotifySearchDataSetChanged();
		} else {
			mCustomer.onShowVisibility(View.GONE);
			mCustomer.onNotifySearchDataSetChanged();
		}
	}
	
	/**
	 * Mirrors onItemClick but indexes mSearchList, refreshes both lists and hides the keyboard
	 * before finishing.
	 */
	protected void onSearchItemClick(int index) {
		if (index >= 0 && index < mSearchList.size()) {
			if (con_id == 0) {
				business_id = mSearchList.get(index);
				mCustomer.onNotifyDataSetChanged();
				mCustomer.onNotifySearchDataSetChanged();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent data = new Intent();
						data.putExtra("business_id", business_id);
						mCustomer.setResult(10084, data);
						mCustomer.hideSoftInput();
						mCustomer.finish();
					}
				}, 300);
			} else {
				if (business_id == mSearchList.get(index)) {
					business_id = 0;
				} else {
					business_id = mSearchList.get(index);
				}
				mCustomer.onNotifyDataSetChanged();
				mCustomer.onNotifySearchDataSetChanged();
			}
		}
	}

	/** 创建新商机 **/
	private void onCreateBusiness() {
		Intent intent = new Intent(mCustomer, CreateBusinessActivity.class);
		intent.putExtra("customer_id", customer_id);
		mCustomer.startActivity(intent);
	}

	/** 修改合同关联的商机 **/
	private void onSave() {
		// Assumes the contract is already in the application's contract map.
		ContractItem item = mApplication.getCustomerData().getContractMap(
				con_id);
		// An unchanged selection finishes without any network call.
		if (item.getBus_id() == business_id) {
			mCustomer.finish();
		} else {
			// The request carries only con_id and bus_id; the progress dialog stays until
			// onRevUpdateContractInfo cancels it.
			ContractItem mItem = new ContractItem();
			mItem.setCon_id(con_id);
			mItem.setBus_id(business_id);
			mCustomer.onShowProgressDialog();
			final byte[] data = mJsonManager.getUpdateContractInfo(2, mItem);
			mApplication.getTcpManager().onAddSendData(true, data);
		}
	}

	protected void onNewBusiness() {
		if (con_id == 0) {
			onCreateBusiness();
		} else {
			onSave();
		}
	}

	protected void onRevGetBusinessList() {
		onGetBusinessData(true);
	}

	/**
	 * A result below 20000 counts as success: the in-memory contract and the database get the new
	 * bus_id, and the activity returns code 10067 with modify_type 2. Otherwise it shows a toast
	 * and the screen stays open, and the dialog closes in both cases.
	 */
	protected void onRevUpdateContractInfo(String json) {
		int result = mJsonManager.getJsonResult(json);
		mCustomer.onCancelProgressDialog();
		if (result < 20000) {
			mToast.showToast(R.string.save_ok);
			ContractItem mItem = mApplication.getCustomerData().getContractMap(
					con_id);
			mItem.setBus_id(business_id);
			mApplication.getSQLiteHelper().updateContractInfo(mApplication,
					mApplication.getUserInfo().getTeamId(),
					mApplication.getUserInfo().getUserId(), mItem);
			Intent intent = new Intent();
			intent.putExtra("modify_type", 2);
			mCustomer.setResult(10067, intent);
			mCustomer.finish();
		} else
			mToast.showToast(R.string.save_failed);
	}

	class BusinessListener implements SQLiteHelper.OnSqlHelperListener {

		@Override
		public void onSqlHelper(Object object) {
			boolean isRevContract = false;
			// A null or non-Boolean object counts as false.
			if (object instanceof Boolean) {
				isRevContract = (Boolean) object;
			}

			if (isRevContract)
				mCustomer.onRefreshComplete();

			// The list is rebuilt from the application's customer data, not from the callback
			// object.
			if (customer_id != 0) {
				mBusinessList.clear();
				mBusinessList
						.addAll(mApplication
								.getCustomerData()
								.getCustomerMap(customer_id)
								.getBusinessList());
			} else {
				mBusinessList.clear();
				mBusinessList.addAll(mApplication.getCustomerData()
						.getBusinessList());
			}
			mCustomer.onNotifyDataSetChanged();
			// The empty-list tips show exactly when no business ids were loaded.
			mCustomer.onShowTips(mBusinessList.size() == 0);
		}

	}

}
