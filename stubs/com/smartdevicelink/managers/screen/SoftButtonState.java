// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.screen;

import com.smartdevicelink.managers.file.filetypes.SdlArtwork;

public class SoftButtonState
{
    private final String _name;
    private final String _text;
    private final SdlArtwork _artwork;

    public SoftButtonState(String name, String text, SdlArtwork artwork)
    {
        _name = name;
        _text = text;
        _artwork = artwork;
    }

    public String getName()
    {
        return _name;
    }

    public String getText()
    {
        return _text;
    }

    public SdlArtwork getArtwork()
    {
        return _artwork;
    }
}
