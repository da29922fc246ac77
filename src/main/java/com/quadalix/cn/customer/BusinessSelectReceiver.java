/*
 * Forwards the client's broadcasts to BusinessSelectLogic: types 207, 221 and 222 trigger a fresh
 * database query, type 268 hands its JSON to the contract-update handler, and every other type is
 * ignored.
 */
package com.quadalix.cn.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BusinessSelectReceiver extends BroadcastReceiver{
	
	private BusinessSelectLogic mLogic;
	
	public BusinessSelectReceiver(BusinessSelectLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.talbenor.data.JsonClient.Action".equals(intent.getAction())) {
			
			// A missing type extra reads as 0 and falls through the switch.
			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
			case 207:
			case 221:
			case 222:
				mLogic.onRevGetBusinessList();
				break;
			case 268:
				mLogic.onRevUpdateContractInfo(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
				
			}
		}
	}
}
