/*
 * Builds and posts a big-text warning for one ticket as soon as it is constructed. The warning
 * shows the ticket's estimated arrival as a clock time. Tapping it opens the main activity with
 * is_modify set and the ticket id. cancel removes it using the notification id from the base
 * class.
 */
package com.briroto.android.briroto.notifications;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.R;

import java.util.Date;

public class EtaBeyondExpirationNotification extends NotificationBase {
    // _______________________________
    // Constructor
    // _______________________________

    public EtaBeyondExpirationNotification(Service service, GTicket ticket) {
        super(service);

        java.text.DateFormat df = DateFormat.getTimeFormat(service);
        // getEta is added to the current Briroto time, so it is an offset from now in the same
        // unit, then shown in the device's time format.
        long eta = G.get().getBriroto().getTime() + ticket.getEta();
        // For example, a Briroto time of 1,000,000 ms plus an eta of 600,000 ms gives 1,600,000
        // ms, which is formatted as a wall-clock time.
        String timeString = df.format(new Date(eta));

        String text = G.getStr(R.string.notification_please_extend_1,timeString);

        _notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle(G.getStr(R.string.notification_please_extend_title))
                .setSummaryText(text)
                .bigText(text))
                .setLocalOnly(true)
                .setAutoCancel(true)
                .setContentIntent(tapIntent(ticket.getId()))
                .setSmallIcon(R.drawable.notification_warning);

        // Posting here means creating the object shows it; the handler keeps the object only to
        // cancel it later.
        NotificationManagerCompat.from(_service).notify(_notificationId, _notificationBuilder.build());
    }

    private PendingIntent tapIntent(String tId) {
        Intent intent = new Intent(G.get().getApplicationContext(), Briroto.class);
        intent.putExtra("is_modify", true);
        intent.putExtra(EtaBeyondExpirationHandler.TICKET_ID_KEY, tId);
        // Every tap intent here uses request code 0 and the same component, so they match one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest ticket id.
        return PendingIntent.getActivity(G.get().getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void cancel() {
        NotificationManagerCompat.from(_service).cancel(_notificationId);
    }
}
