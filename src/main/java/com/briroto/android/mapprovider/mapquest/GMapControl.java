/*
 * Implements the map control on a MapQuest MapView. The constructor builds the view, registers for
 * its events, applies the fragment's initial center and zoom, creates the annotation bubble and
 * reports Initialized; mapLoaded later reports Loaded. Camera calls go through the view's
 * MapController only while a view exists, with zoom rounded to whole levels and heading and tilt
 * dropped. MyMapView records the geographic point of each touch-down in touchedPoint, and
 * whichever of touch() or onMarkerTouched runs first consumes it. Redraws are merged through a
 * Handler and the refreshPending flag, and any invalidate cancels a queued one.
 */
package com.briroto.android.mapprovider.mapquest;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briroto.android.hal.Helpers;
import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapLatLng;
import com.briroto.android.mapfragment.GMapSpan;
import com.briroto.android.mapprovider.GMapControl.MapLayer;
import com.briroto.android.mapprovider.GMapControl.MapType;
import com.briroto.android.mapprovider.GMapControl.OnTouchListener;
import com.briroto.android.mapprovider.GMapControl.State;
import com.mapquest.android.maps.AnnotationView;
import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapController;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.OverlayItem;
import com.mapquest.android.maps.Projection;

import java.util.Iterator;

public class GMapControl extends com.briroto.android.mapprovider.GMapControl
        implements MapView.MapViewEventListener
{
    /**
     * When false, MyMapView swallows move events and marker touches show no bubble.
     */
    protected boolean interactive;
    /**
     * One bubble view shared by all markers; only one annotation shows at a time.
     */
    protected AnnotationView annotationView;
    /**
     * Item whose bubble was last requested, or null; it decides whether showAnnotation and
     * hideAnnotationFor act.
     */
    protected OverlayItem annotationItem;
    /**
     * Set on each touch-down and cleared by whichever consumer sees it first, so a single tap is
     * reported as either a marker touch or a map touch.
     */
    protected GeoPoint touchedPoint;
    protected float _density;
    protected float _scale;
    /**
     * True from postRefresh until the runnable runs or cancelRefresh removes it.
     */
    protected boolean refreshPending;
    protected Handler _handler;
    protected Runnable _refreshRunnable;
    protected MyMapView mapView;

    /**
     * No checks are made; this provider always reports itself usable.
     */
    public static boolean isSupported(Context context, StringBuilder builder, boolean quiet)
    {
        return true;
    }

    public static GMapControl newInstance(Context context, GMapFragment objectFragment)
    {
        return new GMapControl(context, objectFragment);
    }

    public void postRefresh()
    {
        // Repeated calls before the runnable runs post it only once.
        if (!refreshPending)
        {
            refreshPending = true;
            _handler.post(_refreshRunnable);
        }
    }

    public void cancelRefresh()
    {
        // Only removes the callback when one is pending, so calling it repeatedly is harmless.
        if (refreshPending)
        {
            refreshPending = false;
            _handler.removeCallbacks(_refreshRunnable);
        }
    }

    /**
     * Null whenever there is no view, which makes every camera method a no-op.
     */
    protected MapController getController()
    {
        return mapView == null ? null : mapView.getController();
    }

    protected void updateDensity()
    {
        if (mapView != null)
        {
            _density = mapView.getResources().getDisplayMetrics().density;
        }
    }

    public void showAnnotation(OverlayItem item)
    {
        // Requesting the item already shown does nothing; a different item or null first hides the
        // current bubble.
        if (annotationItem != item)
        {
            if (annotationItem != null)
            {
                annotationView.hide();
            }
            annotationItem = item;
            // An item with both title and snippet empty is still remembered but gets no bubble;
            // otherwise each text line is hidden when its text is empty.
            if (annotationItem != null && (!Helpers.isEmpty(annotationItem.getTitle()) || !Helpers.isEmpty(annotationItem.getSnippet())))
            {
                annotationView.findViewById(R.id.text_line_1).
                        setVisibility(Helpers.isEmpty(annotationItem.getTitle()) ? View.GONE : View.VISIBLE);
                annotationView.findViewById(R.id.text_line_2).
                        setVisibility(Helpers.isEmpty(annotationItem.getSnippet()) ? View.GONE : View.VISIBLE);
                ((TextView)annotationView.findViewById(R.id.text_line_1)).
                        setTextColor(_context.getResources().getColor(R.color.annotation_text_color));
                ((TextView)annotationView.findViewById(R.id.text_line_2)).
                        setTextColor(_context.getResources().getColor(R.color.annotation_text_color));

                annotationView.showAnnotationView(annotationItem);
            }
        }
    }

    protected void onMarkerTouched(GMapElementMarker marker) {
        // Acts only if a touch-down point is still unconsumed; clearing it first keeps touch()
        // from also reporting the same tap as a map touch.
        if (touchedPoint != null) {
            touchedPoint = null;
            if (isInteractive()) {
                showAnnotation(marker.overlayItem);
                _handler.post(new MarkerTouchRunnable(this, marker));
            }
        }
    }

    protected void hideAnnotationFor(OverlayItem item)
    {
        // Hides only when the given item is the one currently shown, so hiding a different marker
        // leaves the bubble alone.
        if (annotationItem == item && annotationItem != null)
        {
            annotationView.hide();
            annotationItem = null;
        }
    }

    @Override
    public View getViewOrAttachChildFragment(LayoutInflater inflater, Fragment container,
                                            int savedInstanceState) {
        // The map view serves only as the layout parent for inflation and is not attached to; the
        // inner layout becomes the bubble content.
        RelativeLayout inner = (RelativeLayout) inflater.inflate(R.layout.mapquest_annotatioin, mapView, false);
        annotationView.setInnerView(inner);
        annotationView.setTitle((TextView) inner.findViewById(R.id.text_line_1));
        annotationView.setSnippet((TextView) inner.findViewById(R.id.text_line_2));
        // Returns the view built in the constructor, so this assumes that view still exists.
        return mapView;
    }

    @Override
    public void onSaveInstanceStateFromFragment(Fragment fragment, Bundle bundle) {
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onDestroyViewFromFragment(Fragment fragment) {
        if (mapView != null) {
            mapView.destroy();
        }
    }

    @Override
    public void onConfigurationChangedFromFragment(Fragment fragment, Configuration newConfig) {
        updateDensity();
    }

    /**
     * Only Normal, Satellite and Hybrid are accepted; setMapType rejects the rest the same way.
     */
    @Override
    public boolean isMapTypeSupported(MapType type)
    {
        switch (type)
        {
            case Normal:
            case Satellite:
            case Hybrid:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean setMapType(MapType type) {
        if (mapView != null) {
            switch (type) {
                // Normal leaves the labeled flag as it was; getMapType ignores that flag while
                // satellite is off.
                case Normal:
                    mapView.setSatellite(false);
                    return true;
                case Satellite:
                    // Satellite and Hybrid differ only in the labeled flag, which is set before
                    // switching satellite on.
                    mapView.getConfiguration().setSatelliteLabeled(false);
                    mapView.setSatellite(true);
                    return true;
                case Hybrid:
                    mapView.getConfiguration().setSatelliteLabeled(true);
                    mapView.setSatellite(true);
                    return true;
            }
        }

        // Reached with no view or an unsupported type.
        return false;
    }


    @Override
    public MapType getMapType() {
        // Unknown without a view; satellite with labels is Hybrid, without labels Satellite, and
        // otherwise Normal.
        return mapView != null
                ? mapView.isSatellite()
                ? mapView.getConfiguration().isSatelliteLabeled()
                ? MapType.Hybrid
                : MapType.Satellite
                : MapType.Normal
                : MapType.Unknown;
    }



    @Override
    public boolean isMapLayerSupported(MapLayer layer)
    {
        // No layers are offered, so enabling or querying one always answers false.
        return false;
    }

    @Override
    public boolean enableMapLayer(MapLayer layer, boolean enable)
    {
        return false;
    }

    @Override
    public boolean isMapLayerEnabled(MapLayer layer)
    {
        return false;
    }

    @Override
    public boolean isMarkerRotationSupported()
    {
        return false;
    }

    @Override
    public void setInteractive(boolean isInteractive)
    {
        interactive = isInteractive;
    }

    @Override
    public boolean isInteractive()
    {
        return interactive;
    }

    /**
     * interpolate is ignored; the center jumps.
     */
    @Override
    public void setCenter(double lat, double lng, boolean interpolate)
    {
        MapController controller = getController();
        if (controller != null)
        {
            controller.setCenter(new GeoPoint(lat, lng));
        }
    }

    @Override
    public void setCenterAndZoom(double lat, double lng, float newZoom, boolean interpolate)
    {
        MapController controller = getController();
        if (controller != null)
        {
            controller.setCenter(new GeoPoint(lat, lng));
            // Zoom is rounded to the nearest whole level: 12.5 becomes 13 and 12.49 becomes 12.
            controller.setZoom((int)(0.5f + newZoom));
        }
    }

    @Override
    public void setSpan(GMapSpan span, int type, boolean interpolate)
    {
        MapController controller = getController();
        if (controller != null)
        {
            // Each side is widened by 15% of the span, e.g. latitudes 10..20 become 8.5..21.5,
            // then clamped to the valid range.
            double border = 0.15;
            double latBorder = border * (span.maxLatitude - span.minLatitude);
            double lngBorder = border * (span.maxLongitude - span.minLongitude);
            double minLat = Math.max(span.minLatitude - latBorder, -90.0);
            double maxLat = Math.min(span.maxLatitude + latBorder, 90.0);
            double minLng = Math.max(span.minLongitude - lngBorder, -180.0);
            double maxLng = Math.min(span.maxLongitude + lngBorder, 180.0);
            // The box takes the upper-left corner (max latitude, min longitude) first and the
            // lower-right corner second.
            controller.zoomToSpan(new BoundingBox(
                    new GeoPoint(maxLat, minLng), new GeoPoint(minLat, maxLng)));
        }
    }

    @Override
    public GMapSpan getSpan()
    {
        // Null when there is no view or the view reports no box; otherwise a span covering both
        // corners.
        GMapSpan span = null;
        if (getController() != null) {
            BoundingBox box = mapView.getBoundingBox(null);
            if (box != null) {
                span = new GMapSpan();
                span.addPoint(box.lr.getLatitude(), box.lr.getLongitude());
                span.addPoint(box.ul.getLatitude(), box.ul.getLongitude());
            }
        }
        return span;
    }

    @Override
    public void setCamera(double lat, double lng, float newZoom, float cameraHeading, float cameraAngle, boolean interpolate)
    {
        // heading and tilt have no equivalent here, so only center and zoom are applied.
        setCenterAndZoom(lat, lng, newZoom, interpolate); // cameraHeading and cameraAngle are ignored
    }

    @Override
    public float getZoom()
    {
        // NaN signals that there is no view to read from.
        return mapView != null ? mapView.getZoomLevel() : (float)Float.NaN;
    }

    @Override
    public void setZoom(float zoom, boolean interpolate)
    {
        MapController controller = getController();
        if (controller != null)
        {
            // Same rounding to whole levels as setCenterAndZoom.
            controller.setZoom((int)(0.5f + zoom));
        }
    }

    @Override
    public void zoomIn(boolean interpolate)
    {
        MapController controller = getController();
        if (controller != null)
        {
            controller.zoomIn();
        }
    }

    @Override
    public void zoomOut(boolean interpolate)
    {
        MapController controller = getController();
        if (controller != null)
        {
            controller.zoomOut();
        }
    }

    @Override
    public void showBubble(com.briroto.android.mapprovider.GMapElementMarker objectMarker)
    {
        // Expects a marker created by this control, since it reads that class's overlay item; null
        // just hides the bubble.
        showAnnotation(objectMarker != null ? ((GMapElementMarker)objectMarker).overlayItem : null);
    }

    @Override
    public Object getInternalControl()
    {
        return mapView;
    }

    @Override
    protected com.briroto.android.mapprovider.GMapElementGroundOverlay newGroundOverlay()
    {
        // Delegates to the create* methods so subclasses can supply their own element types.
        return createGroundOverlay();
    }

    @Override
    protected com.briroto.android.mapprovider.GMapElementMarker newMarker()
    {
        return createMarker();
    }

    @Override
    protected com.briroto.android.mapprovider.GMapElementPolyline newPolyline()
    {
        return createPolyline();
    }

    @Override
    protected com.briroto.android.mapprovider.GMapElementCircle newCircle()
    {
        return createCircle();
    }

    protected GMapElementGroundOverlay createGroundOverlay()
    {
        return new GMapElementGroundOverlay(this);
    }

    protected GMapElementMarker createMarker()
    {
        return new GMapElementMarker(this);
    }

    protected GMapElementPolyline createPolyline()
    {
        return new GMapElementPolyline(this);
    }

    protected GMapElementCircle createCircle()
    {
        return new GMapElementCircle(this);
    }

    @Override
    public void longTouch(MapView mapView) {

    }

    @Override
    public void mapLoaded(MapView mapView) {
        // The map view reports loading finished, which moves the fragment's state for this control
        // to Loaded.
        _gmapFragment.setMapControlState(this, State.Loaded);

    }

    @Override
    public void move(MapView mapView) {

    }

    @Override
    public void moveEnd(MapView mapView) {

    }

    @Override
    public void moveStart(MapView mapView) {

    }

    @Override
    public void touch(MapView mapView) {
        // Each touch listener gets the touch-down location once, then the point is cleared; if a
        // marker touch consumed it first, nothing is reported.
        if (this.mapView != null) {
            if (touchedPoint != null) {
                for (OnTouchListener i : _touchListeners.getImmutableList()) {
                    i.onTouchOccurred(_gmapFragment, this, touchedPoint.getLatitude(), touchedPoint.getLongitude());

                }
                touchedPoint = null;
            }
        }
    }

    @Override
    public void zoomEnd(MapView mapView) {

    }

    @Override
    public void zoomStart(MapView mapView) {

    }

    public GMapControl(Context context, GMapFragment mapFragment)
    {
        // The fields are set before the view is built; the view must exist before setCenterAndZoom
        // and AnnotationView, which both need it.
        super(context, mapFragment);

        interactive = true;

        _density = 1.0f;
        _scale = 1.0f;
        _handler = new Handler();
        _refreshRunnable = new RefreshRunnable(this);

        // Registers with the fragment, which can then call the ...FromFragment methods below.
        mapFragment.addFragmentListener(this);
        // Create our controller.
        mapView = new MyMapView(this, context);
        mapView.addMapViewEventListener(this);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(false);

        // Setup initial state.
        GMapLatLng lastCenter = mapFragment.getInitialCenter();
        // With no initial center, the map keeps its default position and zoom.
        if (null != lastCenter)
        {
            setCenterAndZoom(lastCenter.latitude, lastCenter.longitude, mapFragment.getInitialZoom(),
                    false);
        }

        annotationView = new AnnotationView(mapView);
        // Density is read once the view exists, and again on configuration changes.
        updateDensity();

        // Signal support.
        mapFragment.setMapControlState(this, State.Initialized);

    }

    /**
     * MapView subclass that links redraws and touches back to the owning control.
     */
    public static class MyMapView extends MapView
    {
        /**
         * Assigned after the super constructor returns, so it is still null during base
         * construction.
         */
        final GMapControl control;

        public MyMapView(GMapControl control, Context context)
        {
            super(context);
            this.control = control;
        }

        public void invalidate()
        {
            // The owning control is not yet set while the base view is being constructed.
            if (control != null)
                control.cancelRefresh();
            // A direct invalidate already redraws, so any queued refresh is dropped first.
            super.invalidate();
        }

        public boolean onTouchEvent(MotionEvent event)
        {
            if(event != null)
            {
                // The action is masked to its low byte; 2 is ACTION_MOVE.
                int action = event.getAction() & 0xff;
                if(2 == action)
                {
                    // With interaction off, moves are consumed before the map sees them, so the
                    // map does not pan.
                    if(!control.interactive)
                        return true;
                    // Every move event notifies each pan listener, not just the first of a
                    // gesture.
                    for(Iterator iterator = control._panListeners.getImmutableList().iterator(); iterator.hasNext();)
                    {
                        OnPanListener panListener = (OnPanListener)iterator.next();
                        panListener.onPanOccurred(control._gmapFragment, control);
                    }

                } else if (action == MotionEvent.ACTION_DOWN) {
                    // The touch-down pixel is turned into a map point for later use by touch() or
                    // onMarkerTouched; without a projection nothing is recorded.
                    Projection p = getProjection();
                    if (p != null) control.touchedPoint = p.fromPixels((int) event.getX(), (int) event.getY());
                }

            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Posted by postRefresh; keeps a link to its control.
     */
    static class RefreshRunnable implements Runnable
    {
        final GMapControl control;

        RefreshRunnable(GMapControl control)
        {
            this.control = control;
        }

        public void run()
        {
            // The flag is cleared before invalidating so that the cancelRefresh inside
            // MyMapView.invalidate finds nothing to remove.
            control.refreshPending = false;
            if(control.mapView != null)
                control.mapView.invalidate();
        }
    }
}
