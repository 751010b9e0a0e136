package com.briroto.android.hal.gms.location;

import java.lang.reflect.Method;

/**
 * Wraps a Play services LocationRequest.
 */
public class LocationRequest
{
    public static boolean init()
    {
        try
        {
            _class = Class.forName("com.google.android.gms.location.LocationRequest");
            _createMethod = _class.getMethod("create");
            _setPriorityMethod = _class.getMethod("setPriority", Integer.TYPE);
            _setIntervalMethod = _class.getMethod("setInterval", Long.TYPE);
            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    public static LocationRequest create()
    {
        LocationRequest request = new LocationRequest();
        try
        {
            request._delegate = _createMethod.invoke(null);
        }
        catch (Throwable e)
        {
        }
        return request;
    }

    public void setPriority(int priority)
    {
        try
        {
            _setPriorityMethod.invoke(_delegate, priority);
        }
        catch (Throwable e)
        {
        }
    }

    public void setInterval(long interval)
    {
        try
        {
            _setIntervalMethod.invoke(_delegate, interval);
        }
        catch (Throwable e)
        {
        }
    }

    public Object getDelegate()
    {
        return _delegate;
    }

    public static Class<?> _class = null;
    private static Method _createMethod = null;
    private static Method _setPriorityMethod = null;
    private static Method _setIntervalMethod = null;

    private Object _delegate = null;
}
