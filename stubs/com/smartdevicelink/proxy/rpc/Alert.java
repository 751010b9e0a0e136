// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import java.util.List;

public class Alert extends RPCRequest
{
    public Alert()
    {
        super("Alert");
    }

    private String _alertText1;
    private String _alertText2;
    private String _alertText3;
    private List<TTSChunk> _ttsChunks;
    private Boolean _playTone;
    private Integer _duration;
    private List<SoftButton> _softButtons;

    public String getAlertText1()
    {
        return _alertText1;
    }

    public void setAlertText1(String alertText1)
    {
        this._alertText1 = alertText1;
    }

    public String getAlertText2()
    {
        return _alertText2;
    }

    public void setAlertText2(String alertText2)
    {
        this._alertText2 = alertText2;
    }

    public String getAlertText3()
    {
        return _alertText3;
    }

    public void setAlertText3(String alertText3)
    {
        this._alertText3 = alertText3;
    }

    public void setTtsChunks(List<TTSChunk> ttsChunks)
    {
        this._ttsChunks = ttsChunks;
    }

    public void setPlayTone(Boolean playTone)
    {
        this._playTone = playTone;
    }

    public Integer getDuration()
    {
        return _duration;
    }

    public void setDuration(Integer duration)
    {
        this._duration = duration;
    }

    public List<SoftButton> getSoftButtons()
    {
        return _softButtons;
    }

    public void setSoftButtons(List<SoftButton> softButtons)
    {
        this._softButtons = softButtons;
    }
}
