package com.briroto.android.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.briroto.R;

/**
 * Notifications posted outside the app's notification service.
 */
public class NotificationProvider
{
    private static final String CHANNEL_ID = "briroto";
    private static final int AUTHENTICATION_NOTIFICATION_ID = 0x7fff0001;

    /**
     * Reminds the user to sign in; a tap opens the app.
     */
    public static void showAuthenticationNotification(Context context)
    {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.app_name)).build());

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent contentIntent = (null == launch) ? null :
                PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(com.briroto.android.api.R.drawable.notification_00)
                .setContentTitle(context.getString(R.string.sign_in))
                .setContentText(context.getString(R.string.sign_in_message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        try
        {
            manager.notify(AUTHENTICATION_NOTIFICATION_ID, builder.build());
        }
        catch (SecurityException e)
        {
            // Notifications not allowed.
        }
    }
}
