package com.briroto.android.briroto.notifications;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.briroto.R;

/**
 * Base of the notifications the service posts: each instance has its own notification id and
 * builder; subclasses fill the builder and post it through getNotificationManager().
 */
public abstract class NotificationBase
{
    private static final String CHANNEL_ID = "briroto";

    /**
     * Ids are handed out in order and are never 0 (callers use 0 for "nothing posted").
     */
    private static int _nextId = 1;

    protected final Service _service;
    protected final int _notificationId;
    protected final NotificationCompat.Builder _notificationBuilder;

    public NotificationBase(Service service)
    {
        _service = service;
        synchronized (NotificationBase.class)
        {
            _notificationId = _nextId++;
        }
        NotificationManagerCompat.from(service).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(service.getString(R.string.app_name)).build());
        _notificationBuilder = new NotificationCompat.Builder(service, CHANNEL_ID);
    }

    protected void setTitle(String title)
    {
        _notificationBuilder.setContentTitle(title);
    }

    protected void setDetails(String details)
    {
        _notificationBuilder.setContentText(details);
    }

    protected NotificationManagerCompat getNotificationManager()
    {
        return NotificationManagerCompat.from(_service);
    }

    /**
     * Takes the notification off the screen.
     */
    public void remove()
    {
        getNotificationManager().cancel(_notificationId);
    }

    /**
     * Opens the app the way the launcher does. The request code keeps intents of different
     * notifications apart.
     */
    public static PendingIntent createLaunchActivityPendingIntent(Context context, int requestCode)
    {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent createActivityPendingIntent(Context context, int requestCode)
    {
        return createLaunchActivityPendingIntent(context, requestCode);
    }

    public static PendingIntent createPendingServiceIntent(Context context, Intent intent, int requestCode)
    {
        return PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
