package com.briroto.android.hal.pathsense;

/**
 * Optional PathSense geofencing integration; reached by name, so the SDK is not needed.
 */
public class ProximityProviderPathSense
{
    //! Looks up the PathSense SDK; true if it is in the app.
    public static boolean init()
    {
        if (null == _apiClass)
        {
            try
            {
                _apiClass = Class.forName("com.pathsense.android.sdk.location.PathsenseLocationProviderApi");
            }
            catch (Throwable e)
            {
                // Library not present
                _apiClass = null;
            }
        }
        return null != _apiClass;
    }

    private static Class<?> _apiClass = null;
}
