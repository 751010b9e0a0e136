/*
 * Mirrors one Google Maps polyline from the base element's style fields and its track. Each
 * applyChanges converts the track's locations into a fresh LatLng list. It then either creates the
 * polyline with that list, or updates the changed style properties and replaces the points. A
 * track with fewer than two locations stops the call before anything on the map is touched.
 * destroy removes the polyline.
 */
package com.briroto.android.mapprovider.googlev2;

import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class GMapElementPolyline extends com.briroto.android.mapprovider.GMapElementPolyline
{
    protected GMapControl mapControl;
    protected Polyline polyline;

    GMapElementPolyline(GMapControl mapControl)
    {
        this.mapControl = mapControl;
    }

    @Override
    public boolean applyChanges()
    {
        boolean didAnything = false;

        GoogleMap map = mapControl.getMap();
        if (null != map)
        {
            // Extract out the coordinates (as we'll be reusing them potentially).
            ArrayList<LatLng> coordinates = null;
            // A null track skips point extraction; the polyline is still created or updated, just
            // without point changes.
            if (null != track)
            {
                // Don't allow down to just single point.
                int length = track.length();
                // Zero or one location returns false at once, leaving any existing polyline and
                // the base class state unchanged.
                if (length <= 1)
                {
                    return false;
                }

                // Add all the points.
                GList<GLocation> locs = track.getLocations();
                if (null != locs)
                {
                    // Presized to the location count so the list does not grow while filling.
                    coordinates = new ArrayList<LatLng>(locs.length());
                    for (GLocation loc : locs)
                    {
                        LatLng pt = new LatLng(loc.getLatitude(), loc.getLongitude());
                        coordinates.add(pt);
                    }
                }
            }

            // 1. Create new polyline if doesn't yet exist.
            if (null == polyline)
            {
                PolylineOptions options = new PolylineOptions();
                options.visible(_visible);
                options.zIndex(_zIndex);
                options.color(_color);
                options.width(_width);
                // Without locations the polyline is created empty.
                if (null != coordinates)
                {
                    options.addAll(coordinates);
                }
                polyline = map.addPolyline(options);
            }
            else
            {
                // 2. Apply changes to existing polyline.
                if (_lastVisible != _visible)
                {
                    polyline.setVisible(_visible);
                }
                if (_lastZIndex != _zIndex)
                {
                    polyline.setZIndex(_zIndex);
                }
                if (_lastColor != _color)
                {
                    polyline.setColor(_color);
                }
                if (_lastWidth != _width)
                {
                    polyline.setWidth(_width);
                }
                // Points are replaced on every call that has coordinates, with no comparison to
                // the previous track, unlike the style properties above.
                if (null != coordinates)
                {
                    polyline.setPoints(coordinates);
                }
            }

            // 3. Report changes to base class.
            didAnything = super.applyChanges();
        }

        return didAnything;
    }

    @Override
    protected void destroy()
    {
        // Clearing the reference makes the next applyChanges create a new polyline.
        if (null != polyline)
        {
            polyline.remove();
            polyline = null;
        }
    }
}
