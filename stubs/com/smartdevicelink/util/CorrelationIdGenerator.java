// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.util;

//! Hands out increasing ids to match responses to requests.
public class CorrelationIdGenerator
{
    private static int _next = 65535;

    public static synchronized int generateId()
    {
        return ++_next;
    }
}
