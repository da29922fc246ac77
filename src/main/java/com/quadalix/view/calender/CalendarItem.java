package com.quadalix.view.calender;

/**
 * One cell of a month grid.
 */
public class CalendarItem {

	private int specialDay;
	private boolean nowDate;
	private int time;

	public CalendarItem(int specialDay, boolean nowDate, int time) {
		this.specialDay = specialDay;
		this.nowDate = nowDate;
		this.time = time;
	}

	/** Day of month shown in the cell. */
	public int getSpecialDay() {
		return specialDay;
	}

	/** True when the cell belongs to the shown month (others are days of the months around it). */
	public boolean isNowDate() {
		return nowDate;
	}

	/** Start of the day in seconds. */
	public int getTime() {
		return time;
	}
}
