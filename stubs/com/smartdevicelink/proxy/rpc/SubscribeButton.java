// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;

public class SubscribeButton extends RPCRequest
{
    public SubscribeButton()
    {
        super("SubscribeButton");
    }

    private ButtonName _buttonName;

    public ButtonName getButtonName()
    {
        return _buttonName;
    }

    public void setButtonName(ButtonName buttonName)
    {
        this._buttonName = buttonName;
    }
}
