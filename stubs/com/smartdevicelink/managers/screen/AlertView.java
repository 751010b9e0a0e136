// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.screen;

import java.util.List;

public class AlertView
{
    private String _text;
    private String _secondaryText;
    //! Seconds the alert stays up.
    private int _timeout = 5;
    private AlertAudioData _audio;
    private List<SoftButtonObject> _softButtons;

    public static class Builder
    {
        private final AlertView _alertView = new AlertView();

        public Builder setText(String text)
        {
            _alertView._text = text;
            return this;
        }

        public Builder setSecondaryText(String secondaryText)
        {
            _alertView._secondaryText = secondaryText;
            return this;
        }

        public Builder setTimeout(int timeout)
        {
            _alertView._timeout = timeout;
            return this;
        }

        public Builder setAudio(AlertAudioData audio)
        {
            _alertView._audio = audio;
            return this;
        }

        public Builder setSoftButtons(List<SoftButtonObject> softButtons)
        {
            _alertView._softButtons = softButtons;
            return this;
        }

        public AlertView build()
        {
            return _alertView;
        }
    }

    public String getText()
    {
        return _text;
    }

    public String getSecondaryText()
    {
        return _secondaryText;
    }

    public int getTimeout()
    {
        return _timeout;
    }

    public AlertAudioData getAudio()
    {
        return _audio;
    }

    public List<SoftButtonObject> getSoftButtons()
    {
        return _softButtons;
    }
}
