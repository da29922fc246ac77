/*
 * Shows one month as a seven-column GridView. The view owns a CalendarData that holds the shown
 * year, month and selected day. The attached CalendarAdapter reads that data. setShowDate changes
 * it, refreshes the adapter and passes the adapter the month's start in seconds.
 */
package com.quadalix.view.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.Calendar;

/**
 * Seven-column grid of one month. Its CalendarAdapter draws the cells from getCalendarData().
 */
public class CalendarView extends GridView {

	private final CalendarData mCalendarData = new CalendarData();
	private CalendarAdapter mAdapter;
	private int showYear;
	private int showMonth;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setNumColumns(7);
		Calendar calendar = Calendar.getInstance();
		showYear = calendar.get(Calendar.YEAR);
		showMonth = calendar.get(Calendar.MONTH) + 1;
		mCalendarData.setMonth(showYear, showMonth);
		mCalendarData.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setCalendarAdapter(CalendarAdapter adapter) {
		mAdapter = adapter;
		// The adapter gets this view before the grid takes it, so it can already reach
		// getCalendarData when cells are first asked for.
		adapter.setCalendarView(this);
		setAdapter(adapter);
	}

	/** Shows month (1 to 12) of year with day selected, and has the adapter load its marks. */
	public void setShowDate(int year, int month, int day) {
		showYear = year;
		showMonth = month;
		mCalendarData.setMonth(year, month);
		mCalendarData.setSelectedDay(day);
		// Without an adapter only the data changes; the grid shows it once setCalendarAdapter
		// attaches one.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes the time fields, so the timestamp is midnight of the 1st in the
			// default zone. Calendar months run 0 to 11, so month 3 is set as 2, just as init adds
			// 1 to the value it reads.
			calendar.clear();
			calendar.set(year, month - 1, 1);
			mAdapter.onUnprocessedSignedLog(false, calendar.getTimeInMillis() / 1000);
		}
	}

	public CalendarData getCalendarData() {
		return mCalendarData;
	}

	public int getShowYear() {
		return showYear;
	}

	/** 1 to 12 */
	public int getShowMonth() {
		return showMonth;
	}
}
