package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GWifiInfo extends GCommon
{
    String getSSID();

    String getBSSID();

    boolean isEqual(GWifiInfo info);
}
