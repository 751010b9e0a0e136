// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.transport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The router service that SDL apps on the phone share to reach the head unit. Here the head unit
 * stand-in is reached directly, so nothing binds to it.
 */
public class SdlRouterService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
