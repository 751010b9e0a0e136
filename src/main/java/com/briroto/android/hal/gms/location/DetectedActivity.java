package com.briroto.android.hal.gms.location;

import java.lang.reflect.Method;

/**
 * Wraps a Play services DetectedActivity.
 */
public class DetectedActivity
{
    public static boolean init()
    {
        try
        {
            Class<?> activityClass = Class.forName("com.google.android.gms.location.DetectedActivity");
            _getTypeMethod = activityClass.getMethod("getType");
            _getConfidenceMethod = activityClass.getMethod("getConfidence");
            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    public DetectedActivity(Object delegate)
    {
        _delegate = delegate;
    }

    public int getType()
    {
        try
        {
            return (Integer)_getTypeMethod.invoke(_delegate);
        }
        catch (Throwable e)
        {
            return 4; // UNKNOWN
        }
    }

    public int getConfidence()
    {
        try
        {
            return (Integer)_getConfidenceMethod.invoke(_delegate);
        }
        catch (Throwable e)
        {
            return 0;
        }
    }

    private static Method _getTypeMethod = null;
    private static Method _getConfidenceMethod = null;

    private final Object _delegate;
}
