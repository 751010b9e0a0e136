/*
 * Keeps a caller-supplied set of map annotations and paths, putting each on the map provider and
 * recording it so the follow region can frame them and stop can take them off again. start builds
 * a MapLayerTicketHistory child, starts it and sets following mode 2. Most GMapLayer calls go
 * straight to that child, so start must run with non-null arguments first, because layer is null
 * until then. Each add or remove goes to the provider, then to the local list, then tells the
 * child's layer listener, if any, that the active region changed. Selections reach the custom
 * listener only for annotations this layer holds.
 */
package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class MapLayerCustom implements GMapLayerCustom
{
    // external references
    public GBriroto                       briroto;
    public GMapProvider                   mapProvider;

    // child layer
    public MapLayerTicketHistory          layer;

    // annotations/paths on the map
    public final GVector                  annotations;
    public final GVector                  paths;

    // listener
    public GMapLayerCustomListener        listener;

    // state
    public boolean                        started;

    public MapLayerCustom()
    {
        // state
        started = false;

        // allocations
        annotations = new GVector();
        paths = new GVector();
    }

    //
    // GMapLayer
    //

    @Override
    public int getFollowingMode()
    {
        return layer.getFollowingMode();
    }

    @Override
    public void setFollowingMode(int followingMode)
    {
        layer.setFollowingMode(followingMode);
    }

    @Override
    public void mapRegionWasChanged(boolean controlled)
    {
        layer.mapRegionWasChanged(controlled);
    }

    @Override
    public void locationWasTapped(GLatLng location)
    {
        // nothing to do
    }

    @Override
    public void locationWasLongPressed(GLatLng location)
    {
        // nothing to do
    }

    @Override
    public void annotationWasSelected(GMapAnnotation annotation)
    {
        if (null != listener)
        {
            // Matching is by reference, so a different object is not forwarded even if it looks
            // the same. The break stops at the first match, so the listener gets at most one call.
            for (int i=0, s=annotations.length(); i<s; ++i)
            {
                // see if annotation matches one of the annotations we own, if
                // so forward the selection
                if (annotation == annotations.at(i))
                {
                    listener.layerAnnotationWasSelected(Helpers.wrapThis(this), annotation);
                    break;
                }
            }
        }
    }

    @Override
    public GMapRegion getFollowRegion()
    {
        GMapRegion region = null;
        int followingMode = layer.getFollowingMode();
        // Only mode 2 gives a region. Any other mode returns null, even when annotations are
        // present.
        if (followingMode == 2)
        {
            GVector points = new GVector();

            // collect annotation points
            for (int i=0, s=annotations.length(); i<s; ++i)
            {
                GMapAnnotation annotation = (GMapAnnotation)annotations.at(i);
                points.addElement(annotation.getPosition());
            }

            // collect path points
            for (int i=0, s=paths.length(); i<s; ++i)
            {
                GMapPath path = (GMapPath)paths.at(i);
                // Each path adds two corner points, its min and max, so its whole extent fits. For
                // example, one annotation and one path give three points.
                points.addElement(path.getMinLatLng());
                points.addElement(path.getMaxLatLng());
            }

            // calculate follow region
            region = layer.followRegionForLatLngs(points);
            if (region != null)
            {
                // Widens a region that is too small, such as one built from a single annotation,
                // to the child's minimum span.
                region.capToMinimumSpan(layer.getMinimumSpan());
            }
        }

        return region;
    }

    //
    // GMapLayerCustom
    //

    @Override
    public void setMapLayerCustomListener(GMapLayerCustomListener listener)
    {
        this.listener = listener;
    }

    @Override
    public GMapAnnotation createAnnotation(int style)
    {
        // Only builds the annotation. Nothing is shown or tracked until addAnnotation runs.
        return mapProvider.createAnnotation(style);
    }

    @Override
    public void addAnnotation(GMapAnnotation annotation)
    {
        // The list is updated before the region notice, so a listener that calls getFollowRegion
        // already sees the new annotation.
        mapProvider.addAnnotation(annotation);
        annotations.addElement(annotation);

        if (layer.getLayerListener() != null)
        {
            layer.getLayerListener().activeRegionChanged();
        }
    }

    @Override
    public void removeAnnotation(GMapAnnotation annotation)
    {
        mapProvider.removeAnnotation(annotation);
        // The annotation is taken out of the list before the notice, so the recomputed region no
        // longer includes it.
        annotations.removeElement(annotation);

        if (layer.getLayerListener() != null)
        {
            layer.getLayerListener().activeRegionChanged();
        }
    }

    @Override
    public GMapPath createPath(int style)
    {
        return mapProvider.createPath(style);
    }

    @Override
    public void addPath(GMapPath path)
    {
        mapProvider.addPath(path);
        paths.addElement(path);

        if (layer.getLayerListener() != null)
        {
            layer.getLayerListener().activeRegionChanged();
        }
    }

    @Override
    public void removePath(GMapPath path)
    {
        mapProvider.removePath(path);
        paths.removeElement(path);

        if (layer.getLayerListener() != null)
        {
            layer.getLayerListener().activeRegionChanged();
        }
    }

    @Override
    public void setConfiguration(GPrimitive mapConfig)
    {
        layer.setConfiguration(mapConfig);
    }

    @Override
    public void setLayerListener(GMapLayerListener listener)
    {
        layer.setLayerListener(listener);
    }

    @Override
    public void userMapMovement()
    {
        layer.userMapMovement();
    }

    @Override
    public void start(GBriroto instance, GMapProvider provider)
    {
        // A repeat start or a null argument is ignored, and the earlier references stay in place.
        if (!started && instance != null && provider != null)
        {
            // store references
            briroto = instance;
            mapProvider = provider;

            // setup map proxy
            layer = new MapLayerTicketHistory(instance, provider, 0);
            layer.start();

            // set follow mode
            layer.setFollowingMode(2);

            // we're started
            started = true;
        }
    }

    /**
     * Teardown runs only when started, but the listener and provider are cleared on every call, so
     * start must run again before createAnnotation or createPath.
     */
    @Override
    public void stop()
    {
        // don't stop if we haven't started
        if (started)
        {
            // remove annotations
            for (int i=0, s=annotations.length(); i<s; ++i)
            {
                final GMapAnnotation annotation = (GMapAnnotation)annotations.at(i);
                mapProvider.removeAnnotation(annotation);
            }
            // The list is emptied only after the loop, so removing items cannot shift the indices
            // the loop walks.
            annotations.removeAllElements();

            // remove paths
            for (int i=0, s=paths.length(); i<s; ++i)
            {
                final GMapPath path = (GMapPath)paths.at(i);
                mapProvider.removePath(path);
            }
            paths.removeAllElements();

            // clear child layer
            layer.stop();

            // reset state
            started = false;
        }

        // clear external listeners
        listener = null;

        // clear map provider
        mapProvider = null;
    }
}
