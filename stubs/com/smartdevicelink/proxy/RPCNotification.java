// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy;

public class RPCNotification extends RPCMessage
{
    protected RPCNotification(String functionName)
    {
        super(functionName, "notification");
    }
}
