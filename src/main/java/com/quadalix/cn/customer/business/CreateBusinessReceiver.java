/*
 * Passes JsonClient broadcasts to CreateBusinessLogic. Only type 202, the create-business reply,
 * is forwarded with its JSON to onRevCreateCustomerBusiness; other types and actions are ignored.
 */
package com.quadalix.cn.customer.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CreateBusinessReceiver extends BroadcastReceiver{

    private CreateBusinessLogic mLogic;

    public CreateBusinessReceiver(CreateBusinessLogic mLogic) {
        this.mLogic = mLogic;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("org.talbenor.data.JsonClient.Action".equals(intent.getAction())) {
            // A broadcast without a type yields 0, which matches no case.
            int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
            switch (type) {
                case 202:
                    mLogic.onRevCreateCustomerBusiness(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
                    break;
            }
        }
    }
}
