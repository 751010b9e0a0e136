package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Places shown as icon markers (image annotations, type 1). A tapped marker is reported to the
 * listener and becomes the selected marker. Following modes as in MapLayerPlaces: 2 to 5 fit all
 * markers, 6 the selected one.
 */
public class MapLayerMarkers implements GMapLayerMarkers
{
    public final GHashtable placeAnnotations = new GHashtable();
    public GMapProvider mapProvider;
    public GBriroto briroto;
    public GPlace selectedPlace;
    public GMapLayerMarkersListener markersListener;
    public MapLayerCommon layerCommon;
    public boolean started = false;

    ///////////////////////////////////////////////////
    // GMapLayerMarkers
    ///////////////////////////////////////////////////

    public void setMapLayerMarkersListener(GMapLayerMarkersListener listener)
    {
        markersListener = listener;
    }

    /**
     * Needs the layer started. A place already shown keeps its marker.
     */
    public void addMarker(GPlace place, GDrawable icon)
    {
        if (!started || (null == place) || placeAnnotations.containsKey(place))
        {
            return;
        }
        GMapAnnotation annotation = mapProvider.createAnnotation(1);
        annotation.setPosition(place);
        annotation.setProperty(7, icon);
        annotation.setProperty(3, true);
        mapProvider.addAnnotation(annotation);
        placeAnnotations.put(place, annotation);

        GMapLayerListener listener = layerCommon.getLayerListener();
        if (null != listener)
        {
            listener.activeRegionChanged();
        }
    }

    public void setSelectedMarker(GPlace place)
    {
        selectedPlace = place;
        GMapLayerListener listener = layerCommon.getLayerListener();
        if (null != listener)
        {
            listener.activeRegionChanged();
        }
    }

    ///////////////////////////////////////////////////
    // GMapLayer
    ///////////////////////////////////////////////////

    public void setLayerListener(GMapLayerListener layerListener)
    {
        layerCommon.setLayerListener(layerListener);
    }

    public void setConfiguration(GPrimitive configuration)
    {
        layerCommon.setConfiguration(configuration);
    }

    public void setFollowingMode(int followingMode)
    {
        layerCommon.setFollowingMode(followingMode);
    }

    public int getFollowingMode()
    {
        return layerCommon.getFollowingMode();
    }

    public GMapRegion getFollowRegion()
    {
        GMapRegion followRegion = null;
        int followingMode = layerCommon.getFollowingMode();
        if ((2 <= followingMode) && (followingMode <= 5))
        {
            GVector latLngs = new GVector();
            Enumeration e = placeAnnotations.keys();
            while (e.hasMoreElements())
            {
                latLngs.addElement(e.nextElement());
            }
            followRegion = layerCommon.followRegionForLatLngs(latLngs);
        }
        else if ((6 == followingMode) && (null != selectedPlace))
        {
            followRegion = new MapRegion(selectedPlace.getLatitude(), selectedPlace.getLongitude(),
                                         selectedPlace.getLatitude(), selectedPlace.getLongitude());
        }
        if (null != followRegion)
        {
            followRegion.capToMinimumSpan(layerCommon.getMinimumSpan());
        }
        return followRegion;
    }

    public void mapRegionWasChanged(boolean locallyInitiated)
    {
        layerCommon.mapRegionWasChanged(locallyInitiated);
    }

    public void userMapMovement()
    {
        layerCommon.userMapMovement();
    }

    public void locationWasTapped(GLatLng location)
    {
    }

    public void locationWasLongPressed(GLatLng location)
    {
    }

    public void annotationWasSelected(GMapAnnotation annotation)
    {
        Enumeration e = placeAnnotations.keys();
        while (e.hasMoreElements())
        {
            GPlace place = (GPlace)e.nextElement();
            if (placeAnnotations.get(place) == annotation)
            {
                setSelectedMarker(place);
                if (null != markersListener)
                {
                    markersListener.markerWasTapped(Helpers.<GMapLayerMarkers>wrapThis(this), place);
                }
                break;
            }
        }
    }

    ///////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////

    public void start(GBriroto briroto, GMapProvider mapProvider)
    {
        if (!started && (null != briroto) && (null != mapProvider))
        {
            this.briroto = briroto;
            this.mapProvider = mapProvider;
            layerCommon = new MapLayerCommon(briroto, mapProvider);
            layerCommon.start();
            // Markers do not move the camera until a screen asks for it.
            layerCommon.setFollowingMode(1);
            started = true;
        }
    }

    public void stop()
    {
        if (started)
        {
            Enumeration e = placeAnnotations.keys();
            while (e.hasMoreElements())
            {
                mapProvider.removeAnnotation((GMapAnnotation)placeAnnotations.get(e.nextElement()));
            }
            placeAnnotations.clear();
            layerCommon.stop();
            started = false;
        }
        mapProvider = null;
        markersListener = null;
    }
}
