package com.briroto.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briroto.android.hal.FCM;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The messaging service the manifest declares. Messages from this app's sender go to BrirotoFCM on
 * the main thread, where the core runs; a new token goes to FCM for registration with the server.
 */
public class BrirotoMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(final RemoteMessage message)
    {
        if (BrirotoFCM.isBrirotoMessage(message))
        {
            final Context context = getApplicationContext();
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    BrirotoFCM.handleMessage(context, message);
                }
            });
        }
    }

    @Override
    public void onNewToken(String token)
    {
        FCM.handleNewToken(token);
    }
}
