/*
 * Forwards JsonClient broadcasts to LeaderUserLogic by command type: 102 and 260 trigger an
 * organization reload, and 195 carries the reply to a customer update. Other types are ignored,
 * including a missing type, which defaults to 0.
 */
package com.quadalix.cn.customer.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LeaderUserReceiver extends BroadcastReceiver {

	private LeaderUserLogic mLogic;
	
	public LeaderUserReceiver(LeaderUserLogic mLogic){
		this.mLogic = mLogic;
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if("org.talbenor.data.JsonClient.Action".equals(intent.getAction())){
			int cmd = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			switch (cmd) {
			case 102:
			case 260:
                mLogic.onRevTeamOrganization(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
                break;
                case 195:
                    mLogic.onRevUpdateCustomerInfo(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
                break;
			}
		}
	}
}
