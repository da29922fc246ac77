package com.quadalix.cn.locationsign;

import android.content.IntentFilter;

import java.util.Calendar;
import java.util.HashSet;

import org.talbenor.data.TeamApplication;
import org.talbenor.logic.DateLogic;

/**
 * Backs LocSignActivity: whose signs are shown (UserId, the logged-in user unless picked), the
 * shown date and view (dateType 0 day, 1 month, 2 year), the records of that span and their counts
 * (LocSignData) and the calendar of days with signs. Cached rows are shown first, then the server
 * is asked and the rows it sends are shown when its reply is stored.
 */
class LocSignLogic {

	private LocSignActivity mActivity;
	private TeamApplication mApplication;
	private LocationSignJsonManager mJsonManager;
	private LocSignReceiver mReceiver;
	private LocSignData mSignData;
	private SignCalendarAdapter mCalendarAdapter;

	/** The spans of days already asked with 241 for a user, so a reply does not ask again. */
	private HashSet<String> mTimeListAsked = new HashSet<String>();
	private boolean mInTimeListReply;

	private int UserId;
	private int showYear;
	private int showMonth;
	private int showDay;
	private int dateType;

	protected LocSignLogic(LocSignActivity mLocSign) {
		this.mActivity = mLocSign;
		mApplication = (TeamApplication) mLocSign.getApplication();
		mJsonManager = new LocationSignJsonManager(mApplication);
		mSignData = new LocSignData();
		UserId = mLocSign.getIntent().getIntExtra(LocSignUserActivity.USERID_STRING, mApplication.getUserInfo().getUserId());
		Calendar calendar = Calendar.getInstance();
		showYear = calendar.get(Calendar.YEAR);
		showMonth = calendar.get(Calendar.MONTH) + 1;
		showDay = calendar.get(Calendar.DAY_OF_MONTH);
		mCalendarAdapter = new SignCalendarAdapter(mLocSign, this);
	}

	protected void onRegisterReceiver() {
		mReceiver = new LocSignReceiver(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("org.talbenor.data.JsonClient.Action");
		mActivity.registerReceiver(mReceiver, mFilter);
	}

	protected void onUnRegisterReceiver() {
		mActivity.unregisterReceiver(mReceiver);
	}

	protected LocSignData getSignData() {
		return mSignData;
	}

	protected SignCalendarAdapter getCalendarAdapter() {
		return mCalendarAdapter;
	}

	protected int getUserId() {
		return UserId;
	}

	protected int getShowYear() {
		return showYear;
	}

	/** 1 to 12 */
	protected int getShowMonth() {
		return showMonth;
	}

	protected int getShowDay() {
		return showDay;
	}

	protected int getDateType() {
		return dateType;
	}

	/** Shows another user's signs from the same date. */
	protected void onSetUserId(int userId) {
		UserId = userId;
		mTimeListAsked.clear();
		onLoadData();
	}

	protected void onSetDateType(int type) {
		dateType = type;
		onLoadData();
	}

	/** Shows the day, month or year (type 0, 1, 2) of the date; month is 1 to 12. */
	protected void onSetDate(int type, int year, int month, int day) {
		dateType = type;
		showYear = year;
		showMonth = month;
		showDay = day;
		onLoadData();
	}

	/** Moves the shown date one day, month or year (by the view) forward (1) or back (-1). */
	protected void onMoveDate(int step) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(showYear, showMonth - 1, dateType == 0 ? showDay : 1);
		calendar.add(dateType == 0 ? Calendar.DAY_OF_MONTH : dateType == 1 ? Calendar.MONTH : Calendar.YEAR, step);
		int days = new DateLogic(mActivity).getDaysOfMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		// In the month and year views the day stays, within the new month.
		onSetDate(dateType, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				dateType == 0 ? calendar.get(Calendar.DAY_OF_MONTH) : Math.min(showDay, days));
	}

	/** Start (s) of the shown day, month or year, and of the one after it. */
	private long[] getSpan() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(showYear, dateType == 2 ? 0 : showMonth - 1, dateType == 0 ? showDay : 1);
		long start = calendar.getTimeInMillis() / 1000;
		calendar.add(dateType == 0 ? Calendar.DAY_OF_MONTH : dateType == 1 ? Calendar.MONTH : Calendar.YEAR, 1);
		return new long[] { start, calendar.getTimeInMillis() / 1000 };
	}

	/** Shows the cached records of the shown span, then asks the server for them. */
	protected void onLoadData() {
		long[] span = getSpan();
		onQueryData(span);
		mActivity.onShowData();
		byte[] data = dateType == 0 ? mJsonManager.getJsonGetUserLocSignLog(UserId, span[0], span[1])
				: mJsonManager.getJsonGetUserLocalSignLogList(UserId, span[0], span[1]);
		mApplication.getTcpManager().onAddSendData(true, data);
	}

	/** Reads the span's records and counts them per day (month view) or per month (year view). */
	private void onQueryData(long[] span) {
		mSignData.clearLocSign();
		mApplication.getSQLiteHelper().queryLocSignLog(mApplication, mApplication.getUserInfo().getTeamId(),
				mApplication.getUserInfo().getUserId(), UserId, span[0], span[1], mSignData);
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < mSignData.getLocSignListSize(); i++) {
			calendar.setTimeInMillis(mSignData.getLocSignMap(mSignData.getLocSignListItem(i)).getSignTime() * 1000L);
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					dateType == 2 ? 1 : calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			mSignData.addSizeMap(calendar.getTimeInMillis() / 1000);
		}
	}

	/** Asks for the days with signs from the day of start to the day of end; a reply asks once a span. */
	protected void onGetTrackTimeListJson(long start, long end) {
		if (mTimeListAsked.add(UserId + ":" + start + ":" + end) || !mInTimeListReply) {
			mApplication.getTcpManager().onAddSendData(true, mJsonManager.getJsonGetLocationUserTimeList(UserId, start, end));
		}
	}

	/** 241 stored: the calendar reads its month again. */
	protected void onRevTrackTimeList() {
		mInTimeListReply = true;
		mCalendarAdapter.onUpdateSignedLog();
		mInTimeListReply = false;
	}

	/** 242 or 350 stored: the shown span is read again. */
	protected void onRevLocSignLog() {
		onQueryData(getSpan());
		mActivity.onNotifyDataSetChanged();
	}
}
