// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.enums.Result;

public class RPCResponse extends RPCMessage
{
    private Integer _correlationID;
    private Boolean _success;
    private Result _resultCode;
    private String _info;

    protected RPCResponse(String functionName)
    {
        super(functionName, "response");
    }

    public Integer getCorrelationID()
    {
        return _correlationID;
    }

    public void setCorrelationID(Integer correlationID)
    {
        _correlationID = correlationID;
    }

    public Boolean getSuccess()
    {
        return _success;
    }

    public void setSuccess(Boolean success)
    {
        _success = success;
    }

    public Result getResultCode()
    {
        return _resultCode;
    }

    public void setResultCode(Result resultCode)
    {
        _resultCode = resultCode;
    }

    public String getInfo()
    {
        return _info;
    }
}
