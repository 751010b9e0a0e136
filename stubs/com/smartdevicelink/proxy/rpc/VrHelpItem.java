// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

public class VrHelpItem
{
    private String _text;
    private Integer _position;

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        this._text = text;
    }

    public Integer getPosition()
    {
        return _position;
    }

    public void setPosition(Integer position)
    {
        this._position = position;
    }
}
