// Stand-in for the host-service connection of the Samsung CUP ("Scup") SDK for the Gear Fit band
// (vendor jar, not on Maven Central). The real one binds to the band's host app on the phone and
// reads its properties; the band and its host can't be had, so the properties are those of the
// band the stand-in ScupConnector plays (432 x 128 screen) and registration is kept here.
package com.samsung.android.sdk.cup;

import java.util.HashMap;

public abstract class ScupServiceConnection extends CommandWriter
{
    private final HashMap<String, String> _properties = new HashMap<String, String>();
    private boolean _registered = true;

    protected ScupServiceConnection()
    {
        _properties.put("WIDTH", "432");
        _properties.put("HEIGHT", "128");
        _properties.put("DPI", "245");
        _properties.put("DIALOGSIZELIMIT", "1048576");
        _properties.put("VERSIONCODE", "1");
        _properties.put("MAJORVERSION", "1");
        _properties.put("MINORVERSION", "0");
        _properties.put("PATCHVERSION", "0");
    }

    public String getProperty(String name)
    {
        return _properties.get(name);
    }

    //! Whether this app is registered with the band's host (shown in its app list).
    public boolean isRegistered()
    {
        return _registered;
    }

    public boolean setRegistered(boolean registered)
    {
        _registered = registered;
        return true;
    }
}
