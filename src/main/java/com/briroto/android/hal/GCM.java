package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Legacy push (C2DM) registration and payload hand-off, used by GCMReceiver.
 */
public class GCM
{
    //! Returns true when registration has to be retried (no id yet or no core running).
    public static boolean handleRegistration(Context context, String registrationId)
    {
        GBrirotoPrivate briroto = BrirotoService._briroto;
        if (Helpers.isEmpty(registrationId) || (null == briroto))
        {
            return true;
        }
        briroto.registerDeviceToken(registrationId);
        return false;
    }

    public static void handlePayload(Context context, String payload)
    {
        GBrirotoPrivate briroto = BrirotoService._briroto;
        if ((null != briroto) && !Helpers.isEmpty(payload))
        {
            briroto.handleRemoteNotification(payload);
        }
    }
}
