package com.briroto.android.briroto.partners.ford;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briroto.android.hal.Helpers;

import java.util.Locale;

/**
 * Keeps the SYNC link alive: each start hands its intent (with the "force_connect" extra of the
 * SDL router) to FordManager, which creates the proxy once. FordManager stops this service when
 * the proxy closes.
 */
public class FordService extends Service
{
    private static FordService _instance;

    public static FordService getInstance()
    {
        return _instance;
    }

    /**
     * Brand put on invites sent from the car: "sdl_" and the vehicle make the head unit reports,
     * or "sdl_unknown" when it reports none.
     */
    public static String getBrand()
    {
        String make = FordManager.sharedManager().getVehicleMake();
        return Helpers.isEmpty(make) ? "sdl_unknown" : "sdl_" + make.toLowerCase(Locale.US);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        _instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        FordManager.sharedManager().start(intent);
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        _instance = null;
        // The service is already going away, so only the proxy is closed.
        FordManager.sharedManager().stop(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
