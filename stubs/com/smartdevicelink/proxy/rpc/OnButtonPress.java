// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.ButtonPressMode;

public class OnButtonPress extends RPCNotification
{
    public OnButtonPress()
    {
        super("OnButtonPress");
    }

    private ButtonName _buttonName;
    private ButtonPressMode _buttonPressMode;
    private Integer _customButtonID;

    public ButtonName getButtonName()
    {
        return _buttonName;
    }

    public void setButtonName(ButtonName buttonName)
    {
        this._buttonName = buttonName;
    }

    public ButtonPressMode getButtonPressMode()
    {
        return _buttonPressMode;
    }

    public void setButtonPressMode(ButtonPressMode buttonPressMode)
    {
        this._buttonPressMode = buttonPressMode;
    }

    public Integer getCustomButtonID()
    {
        return _customButtonID;
    }

    //! The 4.x name of getCustomButtonID().
    public Integer getCustomButtonName()
    {
        return _customButtonID;
    }

    public void setCustomButtonID(Integer customButtonID)
    {
        this._customButtonID = customButtonID;
    }
}
