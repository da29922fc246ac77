/*
 * Routes JSON client broadcasts to RepayEditLogic by the integer type extra: 276 goes to the
 * update handler, 277 to the delete handler, and any other type is ignored. The JSON payload
 * string is passed on unparsed.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RepayEditReceiver extends BroadcastReceiver{
	
	private RepayEditLogic mLogic;
	
	public RepayEditReceiver(RepayEditLogic mLogic){
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction(); 
		
		if ("org.talbenor.data.JsonClient.Action".equals(action)) { 
			
			// A missing type extra defaults to 0, which falls into the ignored default case.
			int station_id = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			
			switch (station_id) {
			case 276:
				mLogic.onRevUpdateRepayLog(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			case 277:
				mLogic.onRevDeleteRepayLog(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			default:
				break;
			}
		}
	}

}
