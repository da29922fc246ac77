/*
 * Routes the JSON client's broadcasts to the invoice editor. The integer type extra selects the
 * handler: 279 goes to the save reply and 280 to the delete reply, each given the JSON string
 * extra. Other types and actions are ignored.
 */
package com.quadalix.cn.customer.contract.repayplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InvoiceEditReceiver extends BroadcastReceiver{

    public InvoiceEditReceiver(InvoiceEditLogic logic){
        mLogic = logic;
    }

    private InvoiceEditLogic mLogic;

    @Override
    public void onReceive(Context context, Intent intent) {
        if("org.talbenor.data.JsonClient.Action".equals(intent.getAction())){
            // A missing type reads as 0 and falls to default.
            switch (intent.getIntExtra("org.talbenor.data.JsonClient.type", 0)) {
                case 279:
                    mLogic.onRevUpdateInvoiceLog(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
                    break;
                case 280:
                    mLogic.onRevDeleteInvoiceLog(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
                    break;
                default:
                    break;
            }
        }
    }

}
