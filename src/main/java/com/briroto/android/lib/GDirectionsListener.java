package com.briroto.android.lib;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GCommon;

public interface GDirectionsListener extends GCommon
{
    public void routeCalculated(long etaTs, long eta, GTrack track);
}
