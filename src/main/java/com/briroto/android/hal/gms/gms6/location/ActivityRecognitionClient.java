/*
 * Wraps the Play Services activity recognition client through reflection, so it is used only when
 * that library can be found at runtime. The static init must run first: it resolves the library
 * class, its constructor and four methods into static fields, and isSupported reports whether that
 * worked. Each instance builds the library client, passing proxies that adapt the given callbacks.
 * Each override forwards its call to that client by reflective invoke and swallows any failure, so
 * the calls do nothing if init failed or construction threw.
 */
package com.briroto.android.hal.gms.gms6.location;

import android.app.PendingIntent;
import android.content.Context;

import com.briroto.android.hal.gms.common.GooglePlayServicesClient;
import com.briroto.android.hal.gms.location.ActivityRecognitionResult;
import com.briroto.android.hal.gms.location.DetectedActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ActivityRecognitionClient extends com.briroto.android.hal.gms.location.ActivityRecognitionClient
{
    /**
     * If construction throws, _clientInstance stays null and every later forwarded call fails
     * silently inside its own catch.
     */
    public ActivityRecognitionClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener)
    {
        try
        {
            _clientInstance = _clientConstructor.newInstance(context,
                com.briroto.android.hal.gms.gms6.common.GooglePlayServicesClient.ConnectionCallbacksProxy.create(callbacks),
                com.briroto.android.hal.gms.gms6.common.GooglePlayServicesClient.OnConnectionFailedListenerProxy.create(listener));
        }
        catch (Throwable e)
        {
        }
    }

    // Resolves the Play Services client class and its methods through reflection.
    public static boolean init()
    {
        try
        {
            // Anything these helpers throw also lands in the catch below and makes init return
            // false.
            DetectedActivity.init();
            ActivityRecognitionResult.init();
            // Set before the lookups below, and cleared again if a later lookup throws and
            // init returns false.
            _clientClass = Class.forName("com.google.android.gms.location.ActivityRecognitionClient");
            _clientConstructor = _clientClass.getConstructor(
                Context.class,
                com.briroto.android.hal.gms.gms6.common.GooglePlayServicesClient._ConnectionCallbacks,
                com.briroto.android.hal.gms.gms6.common.GooglePlayServicesClient._OnConnectionFailedListener);
            _connectMethod          = _clientClass.getMethod("connect");
            _disconnectMethod       = _clientClass.getMethod("disconnect");
            _requestUpdatesMethod   = _clientClass.getMethod("requestActivityUpdates", Long.TYPE, PendingIntent.class);
            _removeUpdatesMethod    = _clientClass.getMethod("removeActivityUpdates", PendingIntent.class);
            return true;
        }
        catch (Throwable e)
        {
            // isSupported reads only this field, so clearing it is enough to report failure; the
            // other statics may keep lookups that succeeded earlier.
            _clientClass = null;
            return false;
        }
    }

    /**
     * The context is unused, so this returns false until init has succeeded.
     */
    public static boolean isSupported(Context context)
    {
        return (_clientClass != null);
    }

    @Override
    public void connect()
    {
        try
        {
            _connectMethod.invoke(_clientInstance);
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    public void disconnect()
    {
        try
        {
            _disconnectMethod.invoke(_clientInstance);
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    public void removeActivityUpdates(PendingIntent intent)
    {
        try
        {
            _removeUpdatesMethod.invoke(_clientInstance, intent);
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    public void requestActivityUpdates(long interval, PendingIntent intent)
    {
        try
        {
            // The interval is boxed to Long here and unboxed by reflection to match the long
            // parameter found with Long.TYPE.
            _requestUpdatesMethod.invoke(_clientInstance, interval, intent);
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * These are shared by all instances and filled by init.
     */
    private static Class<?>         _clientClass = null;
    private static Constructor<?>   _clientConstructor = null;
    private static Method           _connectMethod = null;
    private static Method           _disconnectMethod = null;
    private static Method           _removeUpdatesMethod = null;
    private static Method           _requestUpdatesMethod = null;

    /**
     * Each instance owns its wrapped client.
     */
    private Object              _clientInstance = null;
}
