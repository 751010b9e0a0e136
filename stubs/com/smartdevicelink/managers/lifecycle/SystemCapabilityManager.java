// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.lifecycle;

import com.smartdevicelink.HeadUnit;
import com.smartdevicelink.proxy.rpc.enums.SystemCapabilityType;

public class SystemCapabilityManager
{
    public boolean isCapabilitySupported(SystemCapabilityType type)
    {
        return SystemCapabilityType.NAVIGATION == type && HeadUnit.get().navigationSupported;
    }
}
