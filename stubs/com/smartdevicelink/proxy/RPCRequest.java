// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;

public class RPCRequest extends RPCMessage
{
    private Integer _correlationID;
    private OnRPCResponseListener _onResponseListener;

    protected RPCRequest(String functionName)
    {
        super(functionName, "request");
    }

    public Integer getCorrelationID()
    {
        return _correlationID;
    }

    public void setCorrelationID(Integer correlationID)
    {
        _correlationID = correlationID;
    }

    public OnRPCResponseListener getOnRPCResponseListener()
    {
        return _onResponseListener;
    }

    public void setOnRPCResponseListener(OnRPCResponseListener listener)
    {
        _onResponseListener = listener;
    }
}
