// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

//! The SDL message version the app asks for (null: the library's own).
public class SdlMsgVersion
{
}
