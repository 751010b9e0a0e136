// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers;

public interface SdlManagerListener
{
    //! The app is registered with the head unit and the managers are ready.
    void onStart();

    void onDestroy();

    void onError(String info, Exception e);
}
