// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc.listeners;

import com.smartdevicelink.proxy.RPCNotification;

//! Called with each notification of the kind it was added for.
public abstract class OnRPCNotificationListener
{
    public abstract void onNotified(RPCNotification notification);
}
