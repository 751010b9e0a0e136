// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.enums.SystemAction;

public class SoftButton
{
    private SoftButtonType _type;
    private String _text;
    private Image _image;
    private Boolean _isHighlighted;
    private Integer _softButtonID;
    private SystemAction _systemAction;

    public SoftButtonType getType()
    {
        return _type;
    }

    public void setType(SoftButtonType type)
    {
        this._type = type;
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        this._text = text;
    }

    public Image getImage()
    {
        return _image;
    }

    public void setImage(Image image)
    {
        this._image = image;
    }

    public void setIsHighlighted(Boolean isHighlighted)
    {
        this._isHighlighted = isHighlighted;
    }

    public Integer getSoftButtonID()
    {
        return _softButtonID;
    }

    public void setSoftButtonID(Integer softButtonID)
    {
        this._softButtonID = softButtonID;
    }

    public void setSystemAction(SystemAction systemAction)
    {
        this._systemAction = systemAction;
    }
}
