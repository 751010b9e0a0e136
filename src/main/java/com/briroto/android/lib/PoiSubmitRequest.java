package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Sends updated data for an existing POI to the server.
 *
 */
public class PoiSubmitRequest extends JsonCommand
{
    /**
     * Constructs the request.
     * @param briroto Briroto object we're associated with
     * @param listener receiver of the response
     * @param poi POI to alter
     * @param update new POI data
     */
    public PoiSubmitRequest(GBriroto briroto, HandoffSink listener, GPoi poi, GPoi update)
    {
        m_briroto = briroto;
        this.listener = listener;
        // Both POIs are cast to GPoiPrivate, so a GPoi that doesn't implement it throws
        // ClassCastException here, at construction.
        m_poi = (GPoiPrivate)poi;
        m_update = (GPoiPrivate)update;
    }

    /**
     * @see com.briroto.android.lib.JsonCommand#methodType()
     */
    @Override
    public int methodType() {
        return METHOD_PUT;
    }

    /**
     * @see com.briroto.android.lib.JsonCommand#post()
     */
    @Override
    public String post()
    {
        // The body is built from the update alone; which POI changes is decided by the URL.
        GPrimitive root = PoiSerializer.writePoi(m_update, true);
        return JsonSerializer.toString(root);
    }

    /**
     * @see com.briroto.android.lib.JsonCommand#url(StringBuilder)
     */
    @Override
    public boolean url(StringBuilder sb)
    {
        sb.append("users/self/pois/");
        // The target is the original POI's id, so an id carried in the update cannot redirect the
        // request.
        sb.append(m_poi.getId());
        return false;
    }

    /**
     * Briroto object we're associated with.
     */
    public GBriroto m_briroto;

    /**
     * POI to alter.
     */
    public GPoiPrivate m_poi;

    /**
     * POI update data.
     */
    public GPoiPrivate m_update;
}
