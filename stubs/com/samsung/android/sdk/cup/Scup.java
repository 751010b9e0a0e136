// Stand-in for com.samsung.android.sdk.cup.Scup, the entry of the Samsung CUP ("Scup") SDK for the
// Gear Fit band (vendor jar, not on Maven Central). The real initialize() fails on phones without
// the band's host app; here the stand-in band (ScupConnector) is always there.
package com.samsung.android.sdk.cup;

import android.content.Context;

public class Scup
{
    private static boolean _initialized;

    public void initialize(Context context) throws Exception
    {
        if (null == context)
        {
            throw new IllegalArgumentException("context can not be null.");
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
