/*
 * A lazily made singleton holds the app context and the last toast shown. Each showToast cancels
 * that toast, then makes and shows a new short one.
 */
package org.talbenor.log;

import android.content.Context;
import android.widget.Toast;

/**
 * One short toast for the whole app: a new text replaces the one still showing.
 */
public class TeamToast {

	private static TeamToast mTeamToast;
	private Context mContext;
	private Toast mToast;

	private TeamToast(Context context) {
		// Keeps the application context so the singleton holds no activity, and falls back to the
		// given context when that is null.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized TeamToast getToast(Context context) {
		if (mTeamToast == null) {
			mTeamToast = new TeamToast(context);
		}
		return mTeamToast;
	}

	public void showToast(int resId) {
		showToast(mContext.getString(resId));
	}

	public void showToast(String text) {
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
