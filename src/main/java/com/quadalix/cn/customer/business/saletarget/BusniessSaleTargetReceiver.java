/*
 * Passes sales-count replies, broadcast type 225 on the client's shared action, to
 * BusniessSaleTargetLogic as raw JSON. Any other type is ignored.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BusniessSaleTargetReceiver extends BroadcastReceiver{

	private BusniessSaleTargetLogic mLogic;
	
	public BusniessSaleTargetReceiver(BusniessSaleTargetLogic mLogic){
		this.mLogic = mLogic;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.talbenor.data.JsonClient.Action".equals(intent.getAction())) {
			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
			case 225:
				mLogic.onRevGetSellBusinessCountInfo(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			}
		}
	}

}
