// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class DeleteCommand extends RPCRequest
{
    public DeleteCommand()
    {
        super("DeleteCommand");
    }

    private Integer _cmdID;

    public Integer getCmdID()
    {
        return _cmdID;
    }

    public void setCmdID(Integer cmdID)
    {
        this._cmdID = cmdID;
    }
}
