// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import java.util.List;

public class PerformInteraction extends RPCRequest
{
    public PerformInteraction()
    {
        super("PerformInteraction");
    }

    private String _initialText;
    private List<TTSChunk> _initialPrompt;
    private InteractionMode _interactionMode;
    private List<Integer> _interactionChoiceSetIDList;
    private Integer _timeout;

    public String getInitialText()
    {
        return _initialText;
    }

    public void setInitialText(String initialText)
    {
        this._initialText = initialText;
    }

    public List<TTSChunk> getInitialPrompt()
    {
        return _initialPrompt;
    }

    public void setInitialPrompt(List<TTSChunk> initialPrompt)
    {
        this._initialPrompt = initialPrompt;
    }

    public InteractionMode getInteractionMode()
    {
        return _interactionMode;
    }

    public void setInteractionMode(InteractionMode interactionMode)
    {
        this._interactionMode = interactionMode;
    }

    public List<Integer> getInteractionChoiceSetIDList()
    {
        return _interactionChoiceSetIDList;
    }

    public void setInteractionChoiceSetIDList(List<Integer> interactionChoiceSetIDList)
    {
        this._interactionChoiceSetIDList = interactionChoiceSetIDList;
    }

    public Integer getTimeout()
    {
        return _timeout;
    }

    public void setTimeout(Integer timeout)
    {
        this._timeout = timeout;
    }
}
