package com.briroto.android.hal.gms.gms6.common;

import android.os.Bundle;

import com.briroto.android.hal.gms.common.ConnectionResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Bridges the Play services client callback interfaces to the core's own ones with dynamic
 * proxies.
 */
public class GooglePlayServicesClient
{
    public static Class<?> _ConnectionCallbacks = null;
    public static Class<?> _OnConnectionFailedListener = null;

    public static boolean init()
    {
        try
        {
            _ConnectionCallbacks = Class.forName("com.google.android.gms.common.GooglePlayServicesClient$ConnectionCallbacks");
            _OnConnectionFailedListener = Class.forName("com.google.android.gms.common.GooglePlayServicesClient$OnConnectionFailedListener");
            return true;
        }
        catch (Throwable e)
        {
            return false;
        }
    }

    public static class ConnectionCallbacksProxy implements InvocationHandler
    {
        public static Object create(com.briroto.android.hal.gms.common.GooglePlayServicesClient.ConnectionCallbacks callbacks)
        {
            return Proxy.newProxyInstance(_ConnectionCallbacks.getClassLoader(), new Class<?>[] { _ConnectionCallbacks }, new ConnectionCallbacksProxy(callbacks));
        }

        public ConnectionCallbacksProxy(com.briroto.android.hal.gms.common.GooglePlayServicesClient.ConnectionCallbacks callbacks)
        {
            _callbacks = callbacks;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            String name = method.getName();
            if (name.equals("onConnected"))
            {
                _callbacks.onConnected((Bundle)args[0]);
            }
            else if (name.equals("onDisconnected"))
            {
                _callbacks.onDisconnected();
            }
            else if (name.equals("hashCode"))
            {
                return System.identityHashCode(proxy);
            }
            else if (name.equals("equals"))
            {
                return proxy == args[0];
            }
            return null;
        }

        private final com.briroto.android.hal.gms.common.GooglePlayServicesClient.ConnectionCallbacks _callbacks;
    }

    public static class OnConnectionFailedListenerProxy implements InvocationHandler
    {
        public static Object create(com.briroto.android.hal.gms.common.GooglePlayServicesClient.OnConnectionFailedListener listener)
        {
            return Proxy.newProxyInstance(_OnConnectionFailedListener.getClassLoader(), new Class<?>[] { _OnConnectionFailedListener }, new OnConnectionFailedListenerProxy(listener));
        }

        public OnConnectionFailedListenerProxy(com.briroto.android.hal.gms.common.GooglePlayServicesClient.OnConnectionFailedListener listener)
        {
            _listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            String name = method.getName();
            if (name.equals("onConnectionFailed"))
            {
                _listener.onConnectionFailed(new ConnectionResult(args[0]));
            }
            else if (name.equals("hashCode"))
            {
                return System.identityHashCode(proxy);
            }
            else if (name.equals("equals"))
            {
                return proxy == args[0];
            }
            return null;
        }

        private final com.briroto.android.hal.gms.common.GooglePlayServicesClient.OnConnectionFailedListener _listener;
    }
}
