/*
 * Receives JSON client broadcasts and passes each reply to SelectedLeaderLogic by its type: 248 to
 * the department-update handler, and 102 and 260 to the organization handler. Other types,
 * including the default 0 for a missing extra, are ignored.
 */
package com.quadalix.cn.teammanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SelectedLeaderReceiver extends BroadcastReceiver {

    private SelectedLeaderLogic mLogic;

    public SelectedLeaderReceiver(SelectedLeaderLogic mLogic){
        this.mLogic = mLogic;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("org.talbenor.data.JsonClient.Action".equals(action)) {

            // A missing type extra gives 0, which matches no case.
            int type = intent.getIntExtra("org.talbenor.data.JsonClient.type", 0);
            String json = intent.getStringExtra("org.talbenor.data.JsonClient.json");

            switch (type){

                // department update reply
                case 248:
                    mLogic.onRevUpdateDepartment(json);
                    break;

                // team organization replies
                case 102:
                case 260:
                    mLogic.onRevTeamOrganization(json);
                    break;
            }
        }
    }
}
