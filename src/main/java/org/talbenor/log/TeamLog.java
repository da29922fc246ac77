package org.talbenor.log;

import android.util.Log;

/**
 * Log output of the app: JsonLogic logs every reply through it.
 */
public class TeamLog {

	public static void showErrorLog(String tag, String msg) {
		Log.e(tag, msg == null ? "null" : msg);
	}
}
