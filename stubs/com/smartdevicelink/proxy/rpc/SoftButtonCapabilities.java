// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

//! What the head unit's soft buttons can show; a head unit that has soft buttons reports one.
public class SoftButtonCapabilities
{
}
