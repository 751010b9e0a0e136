package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GEventListener extends GCommon
{
    void eventsOccurred(GBriroto briroto, int listener, int events, Object obj);
}
