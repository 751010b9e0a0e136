// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

public class MenuParams
{
    private Integer _parentID;
    private Integer _position;
    private String _menuName;

    public Integer getParentID()
    {
        return _parentID;
    }

    public void setParentID(Integer parentID)
    {
        this._parentID = parentID;
    }

    public Integer getPosition()
    {
        return _position;
    }

    public void setPosition(Integer position)
    {
        this._position = position;
    }

    public String getMenuName()
    {
        return _menuName;
    }

    public void setMenuName(String menuName)
    {
        this._menuName = menuName;
    }
}
