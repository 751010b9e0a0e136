package com.briroto.android.mapfragment;

import com.briroto.android.mapprovider.GMapElementCircle;
import com.briroto.android.mapprovider.GMapElementGroundOverlay;
import com.briroto.android.mapprovider.GMapElementMarker;
import com.briroto.android.mapprovider.GMapElementPolyline;

import java.util.HashMap;

/**
 * Map elements of one user: accuracy circle, icon overlay and marker, self track, and the
 * elements of each ticket (by ticket code). state holds the bits set by the current refresh pass
 * (0x01 circle, 0x02 overlay and marker, 0x04 polyline).
 */
public class UserElements
{
    public int state;
    public GMapElementCircle circle;
    public GMapElementGroundOverlay overlay;
    public GMapElementMarker marker;
    public GMapElementPolyline polyline;
    public HashMap<String, TicketElements> ticketElements;
}
