/*
 * Base class for a create-form screen's logic. registerReceiver attaches a receiver for one
 * broadcast action, which calls the two abstract callbacks. judgeOnePerson and unregisterReceiver
 * need registerReceiver first, because receiver is null until then.
 */
package com.quadalix.cn.apply.create;

import android.content.Context;
import android.content.IntentFilter;

public abstract class CreateModelLogic {

	private CreateModelReceiver receiver;
	private Context context;

	public CreateModelLogic(Context context){
		this.context = context;
	}
	
	public void registerReceiver(){
		receiver = new CreateModelReceiver(context, this);
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction("org.talbenor.data.JsonClient.Action");  
		context.registerReceiver(receiver, intentFilter);
	}
	
	public void unregisterReceiver(){
		context.unregisterReceiver(receiver);
	}
	
	public int judgeOnePerson(int userId){
		return receiver.judgeOnePerson(userId);
	}
	
	public abstract void onSubmitRet(String json);
	
	public abstract void onGetTeamEmployeeList();
}
