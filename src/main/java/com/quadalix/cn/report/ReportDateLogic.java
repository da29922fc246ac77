package com.quadalix.cn.report;

import android.content.Context;

import com.quadalix.R;

import java.util.Calendar;

import org.talbenor.logic.DateLogic;

/**
 * Times of records and replies as the lists show them, relative to now (both in seconds): just
 * now, minutes ago, today / yesterday with the hour, a date this year, or a full date.
 */
public class ReportDateLogic {

	public static String getDailyTimeStr(Context context, DateLogic dateLogic, long timeSec, long nowSec) {
		long diff = nowSec - timeSec;
		long millis = timeSec * 1000L;
		if (diff >= 0 && diff < 60) {
			return context.getString(R.string.time_just_now);
		}
		if (diff >= 0 && diff < 3600) {
			return context.getString(R.string.time_minutes_ago, (int) (diff / 60));
		}
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(nowSec * 1000L);
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		int dayDiff = dayIndex(now) - dayIndex(time);
		if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR) || dayDiff == 1) {
			if (dayDiff == 0) {
				return context.getString(R.string.time_today, dateLogic.getHour_Minute(millis));
			}
			if (dayDiff == 1) {
				return context.getString(R.string.time_yesterday, dateLogic.getHour_Minute(millis));
			}
			return dateLogic.getDate(millis, "M月d日 HH:mm");
		}
		return dateLogic.getDate(millis, "yyyy年M月d日");
	}

	/** A reply still being sent says so; others show their time. */
	public static String getReplyTimeStr(Context context, DateLogic dateLogic, ReportReplyItem item, long nowSec) {
		if (item.getReplyStatus() == 1) {
			return context.getString(R.string.reply_sending);
		}
		return getDailyTimeStr(context, dateLogic, item.getReplyTime(), nowSec);
	}

	/** local days since 1970 */
	private static int dayIndex(Calendar calendar) {
		long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		return (int) Math.floor(local / 86400000.0);
	}
}
