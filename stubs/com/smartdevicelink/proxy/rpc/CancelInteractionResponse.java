// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCResponse;

public class CancelInteractionResponse extends RPCResponse
{
    public CancelInteractionResponse()
    {
        super("CancelInteraction");
    }
}
