package org.talbenor.data;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quadalix.cn.login.AlarmLogic;

import java.util.ArrayList;

import org.talbenor.system.SystemConfig;

/**
 * Keeps the open screens and tears the session down when the user is logged out (kick-out,
 * changed account info, experience ended): the screens close, the connection and its alarms stop
 * and the login flags are cleared. The caller then starts LoginActivity.
 */
public class ExitOrAnnul implements Application.ActivityLifecycleCallbacks {

	private final TeamApplication mApplication;
	private final ArrayList<Activity> mActivityList = new ArrayList<Activity>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ExitOrAnnul(TeamApplication mApplication) {
		this.mApplication = mApplication;
	}

	public void onAnnulToLogin() {
		final ArrayList<Activity> list;
		synchronized (mActivityList) {
			list = new ArrayList<Activity>(mActivityList);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Activity activity : list) {
					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
			}
		});
		AlarmLogic.getInstance(mApplication).onUnregisterReceiver();
		mApplication.getTcpManager().onDestroyTcp();
		SystemConfig.getIntence(mApplication).saveLogin(false);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		synchronized (mActivityList) {
			mActivityList.add(activity);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		synchronized (mActivityList) {
			mActivityList.remove(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityResumed(Activity activity) {}

	@Override
	public void onActivityPaused(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
