/*
 * Posts a transient, auto-cancelling notification with the given message as ticker and title and
 * details as body, using default lights and a short vibration pattern. Tapping opens the pending
 * intent from createLaunchActivityPendingIntent built with the caller's requestCode. Any exception
 * while building or posting is logged, and the object is left without a visible notification.
 */
package com.briroto.android.briroto.notifications;

import android.app.Notification;
import android.app.Service;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.api.R;
import com.briroto.android.lib.Debug;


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
			NotificationCompat.Builder builder = _notificationBuilder;
			builder.setTicker(message);
			builder.setSmallIcon(R.drawable.notification_received);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			builder.setOnlyAlertOnce(true);
			builder.setDefaults(
				Notification.DEFAULT_LIGHTS);
			long[] pattern = { 0,50, 30,50, 70,50, 30,50 };
			builder.setVibrate(pattern);
			builder.setContentIntent(NotificationBase.createLaunchActivityPendingIntent(_service, requestCode));
			setTitle(message);
			setDetails(details);
			NotificationManagerCompat notificationManager = getNotificationManager();
			notificationManager.notify(_notificationId, _notificationBuilder.build());
		}
		catch (Exception e)
		{
			Debug.ex(e, false);
		}
	}
}
