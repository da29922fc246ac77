package com.quadalix.cn.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quadalix.R;

import org.talbenor.data.TeamApplication;

/**
 * Status-bar notice for a push that arrives while the app is in the background. Tapping it brings
 * the app to the front.
 */
public class PushNotification {

	private static final String CHANNEL_ID = "push";

	public PushNotification(TeamApplication ta) {
	}

	/**
	 * time is in seconds; type and id tell notices apart (one notice per type and id, a newer one
	 * replaces it).
	 */
	public void infoNotify(Context context, String content, int time, int type, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
					| (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
				.setContentText(content).setWhen(time * 1000L).setShowWhen(true).setAutoCancel(true);
		nm.notify(type * 100000 + id, builder.build());
	}
}
