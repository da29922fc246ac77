/*
 * Forwards organization reload broadcasts: for the "org.talbenor.data.JsonClient.Action" action
 * with type 102 or 260 it passes the json extra to onRevTeamOrganization, and other types,
 * including a missing one (read as 0), are ignored.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserReceiver extends BroadcastReceiver {
	
	private UserLogic mLogic;
	
	public UserReceiver(UserLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.talbenor.data.JsonClient.Action".equals(action)) {
			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
			case 102:
			case 260:
				mLogic.onRevTeamOrganization(intent
						.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			}
		}
	}

}
