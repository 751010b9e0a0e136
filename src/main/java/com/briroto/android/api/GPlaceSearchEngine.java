package com.briroto.android.api;

import com.briroto.android.core.GLatLng;

public interface GPlaceSearchEngine extends GEventSink
{
    GPlaceSearchRequest search(String searchTerm, GLatLng location, Object context);
}
