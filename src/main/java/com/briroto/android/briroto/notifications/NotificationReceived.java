package com.briroto.android.briroto.notifications;

import android.app.Notification;
import android.app.Service;

import com.briroto.android.api.R;
import com.briroto.android.lib.Debug;

import unnamed.NotificationBuilder;
import unnamed.NotificationCanceller;

/**
 * One-shot notification that auto-cancels on tap and alerts only once.
 */
public class NotificationReceived extends NotificationBase
{
	public NotificationReceived(
		Service service,
		String message,
		String details,
		int requestCode)
	{
		super(service);
		try
		{
			NotificationBuilder builder = _notificationBuilder;
			builder.setTicker(message);
			Notification notification = builder.notification;
			notification.icon = R.drawable.notification_received;
			notification.when = System.currentTimeMillis();
			builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
			builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
			builder.setDefaults(
				Notification.DEFAULT_LIGHTS);
			// Same pattern as the arrival notification, 330 ms in all.
			long[] pattern = { 0,50, 30,50, 70,50, 30,50 };
			notification.vibrate = pattern;
			// The caller's requestCode keeps this launch intent apart from other notifications'
			// intents.
			builder.contentIntent = NotificationBase.createLaunchActivityPendingIntent(_service, requestCode);
			setTitle(message);
			setDetails(details);
			NotificationCanceller notificationManager = getNotificationManager();
			notificationManager.notify(_notificationBuilder.build(), _notificationId);
		}
		catch (Exception e)
		{
			Debug.ex(e, false);
		}
	}
}
