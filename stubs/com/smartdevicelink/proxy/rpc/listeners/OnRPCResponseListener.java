// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc.listeners;

import com.smartdevicelink.proxy.RPCResponse;

//! Called with the head unit's answer to the request it is set on.
public abstract class OnRPCResponseListener
{
    public abstract void onResponse(int correlationId, RPCResponse response);
}
