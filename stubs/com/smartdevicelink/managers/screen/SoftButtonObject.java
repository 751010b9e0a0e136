// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.screen;

import com.smartdevicelink.proxy.rpc.OnButtonEvent;
import com.smartdevicelink.proxy.rpc.OnButtonPress;

import java.util.List;

//! A soft button with its states; the screen manager calls its listener when it is pressed.
public class SoftButtonObject
{
    public interface OnEventListener
    {
        void onPress(SoftButtonObject softButtonObject, OnButtonPress onButtonPress);

        void onEvent(SoftButtonObject softButtonObject, OnButtonEvent onButtonEvent);
    }

    private static int _nextButtonId = 1000;

    private final String _name;
    private final List<SoftButtonState> _states;
    private final String _currentStateName;
    private final OnEventListener _onEventListener;
    private int _buttonId = _nextButtonId++;

    public SoftButtonObject(String name, List<SoftButtonState> states, String initialStateName, OnEventListener onEventListener)
    {
        _name = name;
        _states = states;
        _currentStateName = initialStateName;
        _onEventListener = onEventListener;
    }

    public String getName()
    {
        return _name;
    }

    public int getButtonId()
    {
        return _buttonId;
    }

    public void setButtonId(int buttonId)
    {
        _buttonId = buttonId;
    }

    public SoftButtonState getCurrentState()
    {
        for (SoftButtonState state : _states)
        {
            if (state.getName().equals(_currentStateName))
            {
                return state;
            }
        }
        return _states.isEmpty() ? null : _states.get(0);
    }

    public OnEventListener getOnEventListener()
    {
        return _onEventListener;
    }
}
