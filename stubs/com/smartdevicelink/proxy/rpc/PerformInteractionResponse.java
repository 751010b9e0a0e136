// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

public class PerformInteractionResponse extends RPCResponse
{
    public PerformInteractionResponse()
    {
        super("PerformInteraction");
    }

    private Integer _choiceID;
    private TriggerSource _triggerSource;

    public Integer getChoiceID()
    {
        return _choiceID;
    }

    public void setChoiceID(Integer choiceID)
    {
        this._choiceID = choiceID;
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
