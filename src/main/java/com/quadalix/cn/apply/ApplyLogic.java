package com.quadalix.cn.apply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers of the application screens.
 */
public class ApplyLogic {

	/** The time of an application field (start, end) as the screens show it. */
	public static String getApplyDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}
