package com.briroto.android.api;

import com.briroto.android.core.GArray;

public interface GPoiManager extends GEventSink
{
    GArray<GPoi> getPois();
    void removePoi(GPoi poi);
}
