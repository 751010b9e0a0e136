// Stand-in for com.samsung.android.sdk.cup.Scup, the entry of the Samsung CUP ("Scup") SDK for the
// Gear Fit band (vendor jar, not on Maven Central). The real initialize() fails on phones without
// the band's host app; here the host is there once installHost() (the wearer's side) has run, and
// the band it reaches is the stand-in ScupConnector.
package com.samsung.android.sdk.cup;

import android.content.Context;

public class Scup
{
    private static boolean _initialized;
    private static boolean _hostInstalled;

    //! The wearer installs the band's host app on the phone.
    public static void installHost()
    {
        _hostInstalled = true;
    }

    public void initialize(Context context) throws Exception
    {
        if (null == context)
        {
            throw new IllegalArgumentException("context can not be null.");
        }
        if (!_hostInstalled)
        {
            throw new Exception("The band's host app is not installed.");
        }
        _initialized = true;
    }

    public static boolean isInitialized()
    {
        return _initialized;
    }

    public int getVersionCode()
    {
        return 1;
    }

    public String getVersionName()
    {
        return "1.0.0";
    }
}
