// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;

public class OnHMIStatus extends RPCNotification
{
    public OnHMIStatus()
    {
        super("OnHMIStatus");
    }

    private HMILevel _hmiLevel;
    private Boolean _firstRun;

    public HMILevel getHmiLevel()
    {
        return _hmiLevel;
    }

    public void setHmiLevel(HMILevel hmiLevel)
    {
        this._hmiLevel = hmiLevel;
    }

    public Boolean getFirstRun()
    {
        return _firstRun;
    }

    public void setFirstRun(Boolean firstRun)
    {
        this._firstRun = firstRun;
    }
}
