/*
 * Builds a GET request for one POI of the signed-in user, sending the result to the HandoffSink
 * passed in.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoi;

/**
 * Request addressing a POI of the current user.
 */
public class PoiRequest extends JsonCommand
{
    public PoiRequest(GBriroto briroto, HandoffSink result, GPoi poi)
    {
        super();

        m_briroto = briroto;
        this.listener = result;
        m_poi = (GPoiPrivate)poi;
    }

    @Override
    public int methodType()
    {
        return METHOD_GET;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        // getSelf() is dereferenced directly, so a self user must exist. For self id u1 and POI id
        // p9 the path is users/u1/pois/p9.
        String userId = m_briroto.getUserManager().getSelf().getId();
        builder.append("users/").append(userId).append("/pois/").append(m_poi.getId());
        return false;
    }

    public GBriroto m_briroto;
    public GPoiPrivate m_poi;
}
