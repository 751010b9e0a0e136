// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class SetDisplayLayout extends RPCRequest
{
    public SetDisplayLayout()
    {
        super("SetDisplayLayout");
    }

    private String _displayLayout;

    public String getDisplayLayout()
    {
        return _displayLayout;
    }

    public void setDisplayLayout(String displayLayout)
    {
        this._displayLayout = displayLayout;
    }
}
