package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

public interface GPlaceSearchRequest extends GCommon
{
    String getSearchTerm();
    GLatLng getLocation();
    Object getContext();
}
