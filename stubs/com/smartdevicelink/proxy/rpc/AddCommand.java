// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import java.util.List;

public class AddCommand extends RPCRequest
{
    public AddCommand()
    {
        super("AddCommand");
    }

    private Integer _cmdID;
    private MenuParams _menuParams;
    private List<String> _vrCommands;

    public Integer getCmdID()
    {
        return _cmdID;
    }

    public void setCmdID(Integer cmdID)
    {
        this._cmdID = cmdID;
    }

    public MenuParams getMenuParams()
    {
        return _menuParams;
    }

    public void setMenuParams(MenuParams menuParams)
    {
        this._menuParams = menuParams;
    }

    public List<String> getVrCommands()
    {
        return _vrCommands;
    }

    public void setVrCommands(List<String> vrCommands)
    {
        this._vrCommands = vrCommands;
    }
}
