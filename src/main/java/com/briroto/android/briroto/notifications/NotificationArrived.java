/*
 * Posts a one-off notification that a ticket arrived at its destination, and keeps it only until
 * the ticket reports a matching event. The constructor registers as a listener on the ticket. It
 * then posts with tap and delete intents that send BrirotoService JSON action strings carrying the
 * ticket id and notification id. eventsOccurred unregisters and removes the notification. A ticket
 * with an empty id gets neither a listener nor a notification.
 */
package com.briroto.android.briroto.notifications;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.R;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;


public class NotificationArrived extends NotificationBase implements GEventListener
{
	public NotificationArrived(Service service, GTicket ticket, long when)
	{
		super(service);
		try
		{
			String tid = ticket.getId();
			if (!Helpers.isEmpty(tid))
			{
				ticket.addListener(this);
				String title = (String) _service.getText(R.string.arrived_at_destination);

				NotificationCompat.Builder builder = _notificationBuilder;
				builder.setTicker(title);
				builder.setSmallIcon(R.drawable.notification_arrived);
				builder.setWhen(when);
				builder.setAutoCancel(true);
				builder.setOnlyAlertOnce(true);
				builder.setDefaults(Notification.DEFAULT_LIGHTS);
				// Vibration pattern of alternating off and on durations in milliseconds, starting
				// after a 0 ms delay.
				long[] pattern = {0,50, 30, 50, 70,50, 30,50};
				builder.setVibrate(pattern);

				Intent notificationIntent = new Intent(_service, BrirotoService.class);
				notificationIntent.setAction(
						"{\"GLYMPSE_ACTION\":\"expire\",\"tid\":\"" + tid + "\",\"nid\":" + _notificationId + "}");
				// Tapping delivers the expire action; dismissing, set below, delivers the clear
				// action.
				_notificationBuilder.setContentIntent(NotificationBase.createPendingServiceIntent(_service, notificationIntent,
						4));

				Intent cancelIntent = new Intent(_service, BrirotoService.class);
				cancelIntent.setAction(
						"{\"GLYMPSE_ACTION\":\"clear\",\"tid\":\"" + tid + "\",\"nid\":" + _notificationId + "}");
				builder.setDeleteIntent(NotificationBase.createPendingServiceIntent(_service, cancelIntent,
						4));

				setTitle(title);
				setDetails(_service.getString(R.string.click_to_expire));

				try
				{
					NotificationManagerCompat notificationManager = getNotificationManager();
					notificationManager.notify(_notificationId, _notificationBuilder.build());
				}
				catch (SecurityException e)
				{
					Debug.ex(e, false);
				}
			}
		}
		catch (Exception e)
		{
			Debug.ex(e, false);
		}
	}

	/**
	 * Acts only when type is 4 and bit 2 of code is set; any failure during cleanup, including a
	 * target that is not a GTicket, is silently ignored.
	 */
	@Override
	public void eventsOccurred(GBriroto briroto, int type, int code, Object target)
	{
		// Stop listening to the ticket and remove the notification on this event
		if ((4 == type) && (0 != (code & 2)))
		{
			try
			{
				((GTicket)target).removeListener(this);
				remove();
			}
			catch (Throwable t)
			{
			}
		}
	}
}
