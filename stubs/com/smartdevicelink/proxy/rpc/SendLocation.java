// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class SendLocation extends RPCRequest
{
    public SendLocation()
    {
        super("SendLocation");
    }

    private Double _latitudeDegrees;
    private Double _longitudeDegrees;
    private String _locationName;

    public Double getLatitudeDegrees()
    {
        return _latitudeDegrees;
    }

    public void setLatitudeDegrees(Double latitudeDegrees)
    {
        this._latitudeDegrees = latitudeDegrees;
    }

    public Double getLongitudeDegrees()
    {
        return _longitudeDegrees;
    }

    public void setLongitudeDegrees(Double longitudeDegrees)
    {
        this._longitudeDegrees = longitudeDegrees;
    }

    public String getLocationName()
    {
        return _locationName;
    }

    public void setLocationName(String locationName)
    {
        this._locationName = locationName;
    }
}
