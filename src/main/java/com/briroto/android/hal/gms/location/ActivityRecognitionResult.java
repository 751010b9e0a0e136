package com.briroto.android.hal.gms.location;

import android.content.Intent;

import java.lang.reflect.Method;

/**
 * Wraps a Play services ActivityRecognitionResult carried by an intent.
 */
public class ActivityRecognitionResult
{
    public static boolean init()
    {
        try
        {
            Class<?> resultClass = Class.forName("com.google.android.gms.location.ActivityRecognitionResult");
            _hasResultMethod = resultClass.getMethod("hasResult", Intent.class);
            _extractResultMethod = resultClass.getMethod("extractResult", Intent.class);
            _getMostProbableActivityMethod = resultClass.getMethod("getMostProbableActivity");
            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    public static boolean hasResult(Intent intent)
    {
        try
        {
            return (Boolean)_hasResultMethod.invoke(null, intent);
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    public static ActivityRecognitionResult extractResult(Intent intent)
    {
        try
        {
            Object result = _extractResultMethod.invoke(null, intent);
            return (null == result) ? null : new ActivityRecognitionResult(result);
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    public ActivityRecognitionResult(Object delegate)
    {
        _delegate = delegate;
    }

    public DetectedActivity getMostProbableActivity()
    {
        try
        {
            Object activity = _getMostProbableActivityMethod.invoke(_delegate);
            return (null == activity) ? null : new DetectedActivity(activity);
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    private static Method _hasResultMethod = null;
    private static Method _extractResultMethod = null;
    private static Method _getMostProbableActivityMethod = null;

    private final Object _delegate;
}
