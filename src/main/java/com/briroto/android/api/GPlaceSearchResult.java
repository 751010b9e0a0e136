package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

public interface GPlaceSearchResult extends GCommon
{
    GLatLng getLocation();
    String getName();
    String getAddress();
    String getUrl();
    GImage getIcon();
    GArray<String> getPhoneNumberTypes();
    GArray<String> getPhoneNumbers();
}
