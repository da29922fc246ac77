package com.quadalix.cn.apply;

import android.app.Activity;
import android.content.Intent;

import com.quadalix.cn.apply.selectuser.CopySelectUserActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.talbenor.logic.DateLogic;

/**
 * Shared helpers of the application screens.
 */
public class ApplyLogic {

	/** The time of an application field (start, end) as the screens show it. */
	public static String getApplyDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/** A reply's time (seconds): the hour today, month and day this year, else the full date. */
	public static String getReplyTime(DateLogic dateLogic, int replyTime, int now) {
		long millis = replyTime * 1000L;
		String day = dateLogic.getDate(millis, "yyyyMMdd");
		String today = dateLogic.getDate(now * 1000L, "yyyyMMdd");
		if (day.equals(today)) {
			return dateLogic.getHour_Minute(millis);
		}
		if (day.substring(0, 4).equals(today.substring(0, 4))) {
			return dateLogic.getDate(millis, "M月d日 HH:mm");
		}
		return dateLogic.getDate(millis, "yyyy年M月d日 HH:mm");
	}

	/** Opens the copy-to picker for the application of the row; it answers 1001 once the copy is sent. */
	public static void gotoCC(Activity activity, long rowId) {
		Intent intent = new Intent(activity, CopySelectUserActivity.class);
		intent.putExtra("rowId", rowId);
		activity.startActivityForResult(intent, 100);
	}
}
