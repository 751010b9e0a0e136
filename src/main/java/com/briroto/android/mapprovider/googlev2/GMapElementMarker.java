/*
 * Mirrors one Google Maps marker from the fields of the provider-neutral base element. On its
 * first call that passes the guards, applyChanges builds the marker from every option. After that
 * it calls only the setters whose field differs from the matching last-applied value, and returns
 * what the base class reports. destroy removes the marker from the map and forgets it.
 */
package com.briroto.android.mapprovider.googlev2;

import com.briroto.android.hal.Helpers;
import com.briroto.android.mapfragment.GMapLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GMapElementMarker extends com.briroto.android.mapprovider.GMapElementMarker
{
    protected GMapControl mapControl;
    /**
     * Null until the first successful applyChanges and again after destroy; its presence decides
     * between creating and updating.
     */
    protected Marker marker;

    GMapElementMarker(GMapControl mapControl)
    {
        this.mapControl = mapControl;
    }

    @Override
    public boolean applyChanges()
    {
        boolean didAnything = false;

        GoogleMap map = mapControl.getMap();
        // Without a map, a positive image id and a valid position, no marker is created or changed
        // and false is returned without calling the base class.
        if ((null != map) && (_imageResourceId > 0) && GMapLatLng.isValid(_latitude, _longitude, true))
        {
            if (null == marker)
            {
                MarkerOptions option = new MarkerOptions();
                option.visible(_visible);
                option.icon(BitmapDescriptorFactory.fromResource(_imageResourceId));
                option.alpha(_alpha);
                option.anchor(_anchorX, _anchorY);
                option.position(new LatLng(_latitude, _longitude));
                option.title(_title);
                option.snippet(_snippet);
                option.draggable(_draggable);
                option.flat(_flat);
                option.rotation(_rotation);

                // Every option is taken from the current fields, so no per-property comparison is
                // needed on creation.
                marker = map.addMarker(option);
            }
            else
            {
                if (_lastVisible != _visible)
                {
                    marker.setVisible(_visible);
                }
                if (_lastImageResourceId != _imageResourceId)
                {
                    marker.setIcon(BitmapDescriptorFactory.fromResource(_imageResourceId));
                }
                if (_lastAlpha != _alpha)
                {
                    marker.setAlpha(_alpha);
                }
                if ((_lastAnchorX != _anchorX) || (_lastAnchorY != _anchorY))
                {
                    marker.setAnchor(_anchorX, _anchorY);
                }
                if ((_lastLatitude != _latitude) || (_lastLongitude != _longitude))
                {
                    marker.setPosition(new LatLng(_latitude, _longitude));
                }
                // Titles are compared by content after Helpers.safeStr rather than by reference,
                // so an equal but distinct string does not trigger setTitle.
                if (!Helpers.safeStr(_lastTitle).equals(Helpers.safeStr(_title)))
                {
                    marker.setTitle(_title);
                }
                // Same content comparison as the title, applied to the snippet.
                if (!Helpers.safeStr(_lastSnippet).equals(Helpers.safeStr(_snippet)))
                {
                    marker.setSnippet(_snippet);
                }
                if (_lastDraggable != _draggable)
                {
                    marker.setDraggable(_draggable);
                }
                if (_lastFlat != _flat)
                {
                    marker.setFlat(_flat);
                }
                if (_lastRotation != _rotation)
                {
                    marker.setRotation(_rotation);
                }
            }

            // Report changes to base class.
            didAnything = super.applyChanges();
        }

        return didAnything;
    }

    @Override
    protected void destroy()
    {
        // Clearing the reference lets a later applyChanges create a fresh marker.
        if (null != marker)
        {
            marker.remove();
            marker = null;
        }
    }
}
