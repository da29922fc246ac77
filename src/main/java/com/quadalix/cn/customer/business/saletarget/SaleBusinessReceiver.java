/*
 * Forwards JsonClient broadcasts to SaleBusinessLogic by message type: 221 and 222 trigger a
 * reload of the local business list, 213 only redraws it, and other types are ignored.
 */
package com.quadalix.cn.customer.business.saletarget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SaleBusinessReceiver extends BroadcastReceiver{

	private SaleBusinessLogic mLogic;
	
	public SaleBusinessReceiver(SaleBusinessLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("org.talbenor.data.JsonClient.Action".equals(action)) {
			// A missing type extra reads as 0 and falls to the default branch.
			switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {

			case 221:// 业务ID列表
				mLogic.onRevGetBusinessIDList(intent
						.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			case 222:// 根据ID列表获取业务信息
				mLogic.onRevGetBusinessInfoByIDList(intent
						.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			case 213:
				mLogic.onRevGetOnlineReplyProgress();
				break;
			default:
				break;
			}
		}
	}

}
