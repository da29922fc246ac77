/*
 * Retries login with a growing delay until stopped, calling TcpManager.onRestartLogin after each
 * wait. Its constructor also sets a repeating wakeup alarm every five minutes for the restart
 * broadcast, which onStop cancels.
 */
package com.quadalix.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class TcpRestartThread extends Thread {

	private static final int[] RestartTime = {5000, 10000, 20000, 30000};

	private boolean isStop;
	private int index;
	private TcpManager mTcpManager;

	private Context mContext;

	public TcpRestartThread(Context mContext, TcpManager mTcpManager) {
		this.mTcpManager = mTcpManager;
		this.isStop = false;
		this.mContext = mContext.getApplicationContext();
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("alarm.team.restart.action");
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * 60 * 1000, 5 * 60 * 1000, sender);
	}

    @Override
    public void run() {
    	super.run();
    	index = 0;
    	while(!isStop){
    		try {
    			// The index is raised before each wait, so the waits run 10 s, then 20 s, then 30
    			// s for every later try.
    			index += 1;
    			if(index == RestartTime.length){
    				index -= 1;
    			}
				Thread.sleep(RestartTime[index]);
				// Checked again after the wait because onStop may have been called during the
				// sleep.
				if(!isStop){
					mTcpManager.onRestartLogin();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }

    protected void setRestartTime(){
    	// Resets the back-off; the interrupt ends the current sleep, so the next wait is 10 s
    	// again.
    	index = 0;
    	interrupt();
    }

    protected void onStop(){
    	Intent _intent = new Intent("alarm.team.restart.action");
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, _intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
    	isStop = true;
    	interrupt();
    }

}
