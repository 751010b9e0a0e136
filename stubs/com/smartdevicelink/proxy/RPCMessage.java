// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy;

public class RPCMessage
{
    private final String _functionName;
    private final String _messageType;

    protected RPCMessage(String functionName, String messageType)
    {
        _functionName = functionName;
        _messageType = messageType;
    }

    public String getFunctionName()
    {
        return _functionName;
    }

    //! "request", "response" or "notification".
    public String getMessageType()
    {
        return _messageType;
    }
}
