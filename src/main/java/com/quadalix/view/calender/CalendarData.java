package com.quadalix.view.calender;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The 6 x 7 cells of a month, weeks starting on Sunday, with the days of the months before and
 * after filling the first and last rows, and the index of the selected day.
 */
public class CalendarData {

	private final ArrayList<CalendarItem> calendars = new ArrayList<CalendarItem>();
	private int firstIndex;
	private int calendarIndex;

	/** month runs from 1 to 12 */
	public void setMonth(int year, int month) {
		calendars.clear();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		firstIndex = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		calendar.add(Calendar.DAY_OF_MONTH, -firstIndex);
		for (int i = 0; i < 42; i++) {
			boolean inMonth = calendar.get(Calendar.MONTH) == month - 1;
			calendars.add(new CalendarItem(calendar.get(Calendar.DAY_OF_MONTH), inMonth, (int) (calendar.getTimeInMillis() / 1000)));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		calendarIndex = firstIndex;
	}

	/** day of the shown month */
	public void setSelectedDay(int day) {
		calendarIndex = firstIndex + day - 1;
	}

	public int getCalendarsSize() {
		return calendars.size();
	}

	public CalendarItem getCalendarsItem(int position) {
		return calendars.get(position);
	}

	public int getCalendarIndex() {
		return calendarIndex;
	}
}
