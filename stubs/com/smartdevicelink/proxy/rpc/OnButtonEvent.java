// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;

public class OnButtonEvent extends RPCNotification
{
    public OnButtonEvent()
    {
        super("OnButtonEvent");
    }

    private ButtonName _buttonName;
    private Integer _customButtonID;

    public ButtonName getButtonName()
    {
        return _buttonName;
    }

    public void setButtonName(ButtonName buttonName)
    {
        this._buttonName = buttonName;
    }

    public Integer getCustomButtonID()
    {
        return _customButtonID;
    }

    public void setCustomButtonID(Integer customButtonID)
    {
        this._customButtonID = customButtonID;
    }
}
