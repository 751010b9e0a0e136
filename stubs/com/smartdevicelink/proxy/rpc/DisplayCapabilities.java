// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.rpc.enums.DisplayType;
import java.util.List;

public class DisplayCapabilities
{
    private DisplayType _displayType;
    private List<String> _templatesAvailable;
    private Boolean _graphicSupported;

    public DisplayType getDisplayType()
    {
        return _displayType;
    }

    public void setDisplayType(DisplayType displayType)
    {
        this._displayType = displayType;
    }

    public List<String> getTemplatesAvailable()
    {
        return _templatesAvailable;
    }

    public void setTemplatesAvailable(List<String> templatesAvailable)
    {
        this._templatesAvailable = templatesAvailable;
    }

    public Boolean getGraphicSupported()
    {
        return _graphicSupported;
    }

    public void setGraphicSupported(Boolean graphicSupported)
    {
        this._graphicSupported = graphicSupported;
    }
}
