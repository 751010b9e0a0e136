/*
 * Builds a DELETE request that removes one point of interest at users/<self id>/pois/<poi id>.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoi;

public class UserPoiRequest extends JsonCommand
{
    public UserPoiRequest(GBriroto briroto, HandoffSink listener, GPoi poi)
    {
        m_briroto = briroto;
        this.listener = listener;
        // The poi must be a GPoiPrivate, or the cast throws here.
        m_poi = (GPoiPrivate)poi;
    }

    @Override
    public int methodType()
    {
        return METHOD_DELETE;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // The self user's id is read when the URL is built, not at construction.
        String userId = m_briroto.getUserManager().getSelf().getId();
        url.append("users/");
        url.append(userId);
        url.append("/pois/");
        url.append(m_poi.getId());
        return false;
    }

    public GBriroto m_briroto;
    public GPoiPrivate m_poi;
}
