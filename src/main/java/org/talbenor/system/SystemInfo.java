/*
 * Reports whether one named process is in the foreground, and stores an integer app type in the
 * private "System" shared preferences. The getter and setter share that file and the "AppType"
 * key, so the value last saved by setAppType is what getAppType returns, and getAppType gives 0
 * before any save.
 */
package org.talbenor.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class SystemInfo {
    public boolean isAppOnForeground(Context mContext) {
        boolean result = false;

        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and in that case the method answers false
        // without scanning.
        if (appProcesses == null) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

            // Only a process named exactly "com.quadalix" counts, and only at exactly
            // IMPORTANCE_FOREGROUND, so visible or service importance returns false.
            if (appProcess.processName.equals("com.quadalix") && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
                break;
            }
        }
        return result;
    }

    public int getAppType(Context mContext){
        SharedPreferences sysConfig = mContext.getSharedPreferences("System", Context.MODE_PRIVATE);
        return sysConfig.getInt("AppType", 0);
    }

    public void setAppType(Context mContext, int AppType){
        SharedPreferences sysConfig = mContext.getSharedPreferences("System", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sysConfig.edit();
        editor.putInt("AppType", AppType);
        // commit writes synchronously on the calling thread, and its success flag is ignored here.
        editor.commit();
    }
}
