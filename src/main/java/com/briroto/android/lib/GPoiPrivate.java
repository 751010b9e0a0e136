package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;
import com.briroto.android.api.GAddress;
import com.briroto.android.api.GPoi;

public interface GPoiPrivate extends GPoi
{
    public GPoiPrivate clone();
    public void merge(GPoi source);
    public void setAddress(GAddress addr);
    public void setExternalId(String value);
    public void setId(String value);
    public void setLabel(String value);
    public void setLocation(GLatLng loc);
    public void setName(String value);
    public void setProviderId(String value);
}
