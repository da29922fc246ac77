/*
 * Holds the state and rules behind the sale-opportunity list screen: it loads business records
 * from the local database, filters them by group, sale stage and expected deal-date range, and
 * sends the results back to SaleBusinessActivity. The activity calls initData once, then the
 * onSift methods as the user picks filters; each stores its choice in a field and calls onScreen,
 * which rebuilds mBusinessList from the application's shared customer data. SaleBusinessReceiver
 * forwards network broadcasts here, and BusinessListener receives database callbacks; both paths
 * end in onScreen. onSearchList fills mSearchList from the current filtered list, so a search only
 * covers items the filters already let through.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.business.BusinessDetailActivity;
import com.quadalix.cn.customer.business.BusinessItem;
import com.quadalix.cn.customer.manage.SearchManageActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.talbenor.data.TeamApplication;
import org.talbenor.sql.SQLiteHelper;

class SaleBusinessLogic {

	private BusinessListener listener;
	private TeamApplication mApplication;
	private CustomerJsonManager mJsonManager;
	private SaleBusinessActivity mSaleBusiness;
	private SaleBusinessReceiver mReceiver;
	private ArrayList<Integer> mBusinessList;
	private final String[] businessSrcArr;
	private final String[] statgeArr;
	private final String[] busSearchArr;
	private final String[] preProfitDate;
	private final String[] businessShowArr;
	private ArrayList<Integer> mSearchList;

	/**
	 * Values of ScreenType; the first three are also indexes into businessSrcArr and
	 * businessShowArr, while other_type means a staff member chosen through SearchManageActivity,
	 * matched against each item's leader.
	 */
	private final int all_type = 0;
	private final int responsible_type = 1;
	private final int mark_flag_type = 2;
	private final int other_type = -1;
	/**
	 * Size of businessShowArr, one slot per counted group.
	 */
	private final int max = 3;
	private int ScreenType;
	private int StatusType;
	/**
	 * Inclusive bounds of the deal-date filter in epoch seconds; an end_time of 0 turns the filter
	 * off.
	 */
	private int start_time;
	private int end_time;
	/**
	 * Staff id used by other_type screening; 0 when no staff member is chosen.
	 */
	private int UserId;

	protected SaleBusinessLogic(SaleBusinessActivity mSaleBusiness) {
		this.mSaleBusiness = mSaleBusiness;
		mApplication = (TeamApplication) mSaleBusiness.getApplication();
		// Opening this screen resets the user's unread business count to zero.
		mApplication.getUserInfo().setUnread_bus_count(0);
		mJsonManager = new CustomerJsonManager(mApplication);
		mBusinessList = new ArrayList<Integer>();
		Resources res = mSaleBusiness.getResources();
		businessSrcArr = res.getStringArray(R.array.business_sift);
		listener = new BusinessListener();
		mSearchList = new ArrayList<Integer>();

		String[] sArr = res.getStringArray(R.array.sale_chance_level);
		// One extra slot is prepended for the all-stages entry, so index i here equals the
		// Sell_step value that isStatus matches, and sArr[i - 1] is that stage's label.
		statgeArr = new String[sArr.length + 1];
		statgeArr[0] = "全部阶段";
		System.arraycopy(sArr, 0, statgeArr, 1, sArr.length);

		preProfitDate = res.getStringArray(R.array.pre_profit_date);

		businessShowArr = new String[max];

		busSearchArr = res.getStringArray(R.array.staff_search);
	}

	public String[] getBusSearchArr() {
		return busSearchArr;
	}

	/**
	 * Pair with onUnRegisterReceiver, which unregisters the instance kept in mReceiver.
	 */
	protected void onRegisterReceiver() {
		mReceiver = new SaleBusinessReceiver(this);
		IntentFilter filter = new IntentFilter(
				"org.talbenor.data.JsonClient.Action");
		mSaleBusiness.registerReceiver(mReceiver, filter);
	}

	protected void onUnRegisterReceiver() {
		mSaleBusiness.unregisterReceiver(mReceiver);
	}

	/**
	 * The database query starts before the receiver is registered, so the first list comes from
	 * stored data; ScreenType is still 0 here, so the title shows the all group.
	 */
	protected void initData() {
		onGetCustomerData();
		onRegisterReceiver();
		mSaleBusiness.onShowTitle(businessSrcArr[ScreenType]);
	}

	public ArrayList<Integer> getBusinessList() {
		return mBusinessList;
	}

	protected int getScreenType() {
		return ScreenType;
	}

	/**
	 * Each label is the group name plus its count, e.g. a name with 12 items becomes "name (12)";
	 * only the three counted groups get a slot.
	 */
	private void initBusinessArrSize(int all, int responsible, int under, int mark_flag) {
		businessShowArr[all_type] = businessSrcArr[all_type] + " (" + all + ")";
		businessShowArr[responsible_type] = businessSrcArr[responsible_type]
				+ " (" + responsible + ")";
		businessShowArr[mark_flag_type] = businessSrcArr[mark_flag_type]
				+ " (" + mark_flag + ")";
		mSaleBusiness.onUpdateText(businessShowArr);
	}

	protected String[] getBusinessShowArr() {
		return businessShowArr;
	}

	/**
	 * True when the user's CRM manage list is not empty.
	 */
	protected boolean isCrmManage() {
		return mApplication.getUserInfo().getCrmManageListSize() > 0;
	}

	protected String[] getStatgeArr() {
		return statgeArr;
	}

	protected String[] getPreProfitDate() {
		return preProfitDate;
	}

	protected ArrayList<Integer> getSearchList() {
		return mSearchList;
	}

	/**
	 * Picking one of the fixed groups drops any staff filter by resetting UserId before
	 * rescreening.
	 */
	protected void onSiftTitle(int index) {
		if (index < 0 || index >= businessSrcArr.length)
			return;
		UserId = 0;
		ScreenType = index;
		mSaleBusiness.onShowTitle(businessSrcArr[index]);
		onScreen();
	}

	/**
	 * Opens the staff picker with the current UserId; the choice comes back through
	 * onActivityResult, which switches on the result code 10082, not on the request code given
	 * here.
	 */
	protected void onSiftTitleSearch(int index) {
		if (index < 0 || index >= busSearchArr.length)
			return;
		Intent intent = new Intent(mSaleBusiness, SearchManageActivity.class);
		intent.putExtra("Staff_Id", UserId);
		mSaleBusiness.startActivityForResult(intent, Activity.RESULT_FIRST_USER);
	}

	/**
	 * Index 0 shows the generic stage title and, through isStatus, matches every stage; any other
	 * index matches items whose Sell_step equals it.
	 */
	protected void onSiftStage(int index) {
		StatusType = index;
		if (index == 0) {
			mSaleBusiness.onShowStage(R.string.crm_business_progess_title);
		} else {
			mSaleBusiness.onShowStage(statgeArr[index]);
		}
		onScreen();
	}

	/**
	 * Turns a preset index into an epoch-second range around the application's current time, each
	 * end being the next period's start minus one second; index 0 or an index without a case
	 * clears the range.
	 */
	public void onSiftDate(int index) {
		if (index == 0) {
			mSaleBusiness.onShowDate(R.string.crm_business_pre_date2);
		} else {
			mSaleBusiness.onShowDate(preProfitDate[index]);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mApplication.getCurrSystermTime() * 1000L);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Converts Calendar's Sunday-first numbering to Monday=1 through Sunday=7, so day - week +
		// 1 is this week's Monday.
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		if (week == 0) {
			week = 7;
		}
		switch (index) {
		// Example: Wednesday the 10th gives week 3, so the range runs from Monday the 8th at 00:00
		// to one second before Monday the 15th; day values outside the month roll over because
		// Calendar is lenient by default.
		case 1:
			// 本周
			calendar.set(year, month - 1, day - week + 1, 0, 0, 0);
			start_time = (int) (calendar.getTimeInMillis() / 1000);
			calendar.set(year, month - 1, day - week + 8, 0, 0, 0);
			end_time = (int) (calendar.getTimeInMillis() / 1000) - 1;
			break;
		case 2:
			// 本月
			calendar.set(year, month - 1, 1, 0, 0, 0);
			start_time = (int) (calendar.getTimeInMillis() / 1000);
			calendar.set(year, month, 1, 0, 0, 0);
			end_time = (int) (calendar.getTimeInMillis() / 1000) - 1;
			break;
		// s is the zero-based quarter: August (month 8) gives s = 2, so the range runs from July 1
		// to one second before October 1; in the fourth quarter month index 12 rolls to January of
		// the next year.
		case 3:
			// 本季
			int s = (month - 1) / 3;
			calendar.set(year, 3 * s, 1, 0, 0, 0);
			start_time = (int) (calendar.getTimeInMillis() / 1000);
			calendar.set(year, 3 * (s + 1), 1, 0, 0, 0);
			end_time = (int) (calendar.getTimeInMillis() / 1000) - 1;
			break;
		case 4:
			// 本年
			calendar.set(year, 0, 1, 0, 0, 0);
			start_time = (int) (calendar.getTimeInMillis() / 1000);
			calendar.set(year + 1, 0, 1, 0, 0, 0);
			end_time = (int) (calendar.getTimeInMillis() / 1000) - 1;
			break;
		case 5:
			// 今天
			calendar.set(year, month - 1, day, 0, 0, 0);
			start_time = (int) (calendar.getTimeInMillis() / 1000);
			calendar.set(year, month - 1, day + 1, 0, 0, 0);
			end_time = (int) (calendar.getTimeInMillis() / 1000) - 1;
			break;
		// Last week starts seven days before this week's Monday and ends one second before this
		// Monday.
		case 6:
			// 上周
			calendar.set(year, month - 1, day - week - 6, 0, 0, 0);
			start_time = (int) (calendar.getTimeInMillis() / 1000);
			calendar.set(year, month - 1, day - week + 1, 0, 0, 0);
			end_time = (int) (calendar.getTimeInMillis() / 1000) - 1;
			break;
		case 7:
			// 下周
			calendar.set(year, month - 1, day - week + 8, 0, 0, 0);
			start_time = (int) (calendar.getTimeInMillis() / 1000);
			calendar.set(year, month - 1, day - week + 15, 0, 0, 0);
			end_time = (int) (calendar.getTimeInMillis() / 1000) - 1;
			break;
		// In January month - 2 is -1, which Calendar rolls back to December of the previous year.
		case 8:
			// 上月
			calendar.set(year, month - 2, 1, 0, 0, 0);
			start_time = (int) (calendar.getTimeInMillis() / 1000);
			calendar.set(year, month - 1, 1, 0, 0, 0);
			end_time = (int) (calendar.getTimeInMillis() / 1000) - 1;
			break;
		case 9:
			// 下月
			calendar.set(year, month, 1, 0, 0, 0);
			start_time = (int) (calendar.getTimeInMillis() / 1000);
			calendar.set(year, month + 1, 1, 0, 0, 0);
			end_time = (int) (calendar.getTimeInMillis() / 1000) - 1;
			break;
		// Index 0 lands here; zero bounds make isDeal_date accept every item.
		default:
			start_time = 0;
			end_time = 0;
			break;
		}
		onScreen();
	}

	/**
	 * Asks the server for the business id list over TCP; the answer arrives as a type 221
	 * broadcast that reaches onRevGetBusinessIDList.
	 */
	protected void onHeadLoading() {
		byte[] data = mJsonManager.getBusinessIDList();
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	/**
	 * Both server replies lead to the same reload from the local database.
	 */
	protected void onRevGetBusinessIDList(String json) {
		onRevGetBusinessInfo();
	}

	protected void onRevGetBusinessInfoByIDList(String json) {
		onRevGetBusinessInfo();
	}

	/**
	 * Passes true as the last argument where onGetCustomerData passes false; BusinessListener ends
	 * the refresh animation only when its callback object is Boolean true.
	 */
	private void onRevGetBusinessInfo() {
		mApplication.getSQLiteHelper().queryBusinessAllList(mSaleBusiness,
				mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(),
				mApplication.getCustomerData(), listener, true);
	}

	private void onGetCustomerData() {
		mApplication.getSQLiteHelper().queryBusinessAllList(mSaleBusiness,
				mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(),
				mApplication.getCustomerData(), listener, false);
	}

	/**
	 * With end_time 0 every time passes; otherwise both bounds are inclusive.
	 */
	protected boolean isDeal_date(long time) {
		boolean flag = false;
		if (end_time == 0) {
			flag = true;
		} else if (time >= start_time && time <= end_time) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	protected boolean isStatus(int Sell_step) {
		boolean flag = false;
		if (StatusType == 0) {
			flag = true;
		} else if (Sell_step == StatusType) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Loops over a copy of the shared id list. Group counts cover every item regardless of the
	 * date and stage filters, while mBusinessList only receives items that pass both filters and
	 * match the current group.
	 */
	protected void onScreen() {
		mBusinessList.clear();
		int responsible = 0;
		int mark_flag = 0;
		int under = 0;
		ArrayList<Integer> mList = new ArrayList<Integer>(mApplication
				.getCustomerData().getBusinessList());

		for (int i = 0; i < mList.size(); i++) {
			int business_id = mList.get(i);
			BusinessItem item = mApplication.getCustomerData().getBusinessMap(
					business_id);
			// Joined items count as the user's own, the same test the responsible_type branch
			// below uses.
			if (item.getResponsible() == 1 || item.getJoined() == 1) {
				responsible++;// 负责人
			}
			if (item.getMark_flag() == 1) {
				mark_flag++;
			}
			if (item.getUnder() == 1) {
				under++;
			}
			if (isDeal_date(item.getDeal_date()) && isStatus(item.getSell_step())) {
				if (ScreenType == responsible_type
						&& (item.getResponsible() == 1 || item.getJoined() == 1)) {
					mBusinessList.add(business_id);
				} else if (ScreenType == mark_flag_type && item.getMark_flag() == 1) {
					mBusinessList.add(business_id);
				} else if (ScreenType == all_type) {
					mBusinessList.add(business_id);
				} else if (ScreenType == other_type
						&& UserId == item.getLeader()) {
					mBusinessList.add(business_id);
				}
			}
		}

		// The all label takes the customer data's list size, not the filtered count.
		initBusinessArrSize(mApplication.getCustomerData()
				.getBusinessListSize(), responsible, under, mark_flag);
		// Shows the empty-state hint when no item passes the filters.
		mSaleBusiness.onShowNotips(mBusinessList.size() == 0);
		mSaleBusiness.onNotifyDataSetChanged();
	}

	/**
	 * Positions refer to mBusinessList; out-of-range clicks are ignored.
	 */
	protected void onItemClick(int index) {
		if (index < 0 || index >= mBusinessList.size())
			return;
		onGotoBusinessDetail(mBusinessList.get(index));
	}

	protected void onItemClickSearch(int index) {
		if (index < 0 || index >= mSearchList.size())
			return;
		onGotoBusinessDetail(mSearchList.get(index));
	}

	/**
	 * The customer id sent along is looked up from the shared business map using business_id.
	 */
	protected void onGotoBusinessDetail(int business_id) {
		mSaleBusiness.hideSoftInput();
		BusinessItem item = mApplication.getCustomerData().getBusinessMap(
				business_id);
		Intent intent = new Intent(mSaleBusiness, BusinessDetailActivity.class);
		intent.putExtra("business_id", business_id);
		intent.putExtra("customer_id", item.getCustomer_id());
		mSaleBusiness.startActivityForResult(intent, 10050);
	}

	/**
	 * The business name is matched case-insensitively, and the two sprll fields are searched for
	 * the lowercased query, over mBusinessList only. An empty or null query clears the results;
	 * the view toggled by onShowVisibility is visible only when a non-empty query finds nothing.
	 */
	protected void onSearchList(String search) {
		if (!TextUtils.isEmpty(search)) {
			mSearchList.clear();
			for (int i = 0; i < mBusinessList.size(); i++) {
				int business_id = mBusinessList.get(i);
				BusinessItem item = mApplication.getCustomerData()
						.getBusinessMap(business_id);
				search = search.toLowerCase();
				String customer_name = item.getBusiness_name().toLowerCase();
				if (customer_name.indexOf(search) != -1
						|| item.getSprll1().indexOf(search) != -1
						|| item.getSprll2().indexOf(search) != -1) {
					mSearchList.add(business_id);
				}
			}
			mSaleBusiness.onShowVisibility(mSearchList.size() > 0 ? View.GONE
					: View.VISIBLE);
			mSaleBusiness.onNotifySearchDataSetChanged();
		} else {
			mSaleBusiness.onShowVisibility(View.GONE);
			mSearchList.clear();
			mSaleBusiness.onNotifySearchDataSetChanged();
		}
	}

	/**
	 * Reloads from the database each time the activity restarts; BusinessListener then rescreens.
	 */
	protected void onRestart() {
		onGetCustomerData();
	}

	/**
	 * Only redraws the list; filters and counts stay as they are.
	 */
	protected void onRevGetOnlineReplyProgress() {
		mSaleBusiness.onNotifyDataSetChanged();
	}

	/**
	 * Switches on the result code only; 10082 with a positive Staff_Id screens by that staff
	 * member as leader. Names longer than 4 characters are cut to 4 plus "...", e.g. a 6-character
	 * name shows only its first 4.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null == data)
			return;
		switch (resultCode) {
		case 10082:
			UserId = data.getIntExtra("Staff_Id", 0);
			if (UserId > 0) {
				ScreenType = other_type;
				String name = mApplication.getDepartData()
						.getStaffMap(UserId).getUserName();
				if (name.length() > 4) {
					name = name.substring(0, 4) + "...";
				}
				mSaleBusiness.onShowTitle(name + "的机会");
				onScreen();
			}
			break;
		}
	}

	/**
	 * Database callback for both query paths; every call rescreens, and a Boolean true also ends
	 * the pull refresh.
	 */
	class BusinessListener implements SQLiteHelper.OnSqlHelperListener {
		@Override
		public void onSqlHelper(Object object) {
			boolean isRevContract = false;
			if (object instanceof Boolean) {
				isRevContract = (Boolean) object;
			}
			if (isRevContract) {
				mSaleBusiness.onRefreshComplete();
			}
			onScreen();
		}
	}

}
