/*
 * Routes the client's JSON broadcasts to ContactsSelectLogic by type. Type 199 reloads the
 * customer's contacters, and type 205 passes the JSON body to the business-contacter update
 * handler. Any other type or action is ignored.
 */
package com.quadalix.cn.customer.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ContactsSelectReceiver extends BroadcastReceiver{

	private ContactsSelectLogic mLogic;
	
	public ContactsSelectReceiver(ContactsSelectLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.talbenor.data.JsonClient.Action".equals(action)) {
			// A missing type defaults to 0, which matches no case.
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");
			switch (type) {
			case 199:
				mLogic.onRevGetCustomerContacterList();
				break;
			case 205:
				mLogic.onRevUpdateBusinessContacter(json);
				break;
			}
		}
	}
	
}
