package com.briroto.android.hal;

import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Push registration with Firebase messaging. The token fetch lives in the push package, which
 * needs Firebase; it is looked up by name so the core runs without it.
 */
public class FCM
{
    public static final String API_KEY = "YOUR_FCM_API_KEY";

    public static void register()
    {
        try
        {
            Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            Runnable fetcher = (Runnable)Class.forName("com.briroto.android.push.FcmTokenFetcher").newInstance();
            BrirotoThreadPool.instance().submit(fetcher);
        }
        catch (Throwable t)
        {
            Debug.log(Debug.NOTICE, "FCM.register() - Firebase messaging is not available");
        }
    }

    //! Registers a new token with the running core, on its handler.
    public static void handleNewToken(final String token)
    {
        final GBrirotoPrivate briroto = BrirotoService._briroto;
        if ((null == briroto) || Helpers.isEmpty(token))
        {
            return;
        }
        briroto.getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                briroto.registerDeviceToken(token);
            }
        });
    }
}
