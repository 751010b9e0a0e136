// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import java.util.List;

public class Choice
{
    private Integer _choiceID;
    private String _menuName;
    private List<String> _vrCommands;
    private Image _image;

    public Integer getChoiceID()
    {
        return _choiceID;
    }

    public void setChoiceID(Integer choiceID)
    {
        this._choiceID = choiceID;
    }

    public String getMenuName()
    {
        return _menuName;
    }

    public void setMenuName(String menuName)
    {
        this._menuName = menuName;
    }

    public List<String> getVrCommands()
    {
        return _vrCommands;
    }

    public void setVrCommands(List<String> vrCommands)
    {
        this._vrCommands = vrCommands;
    }

    public Image getImage()
    {
        return _image;
    }

    public void setImage(Image image)
    {
        this._image = image;
    }
}
