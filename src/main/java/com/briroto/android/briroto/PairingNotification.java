/*
 * Posts the pairing notification whose tap opens PairingActivity with the pairing code and
 * provider name as extras. The constructor stores the provider in G and prepares the content, and
 * show then creates the channel and posts it. dismiss is static so the activity can clear it by
 * the shared fixed ID. Because the ID is fixed, a later posting replaces the earlier one rather
 * than adding a second.
 */
package com.briroto.android.briroto;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.briroto.android.lib.Debug;
import com.briroto.android.rpc.GRpcComponent;

import unnamed.BaseNotification;

public class PairingNotification extends BaseNotification
{
    private static final int ID = 889;
    private static final int ENTER_CODE_REQUEST_CODE = 101;
    /**
     * The channel of the app's other notifications; Android 8 and later post none without one.
     */
    private static final String CHANNEL_ID = "briroto";

    private final NotificationCompat.Builder _notificationBuilder;

    public PairingNotification(GRpcComponent provider, String code, String providerName)
    {
        // The provider object isn't put into the tap intent; it is kept only on G.
        G.get().setPairingProvider(provider);
        _notificationBuilder =
                new NotificationCompat.Builder(G.get().getApplicationContext(), CHANNEL_ID);
        _notificationBuilder.setContentTitle(G.getStr(R.string.account_linking));
        _notificationBuilder.setContentText(G.getStr(R.string.notification_pairing_1s, providerName));

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(G.getStr(R.string.notification_pairing_1s, providerName));
        _notificationBuilder.setStyle(style);
        _notificationBuilder.setContentIntent(tapIntent(code, providerName));
        _notificationBuilder.setSmallIcon(com.briroto.android.api.R.drawable.notification_received);
    }

    public static void dismiss()
    {
        Context appContext = G.get().getApplicationContext();
        NotificationManagerCompat.from(appContext).cancel(ID);
    }

    private PendingIntent tapIntent(String code, String providerName)
    {
        Intent intent = new Intent(G.get().getApplicationContext(), PairingActivity.class);
        intent.putExtra(PairingActivity.NOTIFICATION_KEY, ID);
        intent.putExtra(PairingActivity.CODE_KEY, code);
        intent.putExtra(PairingActivity.PROVIDER_NAME_KEY, providerName);

        // With a fixed request code and an intent differing only in extras, Android reuses one
        // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest code and provider name;
        // FLAG_IMMUTABLE keeps the sender from altering it.
        return PendingIntent.getActivity(G.get().getApplicationContext(), ENTER_CODE_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void show()
    {
        try {
            Context appContext = G.get().getApplicationContext();
            // Creating the channel on every show is allowed; an existing channel with this ID is
            // kept rather than duplicated.
            NotificationManagerCompat.from(appContext).createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                    .setName(appContext.getString(R.string.app_name)).build());
            NotificationManagerCompat.from(appContext).notify(ID, _notificationBuilder.build());
        } catch (SecurityException sxcp) {
            Debug.ex(sxcp, false);
        }
    }
}
