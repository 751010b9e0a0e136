package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

public interface GPoi extends GCommon
{
    String getLabel();
    String getId();
    String getName();
    GAddress getAddress();
    GLatLng getLocation();
    String getProviderId();
    String getExternalId();
}
