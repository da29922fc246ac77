/*
 * Forwards data-client broadcasts to LocSignUserLogic: when the type extra is 102 or 260, the json
 * extra goes to onRevTeamOrganization, and every other type or action is ignored.
 */
package com.quadalix.cn.locationsign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LocSignUserReceiver extends BroadcastReceiver{

	private LocSignUserLogic mLogic;
	
	protected LocSignUserReceiver(LocSignUserLogic logic){
		this.mLogic = logic;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if ("org.talbenor.data.JsonClient.Action".equals(intent.getAction())) {
			
			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
				case 102:
				case 260:
					mLogic.onRevTeamOrganization(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
					break;
				default:
					break;
			}
		}
	}
}
