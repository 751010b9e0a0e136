/*
 * Adapts a Google Maps MapView to the app's map-provider interfaces. Callers create annotations
 * and paths, and each one gets its invisible markers or polylines on the map at once. Adding one
 * makes it visible and tracks it in a set, and removing one takes its map objects off again.
 * Google Maps camera, click, long-press and marker events, along with raw touch moves, are turned
 * into calls on the registered provider listener, gated by the interactive flag. Most methods
 * reach the map through getMap(), and start() registers the event listeners and must run after the
 * map object is set.
 */
package com.briroto.android.controls.map.google;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.controls.map.glympsemap.BrirotoMapCommon;
import com.briroto.android.controls.map.glympsemap.BrirotoMapView;
import com.briroto.android.controls.map.glympsemap.OnProviderInitializedListener;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.map.GMapAnnotation;
import com.briroto.android.map.GMapPath;
import com.briroto.android.map.GMapProvider;
import com.briroto.android.map.GMapProviderListener;
import com.briroto.android.map.GMapRegion;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapRegion;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;

import unnamed.MapReadyCallback;

public class BrirotoMapViewGoogle extends MapView
    implements BrirotoMapView, GMapProvider, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener
{
    /**
     * Map object that getMap() and most other methods use; it is null until it is assigned and is
     * cleared again by onDestroyEx().
     */
    public GoogleMap googleMap;
    public GMapProviderListener mapListener;
    public OnProviderInitializedListener initListener;
    /**
     * Annotations that are currently shown, added by addAnnotation() and scanned by
     * onMarkerClick(). Removal works by set equality, so the caller must pass back the same object
     * it added.
     */
    public final HashSet annotations = new HashSet();
    public final HashSet paths = new HashSet();
    /**
     * True while a camera move made by code is pending, so onCameraChange() reports it as not
     * user-driven. It starts true, so the first camera change is reported as programmatic.
     */
    public boolean programmaticMove = true;
    /**
     * Set on the first ACTION_MOVE of a touch gesture and cleared on ACTION_UP, so
     * userMapMovement() fires once per drag.
     */
    public boolean userMoving = false;
    /**
     * When false, click, long-press, marker and touch-move events are not forwarded, and map
     * gestures are switched off.
     */
    public boolean interactive = true;
    public int paddingTop = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;
    public int paddingLeft = 0;
    /**
     * Padding in pixels from the "padding_base" key; only setCameraBounds() uses it, as the
     * padding for newLatLngBounds.
     */
    public int boundsPadding = 0;
    /**
     * Captured once at construction; dipToPixels() converts every padding value with it.
     */
    public final DisplayMetrics displayMetrics;

    public BrirotoMapViewGoogle(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        this.displayMetrics = resources.getDisplayMetrics();
    }
    
    @Override
    public void onMapLongClick(LatLng coords)
    {
        // Long presses reach the listener only while interactive; the created place has an empty
        // name.
        if (null != mapListener && interactive) {
            // Forward event to listener.
            mapListener.locationWasLongPressed(BrirotoFactory.createPlace(coords.latitude, coords.longitude, ""));
        }
    }

    @Override
    public boolean isMapTypeSupported(int mapCode)
    {
        // Provider map codes 1 to 4 are accepted, and each one maps to a Google map type in
        // setMapType().
        if (1 == mapCode) return true;
        if (2 == mapCode) return true;
        if (3 == mapCode) return true;
        if (4 == mapCode) return true;
        return false;
    }
    
    @Override
    public boolean isLayerTypeSupported(int layerCode)
    {
        if (1 == layerCode) return true;
        return false;
    }

    @Override
    public boolean isLayerTypeEnabled(int layerCode)
    {
        // Only layer code 1 exists, and it is backed by the map's traffic setting.
        if (1 == layerCode) {
            GoogleMap map = getMap();
            // Query the layer state from the map delegate.
            return map.isTrafficEnabled();
        }
        return false;
    }

    @Override
    public boolean isFeatureSupported(int featureCode)
    {
        if (1 == featureCode) return true;
        if (2 == featureCode) return true;
        return false;
    }
    
    @Override
    public boolean isFeatureEnabled(int featureCode)
    {
        // Feature 1 is the zoom-controls setting on the map; feature 2 is the interactive flag
        // kept on this view.
        if (1 == featureCode) {
            UiSettings settings = getMap().getUiSettings();
            // Query the zoom controls state from the UI settings delegate.
            return settings.isZoomControlsEnabled();
        }
        if (2 == featureCode) {
            return interactive;
        }
        return false;
    }

    @Override
    public void setFeatureEnabled(int featureCode, boolean enabled)
    {
        if (1 == featureCode) {
            UiSettings settings = getMap().getUiSettings();
            settings.setZoomControlsEnabled(enabled);
        }
        else if (2 == featureCode) {
            // The flag is stored before gestures are updated, so event forwarding and touch
            // gestures stay in step.
            interactive = enabled;
            UiSettings settings = getMap().getUiSettings();
            settings.setAllGesturesEnabled(interactive);
        }
    }
    
    @Override
    public void setLayerTypeEnabled(int layerCode, boolean enabled)
    {
        if (1 == layerCode) {
            GoogleMap map = getMap();
            map.setTrafficEnabled(enabled);
        }
    }

    @Override
    public void setMapType(int mapCode)
    {
        // Provider codes 1 and 2 pass through unchanged, while 3 and 4 swap with each other;
        // getMapType() undoes the same swap.
        if      (1 == mapCode) { getMap().setMapType(1); }
        else if (2 == mapCode) { getMap().setMapType(2); }
        else if (3 == mapCode) { getMap().setMapType(4); }
        else if (4 == mapCode) { getMap().setMapType(3); }
    }

    @Override
    public int getMapType()
    {
        if (1 == getMap().getMapType()) { return 1; }
        if (2 == getMap().getMapType()) { return 2; }
        if (4 == getMap().getMapType()) { return 3; }
        if (3 == getMap().getMapType()) { return 4; }
        // Any Google map type outside the four mapped values is reported as provider code 1.
        return 1;
    }

    @Override
    public void initialize(OnProviderInitializedListener listener) {
        initListener = listener;

        // Forwards the creation lifecycle to MapView with no saved state before the map is first
        // requested.
        super.onCreate(null);

        // If the map is available, notify the listener and center the camera.
        if (getMap() != null) {
            // The listener is notified only if the map object is already present. It is then
            // cleared so it fires only once; otherwise it stays stored in initListener.
            if (null != initListener) {
                initListener.onProviderInitialized(true);
                initListener = null;
            }
            GoogleMap map = getMap();
            // Starts the camera at a fixed point, zoom 3, before any caller positions it.
            LatLng center = new LatLng(36.5, -95.0);
            Preconditions.checkNotNull(center, "latLng must not be null");
            CameraUpdate update;
            // Build a camera update for the center point at zoom level 3.
            update = CameraUpdateFactory.newLatLngZoom(center, 3.0F);
            map.moveCamera(update);
        }
    }

    @Override
    public void start() {
        // getMap() is dereferenced at once here, so this must be called only after the map object
        // exists.
        getMap().getUiSettings().setZoomControlsEnabled(false);

        // Register this view as camera, click and marker listener.
        GoogleMap map = getMap();
        // Routing all four Google listeners to this view is what connects the event methods below
        // to the map.
        map.setOnCameraChangeListener(this);

        map = getMap();
        map.setOnMarkerClickListener(this);

        map = getMap();
        map.setOnMapClickListener(this);

        map = getMap();
        map.setOnMapLongClickListener(this);

        // Apply the interactive flag.
        UiSettings settings = getMap().getUiSettings();
        settings.setAllGesturesEnabled(interactive);
    }

    /**
     * Applies the padding values (in dips) from the given primitive to the map view.
     *
     * @param padding primitive holding the padding values
     */
    @Override
    public void setPadding(GPrimitive padding) {
        // Only keys present in the primitive change their side, so a partial update keeps earlier
        // values. Each dip value is converted and truncated to whole pixels, for example 16 dip at
        // density 2 gives 32 px.
        if (padding.hasKey(MapConstants.PADDING_TOP_KEY())) paddingTop = (int) dipToPixels((float) padding.getLong(MapConstants.PADDING_TOP_KEY()));
        if (padding.hasKey(MapConstants.PADDING_RIGHT_KEY())) paddingRight = (int) dipToPixels((float) padding.getLong(MapConstants.PADDING_RIGHT_KEY()));
        if (padding.hasKey(MapConstants.PADDING_BOTTOM_KEY())) paddingBottom = (int) dipToPixels((float) padding.getLong(MapConstants.PADDING_BOTTOM_KEY()));
        if (padding.hasKey(MapConstants.PADDING_LEFT_KEY())) paddingLeft = (int) dipToPixels((float) padding.getLong(MapConstants.PADDING_LEFT_KEY()));
        if (padding.hasKey("padding_base")) this.boundsPadding = (int)dipToPixels((float)padding.getLong("padding_base"));
        GoogleMap map = getMap();
        int left = paddingLeft;
        int top = paddingTop;
        int right = paddingRight;
        int bottom = paddingBottom;
        // All four stored sides are reapplied together, including ones this call did not change.
        map.setPadding(left, top, right, bottom);
    }

    @Override
    public int getPreferredLogoPosition() {
        // Returns 4 when zoom controls are shown and 1 otherwise.
        return (isFeatureEnabled(1)) ? 4 : 1;
    }

    @Override
    public GMapRegion getVisibleMapRegion() {
        // The region is taken inside the padding, so it covers only the unobscured part of the
        // view, in pixels.
        final int left = paddingLeft;
        final int top = paddingTop;
        final int right = getWidth() - paddingRight;
        final int bottom = getHeight() - paddingBottom;

        final Point bl = new Point(left, bottom);
        // Projecting the bottom-left and top-right inner corners gives the south-west and
        // north-east corners of the region.
        final LatLng bottomLeft = getMap().getProjection().fromScreenLocation(bl);
        final Point tr = new Point(right, top);
        final LatLng topRight = getMap().getProjection().fromScreenLocation(tr);

        return new MapRegion(bottomLeft.latitude, bottomLeft.longitude, topRight.latitude, topRight.longitude);
    }

    @Override
    public void setCameraBounds(GMapRegion region) {
        // Marks the coming camera change as programmatic for onCameraChange().
        programmaticMove = true;

        final double bl_latMin = region.getBottomLeft().getLatitude();
        final double bl_latMax = region.getTopRight().getLatitude();
        final double bl_longMin = region.getBottomLeft().getLongitude();
        final double bl_longMax = region.getTopRight().getLongitude();
        // Each side is pushed out by 20% of the span. For example, latitudes 10 to 20 have a span
        // of 10, so the extension is 2 and the bounds become 8 to 22.
        double sizeExtension = .20;
        double latExtension = (bl_latMax - bl_latMin) * sizeExtension;
        double longExtension = (bl_longMax - bl_longMin) * sizeExtension;

        final LatLng southWest = new LatLng(bl_latMin - latExtension, bl_longMin - longExtension);
        final LatLng northEast = new LatLng(bl_latMax + latExtension, bl_longMax + longExtension);
        final LatLngBounds bounds = new LatLngBounds(southWest, northEast);

        try {
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, this.boundsPadding));
        }
        catch( Exception e ) {
        }
    }

    @Override
    public void setCameraCenter(GLatLng center)
    {
        // Flag is set before the move so the resulting camera change is not reported as a user
        // action.
        programmaticMove = true;
        try
        {
            GoogleMap map = getMap();
            LatLng target = new LatLng(center.getLatitude(), center.getLongitude());
            Preconditions.checkNotNull(target, "latLng must not be null");
            CameraUpdate update;
            // Build a camera update centered on the target.
            update = CameraUpdateFactory.newLatLng(target);
            map.moveCamera(update);
        }
        catch (IllegalStateException e)
        {
            // Nothing to be done here.
        }
    }
    
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // The first valid annotation whose marker matches gets the selection; clicks on other
        // markers are ignored.
        if (null != mapListener && interactive) {
            // Look through all annotations/markers and forward event to listener.
            Iterator it = annotations.iterator();
            while (it.hasNext()) {
                GMapAnnotation annotation = (GMapAnnotation)it.next();
                if (annotation.isValid()) {
                    if (((MapAnnotation)annotation).isMarkerOwner(marker)) {
                        mapListener.annotationWasSelected(annotation);
                        break;
                    }
                }
            }
        }
        // Returning true consumes the click, so the map's default marker-click behaviour does not
        // run.
        return true;
    }
    
    @Override
    public void onMapClick(LatLng coords)
    {
        // Taps are forwarded as a place with an empty name, only while interactive.
        if (null != mapListener && interactive) {
            // Forward event to listener.
            mapListener.locationWasTapped(BrirotoFactory.createPlace(coords.latitude, coords.longitude, ""));
        }
    }
    
    /**
     * Each call made while the field is null starts another async request. The field's current
     * value is returned straight away, so it can still be null right after the request.
     */
    private GoogleMap getMap()
    {
        // Request the map object if it's not set yet.
        if (null == googleMap) {
            getMapAsync(new MapReadyCallback(this));
        }
        return googleMap;
    }

    @Override
    public GDrawable getStockDrawable(String string)
    {
        return BrirotoMapCommon.getStockDrawable(getContext(), string);
    }

    @Override
    public GDrawable recolorDrawable(GDrawable drawable, String string)
    {
        return BrirotoMapCommon.recolorDrawable(getContext(), drawable, string);
    }

    @Override
    public void setMapProviderListener(GMapProviderListener listener)
    {
        mapListener = listener;
    }

    /**
     * Every map object is added invisible at 0,0; addAnnotation() shows only the main marker, and
     * any bubble or avatar markers keep whatever state the annotation sets.
     */
    @Override
    public GMapAnnotation createAnnotation(int type)
    {
        // Determine which type of annotation to create based on the type.
        MapAnnotation annotation;
        // Type 2 gets a bubble and an avatar marker, type 3 gets a bubble marker, type 1 is an
        // image annotation, and any other type gets a plain annotation.
        if (type == 2) {
            MapAnnotationUser user = new MapAnnotationUser();
            
            // User annotation requires bubble marker.
            MarkerOptions options = new MarkerOptions();
            options.visible(false);
            options.position(new LatLng(0.0, 0.0));
            user.setBubbleMarker(getMap().addMarker(options));

            // Also requires avatar marker.
            options = new MarkerOptions();
            options.visible(false);
            options.position(new LatLng(0.0, 0.0));
            user.setAvatarMarker(getMap().addMarker(options));

            annotation = user;
        }
        else if (type == 3) {
            MapAnnotationDestination destination = new MapAnnotationDestination();

            // Destination annotation requires bubble marker.
            MarkerOptions options = new MarkerOptions();
            options.visible(false);
            options.position(new LatLng(0.0, 0.0));
            destination.setBubbleMarker(getMap().addMarker(options));

            annotation = destination;
        }
        else if (type == 1) {
            MapAnnotationImage image = new MapAnnotationImage();
            annotation = image;
        }
        else {
            annotation = new MapAnnotation();
        }

        // Always add an anchor marker.
        annotation.setContext(getContext());

        MarkerOptions options = new MarkerOptions();
        options.visible(false);
        options.position(new LatLng(0.0, 0.0));
        annotation.setMarker(getMap().addMarker(options));
        
        return annotation;
    }

    @Override
    public void addAnnotation(GMapAnnotation annotation)
    {
        MapAnnotation annotationEx = (MapAnnotation)annotation;
        // The main marker is shown before tracking, so a tracked annotation always has its marker
        // visible.
        annotationEx.getMarker().setVisible(true);
        annotations.add(annotationEx);
    }
    
    @Override
    public void removeAnnotation(GMapAnnotation annotation)
    {
        MapAnnotation annotationEx = (MapAnnotation)annotation;
        // The annotation clears its own map objects before it leaves the set that onMarkerClick()
        // scans.
        annotationEx.remove();
        annotations.remove(annotationEx);
    }

    @Override
    public void onCameraChange(CameraPosition pos)
    {
        // Notify the listener that the camera changed.
        if (null != mapListener) {
            // A change counts as user-driven only when no programmatic move came before it.
            mapListener.mapRegionWasChanged(!programmaticMove);
        }
        // Regardless of whether a listener was called, we need to reset the flag.
        programmaticMove = false;
    }
    
    @Override
    public void zoomIn()
    {
        GoogleMap map = getMap();
        CameraUpdate update;
        // Build a zoom-in camera update.
        update = CameraUpdateFactory.zoomIn();
        // Zoom changes are applied at once and do not set programmaticMove, so the listener sees
        // them as user-driven.
        map.moveCamera(update);
    }   
    
    @Override
    public void zoomOut()
    {
        GoogleMap map = getMap();
        CameraUpdate update;
        // Build a zoom-out camera update.
        update = CameraUpdateFactory.zoomOut();
        map.moveCamera(update);
    }

    @Override
    public void onDestroyEx()
    {
        // Collections and map contents are cleared only if a map was ever obtained; the listener
        // is dropped in every case.
        if (null != googleMap) {
            // Empty all collections of leftover GPaths.
            paths.clear();

            // Empty all collections of leftover annotations.
            annotations.clear();

            // Clean up map provider.
            googleMap.clear();
            googleMap = null;
        }

        // Clear out listeners.
        mapListener = null;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Check if we are interactive.
        if (interactive) {
            // Watches moves and releases only while interactive; while not interactive, userMoving
            // keeps its last value.
            if (MotionEvent.ACTION_MOVE == ev.getActionMasked()) {
                // Notify the listener that the user is moving the map by touch.
                if (null != mapListener && !userMoving) {
                    mapListener.userMapMovement();
                }
                // Note that the user is moving the map.
                userMoving = true;
            }
            else if (MotionEvent.ACTION_UP == ev.getActionMasked()) {
                // Note that the user is no longer moving the map.
                userMoving = false;
            }
        }

        // Never intercept the event.
        return false;
    }

    @Override
    public void setMapStyle(int type) {
        // Type 1 selects the night style, and any other value keeps the standard style.
        int resourceId = R.raw.standard_style; // Default light map style.
        if (type == 1) {
            resourceId = R.raw.night_style;
        }
        // Reads the field directly instead of through getMap(), so the map must already be set.
        GoogleMap map = googleMap;
        InputStream stream = getContext().getResources().openRawResource(resourceId);
        MapStyleOptions options;
        try {
            byte[] bytes = IOUtils.readInputStreamFully(stream);
            String json = new String(bytes, StandardCharsets.UTF_8);
            options = new MapStyleOptions(json);
        }
        catch (IOException e) {
            // A read failure is rethrown as a resource error that names the resource id.
            throw new Resources.NotFoundException("Failed to read resource " + resourceId + ": " + e.toString());
        }
        map.setMapStyle(options);
    }

    @Override
    public void addPath(GMapPath path)
    {
        MapPath pathEx = (MapPath)path;
        // Polylines are created hidden by createPath(), and this is where they are shown.
        pathEx.setPolylinesVisible(true);
        paths.add(pathEx);
    }
    
    @Override
    public void removePath(GMapPath path)
    {
        MapPath pathEx = (MapPath)path;
        // The path removes its own polylines before it is dropped from tracking.
        pathEx.removePolylines();
        paths.remove(pathEx);
    }

    @Override
    public GMapPath createPath(int pathType)
    {
        // Create a path for the type of path requested.
        MapPath path = new MapPath(pathType);
        path.setContext(getContext());

        // Always add main polyline.
        PolylineOptions options = new PolylineOptions();
        options.visible(false);
        // Type 2 is a dotted grey line at alpha 100 of 255 and a fixed width of 10.
        if (path.getPathType() == 2) {
            options.color(Color.argb(100, 99, 99, 99));
            options.width(10.0f);

            ArrayList pattern = new ArrayList();
            pattern.add(new Dot());
            options.pattern(pattern);
        }
        // Now add extras depending on the path type.
        else if (path.getPathType() == 3) {
            // Determine how wide/thick the polylines should be based on device scale/density.
            final float scale = getResources().getDisplayMetrics().density;
            // Type 3 widths scale with density. At density 2 the line is 16 px, the casing is 16 +
            // 7.84 = 23.84, and the highlight is 16 * 0.35 = 5.6.
            final float width = scale * 8.0f;

            // Path line.
            options.color(Color.argb(255, 99, 99, 99));
            options.width(width);
            applyRoundCaps(options);

            // Path casing for highlighted paths.
            PolylineOptions options2 = new PolylineOptions();
            options2.visible(false);
            options2.color(Color.argb(242, 255, 255, 255));
            options2.width(width + (scale * 3.92f));
            // Casing sits just below the main line, at z -0.01, and is wider so that it shows as
            // an outline.
            options2.zIndex(-0.01f);
            applyRoundCaps(options2);
            path.setCasingPolyline(getMap().addPolyline(options2));

            // Path highlight for highlighted paths.
            options2 = new PolylineOptions();
            options2.visible(false);
            options2.color(Color.argb(89, 255, 255, 255));
            options2.width(width * 0.35f);
            // Highlight sits just above the main line, at z 0.01, and is narrower so that it shows
            // as an inner stripe.
            options2.zIndex(0.01f);
            applyRoundCaps(options2);
            path.setHighlightPolyline(getMap().addPolyline(options2));
        }
        else {
            // Any other path type uses the path's own color at a fixed width of 18.
            options.color(path.getPathColor());
            options.width(18.0f);
        }

        // Apply main polyline.
        path.setPolyline(getMap().addPolyline(options));
        
        return path;
    }

    public static void applyRoundCaps(PolylineOptions options) {
        // Applies the same joint and round end caps to every polyline of a type 3 path.
        options.jointType(2);
        options.startCap(new RoundCap());
        options.endCap(new RoundCap());
    }

    @Override
    public void setCameraCenter(GLatLng center, double extentLatitude, double extentLongitude) {
        programmaticMove = true;

        // Half of each extent goes on each side of the center. A center latitude of 40 with an
        // extent of 10 gives 35 to 45, and the 20% extension of 2 then gives 33 to 47.
        double latExtension = (extentLatitude / 2);
        double longExtension = (extentLongitude / 2);

        // Add up latitudes/longitudes to get region centered on center.
        final double latMax = center.getLatitude() + latExtension;
        final double latMin = center.getLatitude() - latExtension;
        final double longMax = center.getLongitude() + longExtension;
        final double longMin = center.getLongitude() - longExtension;

        double sizeExtension = .20;
        latExtension = (latMax - latMin) * sizeExtension;
        longExtension = (longMax - longMin) * sizeExtension;

        final LatLng southWest = new LatLng(latMin - latExtension, longMin - longExtension);
        final LatLng northEast = new LatLng(latMax + latExtension, longMax + longExtension);
        final LatLngBounds bounds = new LatLngBounds(southWest, northEast);

        try {
            // Uses padding 0 here, unlike setCameraBounds(), which applies boundsPadding.
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
        catch (IllegalStateException e) {
            // Nothing to be done here
        }
    }

    /**
     * Converts density-independent pixels to pixels with the metrics captured at construction.
     */
    public float dipToPixels(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, this.displayMetrics);
    }
}
