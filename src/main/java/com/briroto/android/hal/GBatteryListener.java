package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GBatteryListener extends GCommon
{
    void updateStatus(int level, boolean plugged, boolean present);
}
