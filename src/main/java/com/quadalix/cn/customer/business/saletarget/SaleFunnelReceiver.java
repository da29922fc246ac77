/*
 * Listens for JSON client broadcasts and hands the JSON of one reply type to the sale funnel logic
 * supplied at construction; other actions and types are dropped.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SaleFunnelReceiver extends BroadcastReceiver {

	private SaleFunnelLogic mLogic;

	public SaleFunnelReceiver(SaleFunnelLogic saleTargetLogic){

		this.mLogic = saleTargetLogic;

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if("org.talbenor.data.JsonClient.Action".equals(intent.getAction())){

			// A missing type extra defaults to 0, which no case matches.
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);

			switch (type) {
			case 347:
				// sale business info reply
				mLogic.onRevGetSaleBusinessInfo(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			}

		}

	}

}
