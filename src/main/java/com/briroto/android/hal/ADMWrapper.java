package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Push registration with Amazon device messaging on Kindle devices. The ADM library is reached by
 * name, so nothing is needed at build time.
 */
public class ADMWrapper
{
    public void register(Context context) throws Exception
    {
        Class<?> admClass = Class.forName("com.amazon.device.messaging.ADM");
        Object adm = admClass.getConstructor(Context.class).newInstance(context);
        if (!(Boolean)admClass.getMethod("isSupported").invoke(adm))
        {
            return;
        }
        String registrationId = (String)admClass.getMethod("getRegistrationId").invoke(adm);
        GBrirotoPrivate briroto = BrirotoService._briroto;
        if (Helpers.isEmpty(registrationId))
        {
            // The id arrives later through the app's ADM message handler.
            admClass.getMethod("startRegister").invoke(adm);
        }
        else if (null != briroto)
        {
            briroto.registerDeviceToken(registrationId);
        }
    }
}
