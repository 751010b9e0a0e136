// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import java.util.List;

public class SetGlobalProperties extends RPCRequest
{
    public SetGlobalProperties()
    {
        super("SetGlobalProperties");
    }

    private List<TTSChunk> _helpPrompt;
    private List<TTSChunk> _timeoutPrompt;
    private String _vrHelpTitle;
    private List<VrHelpItem> _vrHelp;

    public List<TTSChunk> getHelpPrompt()
    {
        return _helpPrompt;
    }

    public void setHelpPrompt(List<TTSChunk> helpPrompt)
    {
        this._helpPrompt = helpPrompt;
    }

    public List<TTSChunk> getTimeoutPrompt()
    {
        return _timeoutPrompt;
    }

    public void setTimeoutPrompt(List<TTSChunk> timeoutPrompt)
    {
        this._timeoutPrompt = timeoutPrompt;
    }

    public String getVrHelpTitle()
    {
        return _vrHelpTitle;
    }

    public void setVrHelpTitle(String vrHelpTitle)
    {
        this._vrHelpTitle = vrHelpTitle;
    }

    public List<VrHelpItem> getVrHelp()
    {
        return _vrHelp;
    }

    public void setVrHelp(List<VrHelpItem> vrHelp)
    {
        this._vrHelp = vrHelp;
    }
}
