/*
 * Routes JSON replies carried by the client's shared broadcast action to the customer-selection
 * logic. The integer type extra picks the handler, and the JSON string extra is passed on
 * unchanged.
 */
package com.quadalix.cn.customer.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomerSelectReceiver extends BroadcastReceiver {

	private CustomerSelectLogic mLogic;
	
	public CustomerSelectReceiver(CustomerSelectLogic mLogic){
		this.mLogic = mLogic;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.talbenor.data.JsonClient.Action".equals(intent.getAction())) {
			// A missing type extra reads as 0, and any type other than 192 or 193 is ignored.
			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
			case 192:
				mLogic.onRevGetCustomerIDList(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			case 193:
				mLogic.onRevGetCustomerInfoByIDList(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			}
		}
	}

}
