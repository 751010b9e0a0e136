package com.briroto.android.hal.gms.common;

import android.content.Context;

import com.briroto.android.hal.gms.location.ActivityRecognitionClient;
import com.briroto.android.hal.gms.location.LocationClient;

import java.lang.reflect.Method;

/**
 * Reaches Google Play services through reflection, so the library is optional. Every check
 * answers false when it is missing.
 */
public class GooglePlayServicesUtil
{
    public static void init()
    {
        if (null == _availableMethod)
        {
            try
            {
                Class<?> utilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
                _availableMethod = utilClass.getMethod("isGooglePlayServicesAvailable", Context.class);
                com.briroto.android.hal.gms.gms6.common.GooglePlayServicesClient.init();
                _locationSupported = LocationClient.init();
                _activitySupported = com.briroto.android.hal.gms.gms6.location.ActivityRecognitionClient.init();
            }
            catch (Throwable e)
            {
                // Library not present
                _availableMethod = null;
            }
        }
    }

    //! True when Play services is installed and usable (result SUCCESS, 0).
    public static boolean isSupported(Context context)
    {
        try
        {
            return (null != _availableMethod) && (0 == (Integer)_availableMethod.invoke(null, context));
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    public static boolean isVersionSupported(Context context, int version)
    {
        try
        {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode >= version;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    public static boolean isLocationSupported(Context context)
    {
        return _locationSupported;
    }

    public static boolean isActivityRecognitionSupported(Context context)
    {
        return _activitySupported && com.briroto.android.hal.gms.gms6.location.ActivityRecognitionClient.isSupported(context);
    }

    public static LocationClient createLocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener)
    {
        return new LocationClient(context, callbacks, listener);
    }

    public static ActivityRecognitionClient createActivityRecognitionClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener)
    {
        return new com.briroto.android.hal.gms.gms6.location.ActivityRecognitionClient(context, callbacks, listener);
    }

    private static Method _availableMethod = null;
    private static boolean _locationSupported = false;
    private static boolean _activitySupported = false;
}
