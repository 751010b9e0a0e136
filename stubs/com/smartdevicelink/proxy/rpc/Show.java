// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import java.util.List;

public class Show extends RPCRequest
{
    public Show()
    {
        super("Show");
    }

    private String _mainField1;
    private String _mainField2;
    private String _mainField3;
    private String _mainField4;
    private Image _graphic;
    private List<SoftButton> _softButtons;
    private TextAlignment _alignment;

    public String getMainField1()
    {
        return _mainField1;
    }

    public void setMainField1(String mainField1)
    {
        this._mainField1 = mainField1;
    }

    public String getMainField2()
    {
        return _mainField2;
    }

    public void setMainField2(String mainField2)
    {
        this._mainField2 = mainField2;
    }

    public String getMainField3()
    {
        return _mainField3;
    }

    public void setMainField3(String mainField3)
    {
        this._mainField3 = mainField3;
    }

    public String getMainField4()
    {
        return _mainField4;
    }

    public void setMainField4(String mainField4)
    {
        this._mainField4 = mainField4;
    }

    public Image getGraphic()
    {
        return _graphic;
    }

    public void setGraphic(Image graphic)
    {
        this._graphic = graphic;
    }

    public List<SoftButton> getSoftButtons()
    {
        return _softButtons;
    }

    public void setSoftButtons(List<SoftButton> softButtons)
    {
        this._softButtons = softButtons;
    }

    public TextAlignment getAlignment()
    {
        return _alignment;
    }

    public void setAlignment(TextAlignment alignment)
    {
        this._alignment = alignment;
    }
}
