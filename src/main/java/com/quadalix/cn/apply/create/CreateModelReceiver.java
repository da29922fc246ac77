/*
 * Handles the JsonClient broadcast by its integer type extra. Two types reload the candidate
 * approvers and then notify the logic, and type 157 passes the json extra to onSubmitRet. The
 * receiver also answers approver checks from the candidate list it owns.
 */
package com.quadalix.cn.apply.create;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalix.cn.apply.ApplyCreateJudgePerson;

class CreateModelReceiver extends BroadcastReceiver{
	
	private CreateModelLogic logic;
	private ApplyCreateJudgePerson judgePerson;
	
	public CreateModelReceiver(Context context, CreateModelLogic logic){
		this.logic = logic;
		judgePerson = new ApplyCreateJudgePerson(context);
	}
	
	public int judgeOnePerson(int userId){
		return  judgePerson.judgeOnePerson(userId);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if("org.talbenor.data.JsonClient.Action".equals(intent.getAction())){
			// A missing type extra reads as 0 and falls through to the default branch.
			int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
			switch (type) {
			case 102:
			case 260:
				// The reload runs before the callback, so onGetTeamEmployeeList already sees
				// refreshed candidates through judgeOnePerson.
				judgePerson.loadTempOptionList();
				logic.onGetTeamEmployeeList();
				break;
			case 157:
				logic.onSubmitRet(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
				break;
			default:
				break;
			}
		}
	}

}
