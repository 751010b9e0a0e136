package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;

/**
 * Plain state for one ticket's map elements (destination marker, route, trail), with no
 * behaviour of its own; MapLayerCommon reads and writes the fields directly.
 */
public class TicketElementHolder
    implements GCommon
{
    //  Destination marker and its look.
    public GMapAnnotation          _destinationAnnotation;
    public boolean                 _isDestinationVisible;
    public boolean                 _isDestinationBubbleVisible;
    public String                  _destinationColor;
    public GDrawable               _destinationMarkerImage;
    public boolean                 _hasCustomDestinationDrawable;

    //  Route to the destination.
    public GMapPath                _routePath;
    public boolean                 _isRouteVisible;
    public String                  _routeColor;
    public float                   _routeWidth;

    //  Trail of past locations, cut into segments.
    public GPathSegmentListBuilder _trailSegmentListBuilder;
    public boolean                 _isTrailVisible;
    public String                  _pathColor;
    public String                  _pathColorExpired;
    public float                   _trailWidth;

    //  Whether the travel mode is shown.
    public boolean                 _isTravelModeVisible;
}
