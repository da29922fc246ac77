/*
 * Turns broadcasts carrying the JsonClient action into callbacks on an ApplyItemDataInterface,
 * choosing the callback from the integer type extra, and also builds and queues a request for one
 * application's detail. The owner registers an instance as a broadcast receiver and implements the
 * interface, so results that reach the app as broadcasts end up as method calls on that owner.
 */
package com.quadalix.cn.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.talbenor.data.TeamApplication;

public class ApplyItemDataReceiver extends BroadcastReceiver {

    private ApplyItemDataInterface retInterface;

    public ApplyItemDataReceiver(ApplyItemDataInterface retInterface){
        this.retInterface = retInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored; a missing type extra reads as 0, which matches no case, so
        // nothing is called.
        if("org.talbenor.data.JsonClient.Action".equals(action)){
            int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
            switch (type) {
                case 102:
                case 260:
                    if(retInterface != null)retInterface.onGetTeamEmployeeList();
                    break;
                case 156:
                    if(retInterface != null)retInterface.onGetApplyModelList();
                    break;
                case 157:
                    if(retInterface != null) {
                        retInterface.onSubmitApplyRet(intent.getStringExtra("org.talbenor.data.JsonClient.json"));
                    }
                    break;
                case 160:
                    if(retInterface != null)retInterface.onRecvApplyReply();
                    break;
                case 162:
                    // Only the first element of the int-array extra is passed on, so a broadcast
                    // of this type must carry that array with at least one element.
                    int ret = intent.getIntArrayExtra("org.talbenor.data.JsonClient.Result")[0];
                    if(retInterface != null)retInterface.onGetApplyDetail(ret);
                    break;
            }
        }
    }

    /**
     * Looks up the apply id stored under rowid in the application's apply data, builds the request
     * bytes with ApplyJsonManager from that id and model_id, and hands them to the application's
     * TCP manager to send.
     */
    public void getApplyDetailInfo(Context context, int model_id, long rowid){
        TeamApplication ta = (TeamApplication) context.getApplicationContext();
        int apply_id = ta.getApplyData().getItemMap(rowid).getApplyId();
        ApplyJsonManager manager = new ApplyJsonManager(ta.getClientAPI());
        byte[] data = manager.getJsonGetApplyDetailInfo(model_id, apply_id);
        ta.getTcpManager().onAddSendData(true, data);
    }

    public interface ApplyItemDataInterface{
        void onGetTeamEmployeeList();
        void onGetApplyModelList();
        void onSubmitApplyRet(String result);
        void onGetApplyDetail(int ret);
        void onRecvApplyReply();
    }

}
