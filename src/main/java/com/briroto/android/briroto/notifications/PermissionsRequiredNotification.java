/*
 * Posts a permission-request notification whose tap opens the Briroto activity carrying the
 * requested permission names. The static _currentId, shared by all instances, remembers the last
 * posted id, so each new instance cancels the previous notification before posting its own. The
 * builder, id and service used here are inherited from NotificationBase.
 */
package com.briroto.android.briroto.notifications;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.R;

public class PermissionsRequiredNotification extends NotificationBase
{
    public PermissionsRequiredNotification(Service service, String[] permissions)
    {
        super(service);

        // Cancel current notification here
        if (_currentId != 0)
        {
            NotificationManagerCompat.from(service).cancel(_currentId);
        }
        _currentId = _notificationId;

        String notification_text = G.getStr(R.string.notification_permission_needed);

        _notificationBuilder
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(
                                G.getStr(R.string.notification_permission_needed_title))
                        .setSummaryText(notification_text)
                        .bigText(notification_text))
                .setLocalOnly(true)
                .setAutoCancel(true)
                .setContentIntent(tapIntent(permissions))
                .setSmallIcon(R.drawable.notification_00);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_service);
        notificationManager.notify(_notificationId, _notificationBuilder.build());
    }

    private static int _currentId = 0;

    private PendingIntent tapIntent(String[] permissions)
    {
        Intent intent = new Intent(_service, Briroto.class);
        intent.putExtra("is_permission", true);
        intent.putExtra("permission_array", permissions);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later call reuse the same PendingIntent
        // and replace its extras with the newest permission array.
        return PendingIntent.getActivity(_service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels this instance's id; _currentId is left unchanged.
     */
    public void cancel()
    {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(_service);
        notificationManager.cancel(_notificationId);
    }
}
