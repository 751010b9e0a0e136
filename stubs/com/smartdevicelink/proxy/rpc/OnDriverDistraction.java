// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;

public class OnDriverDistraction extends RPCNotification
{
    public OnDriverDistraction()
    {
        super("OnDriverDistraction");
    }

    private DriverDistractionState _state;

    public DriverDistractionState getState()
    {
        return _state;
    }

    public void setState(DriverDistractionState state)
    {
        this._state = state;
    }
}
