package com.quadalix.view.calender;

import android.content.Context;
import android.widget.BaseAdapter;

import org.talbenor.logic.PictureLogic;

/**
 * Adapter of a CalendarView's month grid. The view hands itself over (setCalendarView) and tells
 * which month it shows (onUnprocessedSignedLog with the month's first day in seconds).
 */
public abstract class CalendarAdapter extends BaseAdapter {

	/** Height of a cell: seven columns share the screen width less 12 dp. */
	protected int height;

	public CalendarAdapter() {
	}

	public CalendarAdapter(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels - new PictureLogic().dip2px(context, 12);
		height = width / 7;
	}

	public abstract void setCalendarView(CalendarView calendarView);

	/**
	 * The shown month changed; time is its first day in seconds. processed is false while the
	 * month's marks are still to be loaded.
	 */
	public abstract void onUnprocessedSignedLog(boolean processed, long time);
}
