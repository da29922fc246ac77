/*
 * Receives JsonClient broadcasts and hands them to ProgressNewlyInfoReplyLogic by message type.
 * Types 209 and 210 reload the entry from the database, -212 carries the answer to a reply sent
 * from this screen, and -213 carries a reply pushed from elsewhere, each with its JSON payload.
 */
package com.quadalix.cn.customer.contract;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProgressNewlyInfoReplyReceiver extends BroadcastReceiver {
	
	private ProgressNewlyInfoReplyLogic mLogic;
	
	public ProgressNewlyInfoReplyReceiver(ProgressNewlyInfoReplyLogic mLogic) {
		this.mLogic = mLogic;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();	
		
		if("org.talbenor.data.JsonClient.Action".equals(action)){		
			// A missing type extra yields 0, which falls to the default branch and is ignored.
			int key = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);	
			
			switch (key) {
			
			case 209:
			case 210:
				mLogic.onRevGetProgressInfoByIDList();
				break;	
				
			case -212:
				mLogic.onRevReplyProgress(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
				
			case -213:
				mLogic.onRevOnlineReceiveReplyProgress(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;		
				
			default:
				break;
			}
		}
	}

}
