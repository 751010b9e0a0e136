// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;

public class OnLockScreenStatus extends RPCNotification
{
    public OnLockScreenStatus()
    {
        super("OnLockScreenStatus");
    }

    private LockScreenStatus _showLockScreen;

    public LockScreenStatus getShowLockScreen()
    {
        return _showLockScreen;
    }

    public void setShowLockScreen(LockScreenStatus showLockScreen)
    {
        this._showLockScreen = showLockScreen;
    }
}
