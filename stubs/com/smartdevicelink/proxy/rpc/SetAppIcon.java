// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class SetAppIcon extends RPCRequest
{
    public SetAppIcon()
    {
        super("SetAppIcon");
    }

    private String _sdlFileName;

    public String getSdlFileName()
    {
        return _sdlFileName;
    }

    public void setSdlFileName(String sdlFileName)
    {
        this._sdlFileName = sdlFileName;
    }
}
