/*
 * Listens for the JSON client broadcast and passes the JSON of reply type 278 to the logic's
 * onRevCreateInvoiceLog, ignoring every other type.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CreateInvoiceReceiver extends BroadcastReceiver{

	private CreateInvoiceLogic mLogic;
	
	public CreateInvoiceReceiver(CreateInvoiceLogic mLogic){
		this.mLogic = mLogic;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if ("org.talbenor.data.JsonClient.Action".equals(intent.getAction())) {
			// A missing type defaults to 0, which falls through to the default branch.
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			
			switch (type) {
			case 278:
				mLogic.onRevCreateInvoiceLog(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
	
			default:
				break;
			}
		}
	}

}
