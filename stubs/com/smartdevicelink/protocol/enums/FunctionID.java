// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.protocol.enums;

//! The notifications an app can listen for, by RPC function name.
public enum FunctionID
{
    ON_HMI_STATUS("OnHMIStatus"),
    ON_COMMAND("OnCommand"),
    ON_BUTTON_PRESS("OnButtonPress"),
    ON_DRIVER_DISTRACTION("OnDriverDistraction"),
    ON_LOCK_SCREEN_STATUS("OnLockScreenStatus");

    private final String _functionName;

    FunctionID(String functionName)
    {
        _functionName = functionName;
    }

    public static FunctionID getEnumForString(String functionName)
    {
        for (FunctionID id : values())
        {
            if (id._functionName.equals(functionName))
            {
                return id;
            }
        }
        return null;
    }
}
