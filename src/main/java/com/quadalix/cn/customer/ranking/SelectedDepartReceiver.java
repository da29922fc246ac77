/*
 * Forwards broadcasts carrying the action string below to the logic, which then rebuilds the
 * picker. It reads an int type and a JSON string from the intent. Only the two type codes listed
 * trigger the rebuild, and any other type is ignored.
 */
package com.quadalix.cn.customer.ranking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SelectedDepartReceiver extends BroadcastReceiver {

	private SelectedDepartLogic mLogic;
	
	public SelectedDepartReceiver(SelectedDepartLogic mLogic){
		this.mLogic = mLogic;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// The filter registers only this action; the check still guards against any other action
		// that reaches the receiver.
		if("org.talbenor.data.JsonClient.Action".equals(intent.getAction())){
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			String result = intent.getStringExtra("org.talbenor.data.JsonClient.json");
			switch(type){
			case 102:
			case 260:
				mLogic.onRevTeamOrganization(result);
				break;
			
			}
		}
	}

}
