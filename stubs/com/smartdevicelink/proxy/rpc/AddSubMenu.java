// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;

public class AddSubMenu extends RPCRequest
{
    public AddSubMenu()
    {
        super("AddSubMenu");
    }

    private Integer _menuID;
    private String _menuName;

    public Integer getMenuID()
    {
        return _menuID;
    }

    public void setMenuID(Integer menuID)
    {
        this._menuID = menuID;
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
