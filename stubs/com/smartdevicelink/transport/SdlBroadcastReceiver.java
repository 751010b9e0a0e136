// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The library's receiver that an SDL app extends and declares for ACTION: on the library's
 * broadcast that a head unit is connected (com.smartdevicelink.HeadUnit sends it when the phone is
 * linked), it gives the app the intent to start its SDL service with. The app names its local
 * router (defineLocalSdlRouterClass); here the head unit stand-in is reached directly, so no router
 * is started.
 */
public abstract class SdlBroadcastReceiver extends BroadcastReceiver
{
    public static final String ACTION = "sdl.router.startservice";

    public abstract Class<? extends SdlRouterService> defineLocalSdlRouterClass();

    public abstract void onSdlEnabled(Context context, Intent intent);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        onSdlEnabled(context, new Intent());
    }
}
