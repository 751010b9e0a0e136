// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.transport;

import android.content.Context;

//! How the proxy reaches the head unit: through the router service shared by SDL apps.
public class MultiplexTransportConfig
{
    public MultiplexTransportConfig(Context context, String appId)
    {
    }
}
