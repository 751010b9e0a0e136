// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

public class OnCommand extends RPCNotification
{
    public OnCommand()
    {
        super("OnCommand");
    }

    private Integer _cmdID;
    private TriggerSource _triggerSource;

    public Integer getCmdID()
    {
        return _cmdID;
    }

    public void setCmdID(Integer cmdID)
    {
        this._cmdID = cmdID;
    }

    public TriggerSource getTriggerSource()
    {
        return _triggerSource;
    }

    public void setTriggerSource(TriggerSource triggerSource)
    {
        this._triggerSource = triggerSource;
    }
}
