/*
 * Forwards JSON broadcast replies to a BusniessSaleMyTargetLogic. It reacts only to the JsonClient
 * action, reads the integer type extra, and passes the json string extra to the logic method for
 * type 219 or 218.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BusniessSaleMyTargetReceiver extends BroadcastReceiver{

	private BusniessSaleMyTargetLogic mLogic;
	
	public BusniessSaleMyTargetReceiver(BusniessSaleMyTargetLogic logic) {
		this.mLogic = logic;
	}
	
	/**
	 * 接收Action
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if("org.talbenor.data.JsonClient.Action".equals(intent.getAction())){
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			// The type defaults to 0 when the extra is missing, and like any other unknown type it
			// falls to default and is ignored.
			switch (type) {
			case 219:
				String data=intent.getStringExtra("org.talbenor.data.JsonClient.json"); 
				mLogic.onRevGetSellObjectiveList(data);
				break;
			case 218:
				mLogic.onRevSetSellObjective(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
	
			default:
				break;
			}
		}
	}

}
