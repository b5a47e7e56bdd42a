/*
 * Shows and cancels a single ongoing sync notification under a fixed id, so repeated shows update
 * one entry instead of adding more. The Notification object is built on the first show and reused.
 * Only its message changes between calls, and tapping it fires a PendingIntent wrapping an empty
 * Intent.
 */
package com.solsazo.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtility {

	private int mSyncNotificationId = 1;
	private Context context;
	private Notification syncNotification;
	private NotificationManager notificationManager;
	private PendingIntent contentIntent;
	private String tickerText;
	
	public NotificationUtility(Context context)
	{
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
	}

	public void showSyncNotification(String message)
	{
		// Icon, ticker text and flags are set only once; later calls change only the message line.
		if (syncNotification == null)
		{
			tickerText = context.getString(R.string.appName)+ " is syncing...";
			int icon = R.drawable.ic_popup_sync;
			long when = System.currentTimeMillis();
			syncNotification = new Notification(icon, tickerText, when);
			syncNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			syncNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		
		syncNotification.setLatestEventInfo(context, tickerText, message, contentIntent);
		notificationManager.notify(mSyncNotificationId, syncNotification);
	}

	public void cancelSyncNotification()
	{
		// Cancels by the same fixed id, removing whatever the last show posted; it has no effect
		// when nothing is showing.
		notificationManager.cancel(mSyncNotificationId);
	}
}
