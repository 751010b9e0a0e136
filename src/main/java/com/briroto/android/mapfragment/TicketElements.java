package com.briroto.android.mapfragment;

import com.briroto.android.mapprovider.GMapElementMarker;
import com.briroto.android.mapprovider.GMapElementPolyline;

/**
 * Map elements of one ticket of a user: destination marker and track/route polyline. state holds
 * the bits set by the current refresh pass (0x01 marker, 0x02 polyline); elements whose bit stays
 * clear are removed.
 */
public class TicketElements
{
    public int state;
    public GMapElementMarker marker;
    public GMapElementPolyline polyline;
}
