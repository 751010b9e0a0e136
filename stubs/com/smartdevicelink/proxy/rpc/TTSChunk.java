// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.SpeechCapabilities;

public class TTSChunk
{
    private String _text;
    private SpeechCapabilities _type;

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        this._text = text;
    }

    public SpeechCapabilities getType()
    {
        return _type;
    }

    public void setType(SpeechCapabilities type)
    {
        this._type = type;
    }
}
