package com.briroto.android.lib;

import com.briroto.android.hal.GWifiListener;
import com.briroto.android.hal.GWifiProvider;

public interface GWifiManager extends GWifiListener
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void add(HotspotMonitor monitor);
    public void setActive(boolean active);
    public GWifiProvider getWifiProvider();
}
