package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;

public interface GTrack extends GCommon
{
    GList<GLocation> getLocations();
    GList<GLocation> getNewLocations();
    int length();
}
