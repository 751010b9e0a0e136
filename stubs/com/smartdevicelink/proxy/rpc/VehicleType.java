// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

public class VehicleType
{
    private String _make;

    public String getMake()
    {
        return _make;
    }

    public void setMake(String make)
    {
        this._make = make;
    }
}
