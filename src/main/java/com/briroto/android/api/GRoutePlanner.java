package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;

public interface GRoutePlanner extends GEventSink
{
    GArray<GLocation> getRoute();
    void addStop(GPlace stop);
    void addStops(GArray<GPlace> stops);
    GArray<GPlace> getStops();
    void moveStop(int fromStop, int toStop);
    void removeStop(GPlace stop);
}
