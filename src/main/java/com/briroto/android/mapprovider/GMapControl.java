package com.briroto.android.mapprovider;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.n;

import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapSpan;

/**
 * Abstract base class (similar to interface) that should be implemented by various map providers.
 */

public abstract class GMapControl implements GMapFragment.FragmentListener{

    // Possible state values for a map control.
    public enum State {
        /**
         * Declaration order fixes the ordinals, from Failed = 0 to Loaded = 4. Reordering changes
         * ordinal() and compareTo results.
         */
        Failed,
        Creating,
        Created,
        Initialized,
        Loaded
    }

    /**
     * Listener for touch events on this map.
     */

    public interface OnTouchListener {

        /**
         * Event triggered when user touched the map.
         *
         * @param fragment The fragment triggering this event.
         * @param control  The control triggering this event.
         * @param lat      The latitude of the point which the user touched.
         * @param lng      The longitude of the point which the user touched.
         */

        public void onTouchOccurred(GMapFragment fragment, GMapControl control, double lat, double lng);
    }

    /**
     * Listener for map drag events.
     */

    public interface OnPanListener {

        /**
         * Event triggered when user dragged the map.
         *
         * @param fragment The fragment triggering this event.
         * @param control  The control triggering this event.
         */

        public void onPanOccurred(GMapFragment fragment, GMapControl control);
    }

    /**
     * Listener for marker clicks.
     */

    public interface OnClickMarker {

        /**
         * Event triggered when user clicked a marker.
         *
         * @param fragment The fragment triggering this event.
         * @param control  The control triggering this event.
         * @param marker   The marker that was clicked.
         */

        public void onClickMarker(GMapFragment fragment, GMapControl control, GMapElementMarker marker);
    }

    public GMapElementMarker createMarker() {
        getMarkerElement();
        throw null;
    }

    public GMapElementCircle createCircle() {
        getCircleElement();
        throw null;
    }

    public GMapElementPolyline createPolyline() {
        getPolylineElement();
        throw null;
    }

    public GMapElementGroundOverlay createGroundOverlay() {
        getGroundOverlayElement();
        throw null;
    }

    public void removeMarker(GMapElementMarker element) {
        if (null != element) {
            throw null;
        }
    }

    public void removeCircle(GMapElementCircle element) {
        if (null != element) {
            throw null;
        }
    }

    public void removePolyline(GMapElementPolyline element) {
        if (null != element) {
            throw null;
        }
    }

    public void removeGroundOverlay(GMapElementGroundOverlay element) {
        if (null != element) {
            throw null;
        }
    }

    // touch/pan listeners
    public void addOnTouchListener(OnTouchListener touchListener) { throw null; }
    public void removeOnTouchListener(OnTouchListener touchListener) { throw null; }
    public void addOnPanListener(OnPanListener panListener) { throw null; }
    public void removeOnPanListener(OnPanListener panListener) { throw null; }

    // marker listeners
    public void addOnClickMarkerListener(OnClickMarker markerListener) { throw null; }
    public void removeOnClickMarkerListener(OnClickMarker markerListener) { throw null; }

    // interface for configuring the map control
    public abstract Object getInternalControl();
    public abstract boolean isMarkerRotationSupported();
    /**
     * The layers dialog items call setMapType and enableMapLayer without consulting these
     * capability checks first.
     */
    public abstract boolean isMapTypeSupported(GMapControl.MapType type);
    public abstract boolean isMapLayerSupported(GMapControl.MapLayer layer);
    public abstract void setCenter(double lat, double lng, boolean animate);
    public abstract void setCenterAndZoom(double lat, double lng, float zoom, boolean animate);
    public abstract void setZoom(float zoom, boolean animate);
    public abstract void setSpan(GMapSpan span, int minZoom, boolean animate);
    public abstract void setCamera(double lat, double lng, float tilt, float zoom, float bearing, boolean animate);
    public abstract float getZoom();
    /**
     * The boolean returned here and by enableMapLayer is ignored by the layers dialog items.
     */
    public abstract boolean setMapType(GMapControl.MapType type);
    public abstract GMapControl.MapType getMapType();
    public abstract boolean enableMapLayer(GMapControl.MapLayer layer, boolean on);
    /**
     * MapLayerItem toggles a layer by reading this and then passing the opposite to
     * enableMapLayer.
     */
    public abstract boolean isMapLayerEnabled(GMapControl.MapLayer layer);
    public abstract void zoomIn(boolean animate);
    public abstract void zoomOut(boolean animate);
    public abstract void showBubble(GMapElementMarker marker);
    public abstract GMapSpan getSpan();
    public abstract View getViewOrAttachChildFragment(LayoutInflater inflater, n parent, int containerId);
    public abstract boolean isInteractive();
    public abstract void setInteractive(boolean interactive);


    /**
     * Returns a license string for libmapfragment's open source software.
     *
     * @param context Context that can be used to obtain system resources.
     *
     * @return String containing license information.
     */

    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        // Returns null unless a provider overrides it, so callers must handle a missing license
        // string.
        return null;
    }

    // implemented by providers to supply their own marker element
    public abstract GMapElementMarker getMarkerElement();

    // implemented by providers to supply their own circle element
    public abstract GMapElementCircle getCircleElement();

    // implemented by providers to supply their own polyline element
    public abstract GMapElementPolyline getPolylineElement();

    // implemented by providers to supply their own ground overlay element
    public abstract GMapElementGroundOverlay getGroundOverlayElement();


    // Fragment lifecycle
    @Override public void onCreateFromFragment(n fragment, Bundle savedInstanceState) {}
    /**
     * Every fragment lifecycle callback is a no-op here, so a provider overrides only the ones it
     * needs.
     */
    @Override public void onActivityCreatedFromFragment(n fragment, Bundle savedInstanceState) {}
    @Override public void onStartFromFragment(n fragment) {}
    @Override public void onResumeFromFragment(n fragment) {}
    @Override public void onPauseFromFragment(n fragment) {}
    @Override public void onStopFromFragment(n fragment) {}
    @Override public void onSaveInstanceStateFromFragment(n fragment, Bundle outState) {}
    @Override public void onDestroyViewFromFragment(n fragment) {}
    @Override public void onDestroyFromFragment(n fragment) {}
    @Override public void onConfigurationChangedFromFragment(n fragment, Configuration newConfig) {}
    @Override public void onLowMemoryFromFragment(n fragment) {}
    @Override public void onViewCreatedFromFragment(n fragment, View view, Bundle savedInstanceState) {}

    /**
     * Unknown and None have no label or icon in the layers dialog. Declaration order fixes the
     * ordinals.
     */
    public enum MapType {
        Unknown,
        None,
        Normal,
        Satellite,
        Hybrid,
        Terrain
    }

    /**
     * A new layer needs its own branches in MapLayerItem's toString and getIconRes. Otherwise its
     * row shows an empty label and icon 0.
     */
    public enum MapLayer {
        Traffic,
        Transit
    }
}
