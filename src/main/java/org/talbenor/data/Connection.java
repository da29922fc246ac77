package org.talbenor.data;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's link to its notification service. The service knows the logged-in user while a
 * session runs; when the session ends its notifications are withdrawn.
 */
public class Connection {

	private final NotificationService mNotificationService;

	public Connection(Context context) {
		mNotificationService = new NotificationService(context);
	}

	public NotificationService getNotificationService() {
		return mNotificationService;
	}

	public static class NotificationService {

		private final Context mContext;
		private int teamId;
		private int userId;
		private int loginTime;

		NotificationService(Context context) {
			this.mContext = context;
		}

		public synchronized void connectLogin(int teamId, int userId, String password, int time) {
			this.teamId = teamId;
			this.userId = userId;
			this.loginTime = time;
		}

		public synchronized void stopLogin() {
			teamId = 0;
			userId = 0;
			loginTime = 0;
			NotificationManager manager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.cancelAll();
			}
		}
	}
}
