// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;

public class OnInteriorVehicleData extends RPCNotification
{
    public OnInteriorVehicleData()
    {
        super("OnInteriorVehicleData");
    }
}
