// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class DeleteInteractionChoiceSet extends RPCRequest
{
    public DeleteInteractionChoiceSet()
    {
        super("DeleteInteractionChoiceSet");
    }

    private Integer _interactionChoiceSetID;

    public Integer getInteractionChoiceSetID()
    {
        return _interactionChoiceSetID;
    }

    public void setInteractionChoiceSetID(Integer interactionChoiceSetID)
    {
        this._interactionChoiceSetID = interactionChoiceSetID;
    }
}
