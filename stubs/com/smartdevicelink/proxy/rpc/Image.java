// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.ImageType;

public class Image
{
    private String _value;
    private ImageType _imageType;

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        this._value = value;
    }

    public ImageType getImageType()
    {
        return _imageType;
    }

    public void setImageType(ImageType imageType)
    {
        this._imageType = imageType;
    }
}
