/*
 * Builds a point of interest on an empty instance or on a clone of the given one, forwarding each
 * setter to it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GPoiBuilder;
import com.briroto.android.core.GLatLng;

public class PoiBuilder implements GPoiBuilder
{
    public PoiBuilder(GPoi poi)
    {
        _poi = poi == null
                ? new PoiImpl()
                : ((GPoiPrivate) poi).clone();
    }

    @Override
    public void setName(String name)
    {
        _poi.setName(name);
    }

    @Override
    public void setLabel(String label)
    {
        _poi.setLabel(label);
    }

    @Override
    public void setLocation(GLatLng location)
    {
        _poi.setLocation(location);
    }

    @Override
    public void setAddress(GAddress address)
    {
        _poi.setAddress(address);
    }

    @Override
    public void setProviderId(String providerId)
    {
        _poi.setProviderId(providerId);
    }

    @Override
    public void setExternalId(String externalId)
    {
        _poi.setExternalId(externalId);
    }

    @Override
    public GPoi getPoi()
    {
        // Label, name and location are required, and until all three are set this returns null;
        // address, provider id and external id are optional. When complete, the working object
        // itself is returned, not a copy.
        if (_poi.getLabel() != null && _poi.getName() != null && _poi.getLocation() != null)
        {
            return _poi;
        }

        return null;
    }

    public GPoiPrivate _poi;
}
