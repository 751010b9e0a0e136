package com.briroto.android.mapprovider;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapSpan;
import com.briroto.android.util.ListenerList;

import java.util.LinkedList;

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

    public final Context _context;
    public final GMapFragment _gmapFragment;
    public final LinkedList<GMapElementMarker> _markers = new LinkedList<GMapElementMarker>();
    public final LinkedList<GMapElementCircle> _circles = new LinkedList<GMapElementCircle>();
    public final LinkedList<GMapElementPolyline> _polylines = new LinkedList<GMapElementPolyline>();
    public final LinkedList<GMapElementGroundOverlay> _groundOverlays = new LinkedList<GMapElementGroundOverlay>();
    public final ListenerList<OnTouchListener> _touchListeners = new ListenerList<OnTouchListener>();
    public final ListenerList<OnPanListener> _panListeners = new ListenerList<OnPanListener>();
    public final ListenerList<OnClickMarker> _clickMarkerListeners = new ListenerList<OnClickMarker>();

    public GMapControl(Context context, GMapFragment gmapFragment) {
        _context = context;
        _gmapFragment = gmapFragment;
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
        GMapElementMarker element = getMarkerElement();
        _markers.add(element);
        return element;
    }

    public GMapElementCircle createCircle() {
        GMapElementCircle element = getCircleElement();
        _circles.add(element);
        return element;
    }

    public GMapElementPolyline createPolyline() {
        GMapElementPolyline element = getPolylineElement();
        _polylines.add(element);
        return element;
    }

    public GMapElementGroundOverlay createGroundOverlay() {
        GMapElementGroundOverlay element = getGroundOverlayElement();
        _groundOverlays.add(element);
        return element;
    }

    public void removeMarker(GMapElementMarker element) {
        if (null != element) {
            _markers.remove(element);
            element.destroy();
        }
    }

    public void removeCircle(GMapElementCircle element) {
        if (null != element) {
            _circles.remove(element);
            element.destroy();
        }
    }

    public void removePolyline(GMapElementPolyline element) {
        if (null != element) {
            _polylines.remove(element);
            element.destroy();
        }
    }

    public void removeGroundOverlay(GMapElementGroundOverlay element) {
        if (null != element) {
            _groundOverlays.remove(element);
            element.destroy();
        }
    }

    // touch/pan listeners
    public void addOnTouchListener(OnTouchListener touchListener) { _touchListeners.add(touchListener); }
    public void removeOnTouchListener(OnTouchListener touchListener) { _touchListeners.remove(touchListener); }
    public void addOnPanListener(OnPanListener panListener) { _panListeners.add(panListener); }
    public void removeOnPanListener(OnPanListener panListener) { _panListeners.remove(panListener); }

    // marker listeners
    public void addOnClickMarkerListener(OnClickMarker markerListener) { _clickMarkerListeners.add(markerListener); }
    public void removeOnClickMarkerListener(OnClickMarker markerListener) { _clickMarkerListeners.remove(markerListener); }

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
    public abstract View getViewOrAttachChildFragment(LayoutInflater inflater, Fragment parent, int containerId);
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
    @Override public void onCreateFromFragment(Fragment fragment, Bundle savedInstanceState) {}
    /**
     * Every fragment lifecycle callback is a no-op here, so a provider overrides only the ones it
     * needs.
     */
    @Override public void onActivityCreatedFromFragment(Fragment fragment, Bundle savedInstanceState) {}
    @Override public void onStartFromFragment(Fragment fragment) {}
    @Override public void onResumeFromFragment(Fragment fragment) {}
    @Override public void onPauseFromFragment(Fragment fragment) {}
    @Override public void onStopFromFragment(Fragment fragment) {}
    @Override public void onSaveInstanceStateFromFragment(Fragment fragment, Bundle outState) {}
    @Override public void onDestroyViewFromFragment(Fragment fragment) {}
    @Override public void onDestroyFromFragment(Fragment fragment) {}
    @Override public void onConfigurationChangedFromFragment(Fragment fragment, Configuration newConfig) {}
    @Override public void onLowMemoryFromFragment(Fragment fragment) {}
    @Override public void onViewCreatedFromFragment(Fragment fragment, View view, Bundle savedInstanceState) {}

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
