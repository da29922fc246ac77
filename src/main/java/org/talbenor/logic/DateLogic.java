package org.talbenor.logic;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the screens. Times come in milliseconds (callers multiply the server's seconds).
 */
public class DateLogic {

	public DateLogic(Context context) {
	}

	public String getDate(long millis, String pattern) {
		return getDate(new Date(millis), pattern);
	}

	public String getDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** month runs from 1 to 12 */
	public int getDaysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getHour_Minute(long millis) {
		return getDate(millis, "HH:mm");
	}
}
