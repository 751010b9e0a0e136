package com.briroto.android.api;

import com.briroto.android.core.GArray;

public interface GCardActivity extends GEventSink
{
    String getCardId();
    GArray<GCardEvent> getEvents();
    GCardEvent getMostRecentEvent();
}
