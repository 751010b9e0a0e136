/*
 * Shows a plain image as a Google Maps marker centered on its coordinate. The marker starts with
 * an empty drawable and receives its real icon, visibility and alpha through the property setters.
 * Each setter then passes the value on to the superclass.
 */
package com.briroto.android.controls.map.google;

import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.core.GCommon;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class MapAnnotationImage extends MapAnnotation
{
    public MapAnnotationImage()
    {
        super(1);
    }

    @Override
    public void setMarker(Marker marker)
    {
        marker.hideInfoWindow();
        // Center anchor puts the image's middle, not its bottom edge, on the coordinate.
        marker.setAnchor(0.5f, 0.5f);
        int iconId = com.briroto.android.map.glympsemapresources.R.drawable.empty;
        BitmapDescriptor icon;
        // build the icon descriptor for the empty drawable through the maps factory
        icon = BitmapDescriptorFactory.fromResource(iconId);
        // hand the icon to the marker
        marker.setIcon(icon);
        // Stored once setup is done; the setters below use it without a null check, so setMarker
        // must run before any property arrives.
        this.marker = marker;
    }

    @Override
    public void setProperty(int id, GCommon value)
    {
        if (7 == id) {
            if (value != null) {
                BitmapDrawable image = ((GDrawableExt)value).getImage();
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(image.getBitmap()));
            }
        }
        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, boolean value)
    {
        if (3 == id) {
            marker.setVisible(value);
        }
        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, float value)
    {
        if (9 == id) {
            marker.setAlpha(value);
        }
        super.setProperty(id, value);
    }

    @Override
    public void remove()
    {
        if (marker != null) {
            marker.remove();
        }
    }

}
