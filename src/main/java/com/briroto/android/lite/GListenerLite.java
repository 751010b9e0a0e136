package com.briroto.android.lite;

import com.briroto.android.core.GCommon;

public interface GListenerLite extends GCommon
{
    void eventsOccurred(GBrirotoLite src, int events, Object param1, Object param2);
}
