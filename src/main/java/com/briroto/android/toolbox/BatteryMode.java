package com.briroto.android.toolbox;

/**
 * The app's battery mode setting: 1 normal, 2 battery saver.
 */
public class BatteryMode
{
    public int getMode()
    {
        return _mode;
    }

    public void setMode(int mode)
    {
        _mode = mode;
    }

    private int _mode = 1;
}
