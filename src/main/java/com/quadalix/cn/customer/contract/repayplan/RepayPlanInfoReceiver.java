/*
 * Passes JSON client broadcasts to RepayPlanInfoLogic. Only type 282 is handled: its JSON string
 * goes to onRevGetRepayPlanTimesInfoList, and other types, or a missing type read as 0, are
 * ignored.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RepayPlanInfoReceiver extends BroadcastReceiver{

	private RepayPlanInfoLogic mLogic;
	
	public RepayPlanInfoReceiver(RepayPlanInfoLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if("org.talbenor.data.JsonClient.Action".equals(intent.getAction())){
			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
			case 282:
				mLogic.onRevGetRepayPlanTimesInfoList(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;

			default:
				break;
			}
		}
	}

}
