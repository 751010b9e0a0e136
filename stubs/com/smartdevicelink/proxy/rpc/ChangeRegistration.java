// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.Language;

public class ChangeRegistration extends RPCRequest
{
    public ChangeRegistration()
    {
        super("ChangeRegistration");
    }

    private Language _language;
    private Language _hmiDisplayLanguage;

    public Language getLanguage()
    {
        return _language;
    }

    public void setLanguage(Language language)
    {
        this._language = language;
    }

    public Language getHmiDisplayLanguage()
    {
        return _hmiDisplayLanguage;
    }

    public void setHmiDisplayLanguage(Language hmiDisplayLanguage)
    {
        this._hmiDisplayLanguage = hmiDisplayLanguage;
    }
}
