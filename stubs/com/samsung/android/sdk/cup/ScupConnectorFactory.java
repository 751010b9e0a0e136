// Stand-in for the connector factory of the Samsung CUP ("Scup") SDK for the Gear Fit band (vendor
// jar, not on Maven Central): every dialog and the device object share one link, the band that
// ScupConnector plays.
package com.samsung.android.sdk.cup;

import android.content.Context;

public class ScupConnectorFactory
{
    private static ScupConnector _band;

    public static synchronized ScupConnector getConnector(Context context)
    {
        if (null == _band)
        {
            _band = new ScupConnector();
        }
        return _band;
    }

    public static ScupConnector create(Context context)
    {
        return getConnector(context);
    }
}
