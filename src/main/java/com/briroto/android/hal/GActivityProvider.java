package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GActivityProvider extends GCommon
{
    boolean isSupported();

    void registerUpdates(GActivityListener subscriber, long interval);

    void removeUpdates(GActivityListener subscriber);
}
