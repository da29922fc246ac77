/*
 * Registered by LocSignLogic for the JsonClient action. It reads the reply type extra, which
 * counts as 0 when missing, and passes 241, 242 and 350 to the logic while ignoring every other
 * type.
 */
package com.quadalix.cn.locationsign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays the location-sign replies (241 days with signs, 242 and 350 records) to the logic while
 * registered.
 */
class LocSignReceiver extends BroadcastReceiver {

	private LocSignLogic mLogic;

	protected LocSignReceiver(LocSignLogic logic) {
		this.mLogic = logic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("org.talbenor.data.JsonClient.Action".equals(intent.getAction())) {

			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
				case 241:
					mLogic.onRevTrackTimeList();
					break;
				case 242:
				// Both of these replies store records of a span, so they share the reread.
				case 350:
					mLogic.onRevLocSignLog();
					break;
				default:
					break;
			}
		}
	}
}
