package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GWifiProvider extends GCommon
{
    void start(GWifiListener listener);

    void stop();

    GWifiInfo getConnectionInfo();

    void enablePulling(boolean enable, int seconds);
}
