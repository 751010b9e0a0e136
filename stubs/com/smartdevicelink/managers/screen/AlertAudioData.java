// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.screen;

//! What an alert says; a tone plays first unless turned off.
public class AlertAudioData
{
    private final String _spokenString;
    private boolean _playTone = true;

    public AlertAudioData(String spokenString)
    {
        _spokenString = spokenString;
    }

    public String getSpokenString()
    {
        return _spokenString;
    }

    public boolean isPlayTone()
    {
        return _playTone;
    }

    public void setPlayTone(boolean playTone)
    {
        _playTone = playTone;
    }
}
