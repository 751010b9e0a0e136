package com.briroto.android.lite;

import com.briroto.android.core.GCommon;

public interface GBrirotoLite extends GCommon
{
    void eventsOccurred(GBrirotoLite briroto, int events, Object p0, Object p1);
    void stop();
}
