/*
 * Runs the sales funnel screen's data work. It builds the labels for the year, month and title
 * menus and turns a menu choice into a start and end time in seconds. It sends a request through
 * the application's TCP manager and listens for replies through a broadcast receiver. It parses
 * and adds up the data on one worker thread, then posts the totals to the main thread. The scope
 * state ScreenType, user_id, did and mUnderDidList decides which items are added up. initData
 * registers the receiver before it sends the first request, and onUnRegisterReceiver stops the
 * worker.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;

import com.quadalix.R;
import com.quadalix.cn.customer.CustomerJsonManager;
import com.quadalix.cn.customer.manage.SearchManageActivity;
import com.quadalix.cn.customer.ranking.SelectedDepartActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.talbenor.data.TeamApplication;

public class SaleFunnelLogic {

	/**
	 * These scope codes are negative so they cannot clash with title menu indexes, which start at
	 * 0.
	 */
	private final int ScreenStaffType = -1;
	private final int ScreenDidType = -2;

	private SaleFunnelData mFunnelData;
	private SaleFunnelActivity mSaleBusiness;
	private CustomerJsonManager mJsonManager;
	private SaleFunnelReceiver mReceiver;
	private TeamApplication ta;
	/**
	 * The Handler is created with this object, during the activity's onCreate, so it posts
	 * runnables to the main thread.
	 */
	private Handler handler = new Handler();
	/**
	 * A single thread runs each parse and aggregation task in order, one at a time.
	 */
	private ExecutorService mExecutorService;

	private int yearIdx;
	private int monthIdx;

	private ArrayList<Integer> mUnderDidList;

	private int user_id;
	private int did;
	private int ScreenType;

	private final String[] sale_year;
	private final String[] sale_month;

	private final String[] mTitleSift;
	private final String[] mTitleSearch;

	public SaleFunnelLogic(SaleFunnelActivity mSaleBusiness) {
		super();
		this.mSaleBusiness = mSaleBusiness;
		ta = (TeamApplication) mSaleBusiness.getApplication();
		mJsonManager = new CustomerJsonManager(ta);
		mFunnelData = new SaleFunnelData();
		mExecutorService = Executors.newFixedThreadPool(1);
		mUnderDidList = new ArrayList<Integer>();

		// There are 79 year labels, for 1970 through 2048. Index = year - 1970, and onDate and
		// initData reverse this.
		sale_year = new String[79];
		for (int i = 0; i < sale_year.length; i++) {
			sale_year[i] = String.valueOf(i + 1970) + "年";
		}

		Resources res = mSaleBusiness.getResources();
		String[] sale_m = res.getStringArray(R.array.sale_date);
		// The month labels from the resource array get one extra entry appended at the end. onDate
		// maps any index above 17 to the whole year.
		sale_month = new String[sale_m.length + 1];
		System.arraycopy(sale_m, 0, sale_month, 0, sale_m.length);
		sale_month[sale_month.length - 1] = "全年";

		mTitleSift = res.getStringArray(R.array.sale_funnel);
		mTitleSearch = res.getStringArray(R.array.sale_funnel_search);
	}

	protected void onRegisterReceiver() {
		mReceiver = new SaleFunnelReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.talbenor.data.JsonClient.Action");
		mSaleBusiness.registerReceiver(mReceiver, filter);
	}

	protected void onUnRegisterReceiver() {
		mSaleBusiness.unregisterReceiver(mReceiver);
		mExecutorService.shutdown();
	}
	
	public boolean isCrmManage() {
		return ta.getUserInfo().getCrmManageListSize() > 0;
	}

	protected String[] getTitleFilter() {
		return mTitleSift;
	}

	protected String[] getTitleFilterSearch() {
		return mTitleSearch;
	}

	protected int getYearIdx() {
		return yearIdx;
	}

	protected int getMonthIdx() {
		return monthIdx;
	}

	protected int getScreenType() {
		return ScreenType;
	}

	protected String[] getSale_month() {
		return sale_month;
	}

	protected String[] getSale_year() {
		return sale_year;
	}

	public boolean judgeIsManager(){
		return ta.getUserInfo().getCrmManageListSize() > 0;
	}
	
	protected void initData(){
		Calendar calendar = Calendar.getInstance();
		// The application's time is in seconds, so it is scaled to milliseconds for Calendar.
		long time = ta.getCurrSystermTime() * 1000l;
		calendar.setTimeInMillis(time);

		int year = calendar.get(Calendar.YEAR);
		monthIdx = calendar.get(Calendar.MONTH);

		// For example, the year 2000 gives index 30. A year outside 1970 through 2048 would fall
		// outside sale_year.
		yearIdx = year - 1970;
		mSaleBusiness.onShowYear(sale_year[yearIdx]);
		mSaleBusiness.onShowMonth(sale_month[monthIdx]);

		// set() does not clear milliseconds, so the division by 1000 discards them. The end is one
		// second before the first of the next month, and Calendar's lenient rollover turns month
		// 12 into January of the next year.
		calendar.set(year, monthIdx, 1, 0,0,0);
		long start_time = calendar.getTimeInMillis() / 1000;
		
		calendar.set(year, monthIdx + 1, 1, 0,0,0);
		long end_time = calendar.getTimeInMillis() / 1000 - 1;

		// The launching intent sets the first scope: modify_type is the scope code (default 0),
		// with an optional department and staff id.
		ScreenType = mSaleBusiness.getIntent().getIntExtra("modify_type", 0);
		did = mSaleBusiness.getIntent().getIntExtra("Did", 0);
		mUnderDidList.clear();
		ta.getDepartData().getUnderDidList(mUnderDidList, did);
		user_id = mSaleBusiness.getIntent().getIntExtra("Staff_Id", 0);

		// The receiver is registered before the request is sent, so the reply can be caught.
		onSetTitle();
		onRegisterReceiver();
		getSellData(start_time, end_time);
	}

	private void onSetTitle(){
		// A scope code inside the title array uses that label. For -1 or -2, the staff or
		// department name is cut to 4 characters plus "..." and followed by a fixed suffix. A
		// six-character name keeps its first four.
		if(ScreenType >= 0 && ScreenType < mTitleSift.length){
			mSaleBusiness.onShowTitle(mTitleSift[ScreenType]);
		}else if(ScreenType == ScreenStaffType){
			String name = ta.getDepartData().getStaffMap(user_id).getUserName();
			if (name.length() > 4) {
				name = name.substring(0, 4) + "...";
			}
			mSaleBusiness.onShowTitle(name + "的销售漏斗");
		}else if(ScreenType == ScreenDidType){
			String name = ta.getDepartData().getDepartMap(did).getDepartName();
			if (name.length() > 4) {
				name = name.substring(0, 4) + "...";
			}
			mSaleBusiness.onShowTitle(name + "的销售漏斗");
		}
	}
	
	/**
	 * Clearing isSale stops the older data from being added up until the new reply is parsed. The
	 * progress dialog closes only when onRunnable posts the totals.
	 */
	protected void getSellData(long start_time, long end_time){
		mFunnelData.setStart_time(start_time);
		mFunnelData.setEnd_time(end_time);
		mFunnelData.setSale(false);
		mSaleBusiness.onShowProgressDialog();
		byte[] data = mJsonManager.getJsonGetSaleBusinessInfo(mFunnelData.getStart_time(), mFunnelData.getEnd_time());
		ta.getTcpManager().onAddSendData(true, data);
	}

	public void onDateYear(int yearIdx){
		// A new request goes out only when the year index changes. The month setter below follows
		// the same rule.
		if(this.yearIdx != yearIdx){
			this.yearIdx = yearIdx;
			onDate(yearIdx, monthIdx);
		}
	}

	public void onDateMonth(int monthIdx){
		if(this.monthIdx != monthIdx){
			this.monthIdx = monthIdx;
			onDate(yearIdx, monthIdx);
		}
	}

	// monthIdx 0-11: single month, 12-15: quarters, 16-17: half years, otherwise the whole year
	private void onDate(int yearIdx, int monthIdx){
		// For example, monthIdx 13 gives 1 April 00:00:00 to 30 June 23:59:59 of that year. The
		// fourth-quarter, second-half and whole-year cases end one second before 1 January of year
		// + 1.
		int year = yearIdx + 1970;
		long start_time;
		long end_time;

		Calendar calendar = Calendar.getInstance();
		if(monthIdx < 12){
			calendar.set(year, monthIdx, 1, 0,0,0);
			start_time = calendar.getTimeInMillis() / 1000;

			calendar.set(year, monthIdx + 1, 1, 0,0,0);
			end_time = calendar.getTimeInMillis() / 1000 - 1;
		}else if(monthIdx == 12){
			calendar.set(year, 0, 1, 0,0,0);
			start_time = calendar.getTimeInMillis() / 1000;

			calendar.set(year, 3, 1, 0,0,0);
			end_time = calendar.getTimeInMillis() / 1000 - 1;
		}else if(monthIdx == 13){
			calendar.set(year, 3, 1, 0,0,0);
			start_time = calendar.getTimeInMillis() / 1000;

			calendar.set(year, 6, 1, 0,0,0);
			end_time = calendar.getTimeInMillis() / 1000 - 1;
		}else if(monthIdx == 14){
			calendar.set(year, 6, 1, 0,0,0);
			start_time = calendar.getTimeInMillis() / 1000;

			calendar.set(year, 9, 1, 0,0,0);
			end_time = calendar.getTimeInMillis() / 1000 - 1;
		}else if(monthIdx == 15){
			calendar.set(year, 9, 1, 0,0,0);
			start_time = calendar.getTimeInMillis() / 1000;

			calendar.set(year + 1, 0, 1, 0,0,0);
			end_time = calendar.getTimeInMillis() / 1000 - 1;
		}else if(monthIdx == 16){
			calendar.set(year, 0, 1, 0,0,0);
			start_time = calendar.getTimeInMillis() / 1000;

			calendar.set(year, 6, 1, 0,0,0);
			end_time = calendar.getTimeInMillis() / 1000 - 1;
		}else if(monthIdx == 17){
			calendar.set(year, 6, 1, 0,0,0);
			start_time = calendar.getTimeInMillis() / 1000;

			calendar.set(year + 1, 0, 1, 0,0,0);
			end_time = calendar.getTimeInMillis() / 1000 - 1;
		}else {
			calendar.set(year, 0, 1, 0,0,0);
			start_time = calendar.getTimeInMillis() / 1000;

			calendar.set(year + 1, 0, 1, 0,0,0);
			end_time = calendar.getTimeInMillis() / 1000 - 1;
		}

		// The header labels update before the request, so a slow reply still shows the new period.
		mSaleBusiness.onShowYear(sale_year[yearIdx]);
		mSaleBusiness.onShowMonth(sale_month[monthIdx]);

		getSellData(start_time, end_time);
	}
	
	protected void onSiftTitle(int index){
		// Changing scope adds up the data already loaded again, with no new request. Resetting
		// user_id clears any staff pick.
		if(index >= 0 && index < mTitleSift.length){
			user_id = 0;
			mSaleBusiness.onShowTitle(mTitleSift[index]);
			ScreenType = index;
			mExecutorService.submit(new Runnable() {
				@Override
				public void run() {
					// This reads the ScreenType field when the task runs, not the value it had
					// when submitted.
					onSetData(ScreenType);
				}
			});
		}
	}
	
	protected void onSiftTitleSearch(int index){
		// Index 1 opens the staff search and index 0 the department picker. Both use request code
		// 1, and the result comes back through onActivityResult. The department picker starts from
		// the current did, or from the user's own department when did is not positive.
		if(index == 1){
			Intent intent = new Intent(mSaleBusiness, SearchManageActivity.class);
			intent.putExtra("Staff_Id", user_id);
			mSaleBusiness.startActivityForResult(intent, 1);
		}else if(index == 0){
			Intent intent = new Intent(mSaleBusiness, SelectedDepartActivity.class);
			intent.putExtra(SelectedDepartActivity.DEPART_STRING, did > 0 ? did : ta.getUserInfo().getDepartment_id());
			mSaleBusiness.startActivityForResult(intent, 1);
		}
	}

	protected void onRevGetSaleBusinessInfo(final String json){
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				// Parsing and adding up run in the same task, so the totals always come from the
				// reply that was just parsed.
				mJsonManager.onRevGetSaleBusinessInfo(json, mFunnelData);
				onSetData(ScreenType);
			}
		});
	}

	/**
	 * Does nothing unless a reply has been parsed. Scope 0 adds up every user. Scope 1 adds only
	 * the signed-in user. -1 adds the chosen staff member. -2 adds items whose department is in
	 * mUnderDidList. Any other title index adds up nothing and shows zeros. For example, with
	 * users of first step 100 and 200, scope 0 gives 300.
	 */
	private void onSetData(int ScreenType){
		if(mFunnelData.isSale()){
			double first_step = 0d;
			double second_step = 0d;
			double third_step = 0d;
			double fourth_step = 0d;
			double complete = 0d;
			
			int user_id;
			for(int i = 0; i < mFunnelData.getUserListSize(); i++){
				user_id = mFunnelData.getUserListItem(i);
				SaleFunnelItem item = mFunnelData.getSaleMap(user_id);
				if(ScreenType == 0){
					first_step += item.getFirst_step();	
					second_step += item.getSecond_step();	
					third_step += item.getThird_step();	
					fourth_step += item.getFourth_step();	
					complete += item.getComplete();
				}else if(ScreenType == 1){
					if(item.getUser_id() == ta.getUserInfo().getUserId()){
						first_step += item.getFirst_step();	
						second_step += item.getSecond_step();	
						third_step += item.getThird_step();	
						fourth_step += item.getFourth_step();	
						complete += item.getComplete();
						// Stopping at the first match is enough because addUserList keeps the ids
						// unique.
						break;
					}
				}else if(ScreenType == ScreenStaffType){
					if(item.getUser_id() == this.user_id){
						first_step += item.getFirst_step();	
						second_step += item.getSecond_step();	
						third_step += item.getThird_step();	
						fourth_step += item.getFourth_step();	
						complete += item.getComplete();
						break;
					}
				}else if(ScreenType == ScreenDidType){
					if(mUnderDidList.contains(item.getDid())){
						first_step += item.getFirst_step();	
						second_step += item.getSecond_step();	
						third_step += item.getThird_step();	
						fourth_step += item.getFourth_step();	
						complete += item.getComplete();
					}
				}
			}
			// The totals go back through the Handler, because views may only be changed on the
			// main thread.
			onRunnable(first_step, second_step, third_step, fourth_step, complete);
		}
	}

	private void onRunnable(final double first_step, final double second_step,final double third_step,final double fourth_step,final double complete){
		handler.post(new Runnable() {
			@Override
			public void run() {
				mSaleBusiness.onCancelProgressDialog();
				mSaleBusiness.onShowMoney(first_step, second_step, third_step, fourth_step, complete);
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10106 carries a department pick and 10082 a staff pick. A missing or non-positive id
		// leaves the scope as it is. Note that did or user_id has already been overwritten by
		// then.
		if (resultCode == 10106 && data != null) {
			did = data.getIntExtra("Did", 0);
			if (did > 0) {
				user_id = 0;
				ScreenType = ScreenDidType;
				// The new department list is built here and swapped in inside the worker task, so
				// the change happens on the same thread that reads the list in onSetData.
				final ArrayList<Integer> underDidList = new ArrayList<Integer>();
				ta.getDepartData().getUnderDidList(underDidList, did);
				onSetTitle();
				mExecutorService.submit(new Runnable() {
					@Override
					public void run() {
						mUnderDidList = underDidList;
						onSetData(ScreenType);
					}
				});
			}
		} else if (resultCode == 10082 && data != null) {
			user_id = data.getIntExtra("Staff_Id", 0);
			if (user_id > 0) {
				ScreenType = ScreenStaffType;
				onSetTitle();
				mExecutorService.submit(new Runnable() {
					@Override
					public void run() {
						onSetData(ScreenType);
					}
				});
			}
		}
	}
}
