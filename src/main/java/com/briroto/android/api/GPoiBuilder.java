package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

public interface GPoiBuilder extends GCommon
{
    void setName(String name);
    void setLabel(String label);
    void setLocation(GLatLng location);
    void setAddress(GAddress address);
    void setProviderId(String providerId);
    void setExternalId(String externalId);
    GPoi getPoi();
}
