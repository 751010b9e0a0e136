package com.briroto.android.hal.gms.location;

import android.content.Context;
import android.location.Location;

import com.briroto.android.hal.gms.common.GooglePlayServicesClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Wraps the Play services fused LocationClient through reflection.
 */
public class LocationClient
{
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener)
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

    public static boolean init()
    {
        try
        {
            if (!LocationRequest.init())
            {
                return false;
            }
            _clientClass = Class.forName("com.google.android.gms.location.LocationClient");
            _listenerClass = Class.forName("com.google.android.gms.location.LocationListener");
            _clientConstructor = _clientClass.getConstructor(Context.class,
                com.briroto.android.hal.gms.gms6.common.GooglePlayServicesClient._ConnectionCallbacks,
                com.briroto.android.hal.gms.gms6.common.GooglePlayServicesClient._OnConnectionFailedListener);
            _connectMethod = _clientClass.getMethod("connect");
            _disconnectMethod = _clientClass.getMethod("disconnect");
            _getLastLocationMethod = _clientClass.getMethod("getLastLocation");
            _requestUpdatesMethod = _clientClass.getMethod("requestLocationUpdates", LocationRequest._class, _listenerClass);
            _removeUpdatesMethod = _clientClass.getMethod("removeLocationUpdates", _listenerClass);
            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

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

    public Location getLastLocation()
    {
        try
        {
            return (Location)_getLastLocationMethod.invoke(_clientInstance);
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener)
    {
        try
        {
            Object proxy = _proxies.get(listener);
            if (null == proxy)
            {
                proxy = Proxy.newProxyInstance(_listenerClass.getClassLoader(), new Class<?>[] { _listenerClass }, new InvocationHandler()
                {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args)
                    {
                        if (method.getName().equals("onLocationChanged"))
                        {
                            listener.onLocationChanged((Location)args[0]);
                        }
                        else if (method.getName().equals("hashCode"))
                        {
                            return System.identityHashCode(proxy);
                        }
                        else if (method.getName().equals("equals"))
                        {
                            return proxy == args[0];
                        }
                        return null;
                    }
                });
                _proxies.put(listener, proxy);
            }
            _requestUpdatesMethod.invoke(_clientInstance, request.getDelegate(), proxy);
        }
        catch (Throwable e)
        {
        }
    }

    public void removeLocationUpdates(LocationListener listener)
    {
        try
        {
            Object proxy = _proxies.remove(listener);
            if (null != proxy)
            {
                _removeUpdatesMethod.invoke(_clientInstance, proxy);
            }
        }
        catch (Throwable e)
        {
        }
    }

    private static Class<?> _clientClass = null;
    private static Class<?> _listenerClass = null;
    private static Constructor<?> _clientConstructor = null;
    private static Method _connectMethod = null;
    private static Method _disconnectMethod = null;
    private static Method _getLastLocationMethod = null;
    private static Method _requestUpdatesMethod = null;
    private static Method _removeUpdatesMethod = null;

    private Object _clientInstance = null;
    private final HashMap<LocationListener, Object> _proxies = new HashMap<LocationListener, Object>();
}
