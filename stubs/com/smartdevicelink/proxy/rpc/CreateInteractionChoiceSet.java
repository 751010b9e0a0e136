// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import java.util.List;

public class CreateInteractionChoiceSet extends RPCRequest
{
    public CreateInteractionChoiceSet()
    {
        super("CreateInteractionChoiceSet");
    }

    private Integer _interactionChoiceSetID;
    private List<Choice> _choiceSet;

    public Integer getInteractionChoiceSetID()
    {
        return _interactionChoiceSetID;
    }

    public void setInteractionChoiceSetID(Integer interactionChoiceSetID)
    {
        this._interactionChoiceSetID = interactionChoiceSetID;
    }

    public List<Choice> getChoiceSet()
    {
        return _choiceSet;
    }

    public void setChoiceSet(List<Choice> choiceSet)
    {
        this._choiceSet = choiceSet;
    }
}
