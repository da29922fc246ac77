/*
 * Forwards JSON client broadcasts to the reply logic by their integer type extra. Types 209 and
 * 210 reload progress data, 212 carries a send result and hides the input box, and 213 carries a
 * reply update without hiding it. A missing type reads as 0, and 0 or any other unlisted type is
 * ignored.
 */
package com.quadalix.cn.customer.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomerProgressNewlyInfoReplyReceiver extends BroadcastReceiver {
	
	private CustomerProgressNewlyInfoReplyLogic replyLogic;
	
	public CustomerProgressNewlyInfoReplyReceiver(
			CustomerProgressNewlyInfoReplyLogic replyLogic) {
		this.replyLogic = replyLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if("org.talbenor.data.JsonClient.Action".equals(intent.getAction())){
			// message type codes sent by the json client
			switch(intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)){
			case 209:
			case 210:
				replyLogic.onRevGetDataProgressByID();
				break;
			case 212:
				replyLogic.onRevGetReplyProgressRet(intent.getIntArrayExtra("org.talbenor.data.JsonClient.Result"), true);
				break;
			case 213:
				replyLogic.onRevGetReplyProgress(intent.getIntArrayExtra("org.talbenor.data.JsonClient.array"), false);
				break;
			}
		}
	}

}
