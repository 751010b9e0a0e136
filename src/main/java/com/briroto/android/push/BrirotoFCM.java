package com.briroto.android.push;

import android.content.Context;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.NotificationListener;
import com.briroto.android.lib.GNotificationCenter;
import com.briroto.android.lib.LibFactory;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class BrirotoFCM
{
    /**
     * A message counts only when its sender equals the configured sender id string; a null message
     * never does.
     */
    public static boolean isBrirotoMessage(RemoteMessage message)
    {
        return null != message && Helpers.safeEquals(message.getFrom(), "YOUR_FCM_SENDER_ID");
    }
    public static void handleMessage(Context context, RemoteMessage message)
    {
        // Validate
        if (null != context && null != message)
        {
            // Developer-defined data of the message
            Map<String, String> data = message.getData();

            // Messages without a non-empty "payload" entry are ignored.
            String payload = data.get("payload");
            if (!Helpers.isEmpty(payload))
            {
                // With no running Briroto instance, a notification center created for this message
                // alone handles the payload, with a listener built from it. Otherwise the live
                // instance receives it directly.
                GBriroto briroto = BrirotoService._briroto;
                if (null == briroto)
                {
                    GNotificationCenter center = LibFactory.createNotificationCenter(context, null);
                    center.addListener(new NotificationListener(context, payload));
                    center.handle(payload);
                }
                else
                {
                    briroto.handleRemoteNotification(payload);
                }
            }
        }
    }
}
