package com.nortetia.devsupport.tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.nortetia.devsupport.app.SupAndroid;

public class ToolsNotifications {

	private static final String HIGH_CHANNEL_ID = "high_importance";
	private static final String HIGH_CHANNEL_NAME = "Важные уведомления";

	private static NotificationManager notificationManager;

	/**
	 * Needs SupAndroid.appContext, so SupAndroid.init calls it after storing the context.
	 */
	public static void init() {
		notificationManager = (NotificationManager) SupAndroid.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static NotificationManager getNotificationManager() {
		return notificationManager;
	}

	/**
	 * From API 26 the channel is created here with high importance; creating an existing channel
	 * again changes nothing. Older versions have no channels and ignore the id.
	 */
	public static String getHighChannelId() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(HIGH_CHANNEL_ID,
					HIGH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
		}
		return HIGH_CHANNEL_ID;
	}
}
