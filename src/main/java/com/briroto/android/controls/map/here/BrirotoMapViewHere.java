/*
 * Adapts a HERE SDK MapView to the map-provider interfaces. start() builds a Map and registers
 * this view for transform and gesture callbacks, and camera, padding, map-type and overlay
 * requests become Map calls. Annotations and paths are kept in two sets, so that marker selections
 * can be matched back to annotations and paths can be removed later. A gesture start clears
 * transformIdle and, once per manipulation, reports userMapMovement; the next transform end
 * reports whether the region change came from the user and then resets the flag. The padding
 * fields feed the visible region, the fitting rectangle and the transform center, so setPadding
 * should come before camera calls that rely on it.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;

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
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapPolyline;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.MapView;

import java.util.HashSet;
import java.util.List;

import r8.EngineInitCallback;

/**
 * HERE MapView acting as the Briroto map provider. Pan and multi-finger gestures and map
 * transforms are passed on to mapProviderListener.
 */
public class BrirotoMapViewHere extends MapView implements
        BrirotoMapView,
        GMapProvider,
        Map.OnTransformListener,
        MapGesture.OnGestureListener
{
    // Extra margin in pixels kept around fitted bounds
    private static final int BOX_PADDING = 120;

    /**
     * Kept from construction and passed to MapEngine.init and to each created path.
     */
    public final Context context;
    /**
     * Stays null until start() runs. createPath, addPath, zoomIn, zoomOut and the tap handlers
     * read this field directly rather than calling getMap().
     */
    public Map map;
    /**
     * Raw set of MapAnnotation instances added through addAnnotation; it is scanned on each marker
     * selection.
     */
    public final HashSet annotations = new HashSet();
    /**
     * Holds only the paths whose polyline could be built when they were added.
     */
    public final HashSet paths = new HashSet();
    public OnProviderInitializedListener providerInitializedListener;
    public GMapProviderListener mapProviderListener;
    /**
     * True from a transform end until the next pan or multi-finger start; onMapTransformEnd
     * reports its negation as the user-caused flag.
     */
    public boolean transformIdle = true;
    /**
     * Guards userMapMovement so that a gesture which both pans and pinches reports it only once;
     * either end callback clears it.
     */
    public boolean userManipulating = false;
    /**
     * Insets in view pixels from each edge, set by setPadding; all four start at zero.
     */
    public int paddingTop = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;
    public int paddingLeft = 0;

    public BrirotoMapViewHere(Context context) {
        super(context);
        this.context = context;
    }

    public BrirotoMapViewHere(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    @Override
    public GMapRegion getVisibleMapRegion() {
        // Screen y grows downward, so the bottom-left corner sits at the height minus
        // paddingBottom. With a 1920-pixel view and paddingBottom 200, the sampled pixel is
        // (paddingLeft, 1720).
        GeoCoordinate bottomLeft = getMap().pixelToGeo(new PointF(paddingLeft, getHeight() - paddingBottom));
        GeoCoordinate topRight = getMap().pixelToGeo(new PointF(getWidth() - paddingRight, paddingTop));

        return new MapRegion(
                bottomLeft.getLatitude(), bottomLeft.getLongitude(),
                topRight.getLatitude(), topRight.getLongitude()
        );
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onResume() {
        try {
            // Forwards to the process-wide engine and swallows any exception, so the lifecycle
            // call itself never fails.
            MapEngine.getInstance().onResume();
        } catch (Exception ignored) {}
    }

    @Override
    public void onPause() {
        try {
            MapEngine.getInstance().onPause();
        } catch (Exception ignored) {}
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void zoomIn() {
        // Steps one whole zoom level with no range check here, and needs start() to have set the
        // map field.
        map.setZoomLevel(map.getZoomLevel() + 1);
    }

    @Override
    public void zoomOut() {
        map.setZoomLevel(map.getZoomLevel() - 1);
    }

    @Override
    public void setCameraCenter(GLatLng center) {
        Map map = getMap();

        if (map != null) {
            map.setCenter(new GeoCoordinate(center.getLatitude(), center.getLongitude()),
                    Map.Animation.NONE);
        }
    }

    @Override
    public void setCameraCenter(GLatLng center, double latitudeSpan, double longitudeSpan) {
        // Each span is applied on both sides of the center, so the box is twice as tall and as
        // wide as the spans. For example, center latitude 10 with span 1 covers latitudes 9 to 11.
        double southLatitude = center.getLatitude() - latitudeSpan;
        double westLongitude = center.getLongitude() - longitudeSpan;
        double northLatitude = center.getLatitude() + latitudeSpan;
        double eastLongitude = center.getLongitude() + longitudeSpan;

        Map map = getMap();
        // Skipped until the map has a nonzero size, because before layout there is no area to fit
        // the box into.
        if (map != null && map.getWidth() > 0 && map.getHeight() > 0) {
            ViewRect paddedViewRect = getPaddedViewRect();
            // Only the width and height of the padded rectangle are passed, so the box is fitted
            // into the area left after the insets and BOX_PADDING.
            map.zoomTo(
                new GeoBoundingBox(
                    new GeoCoordinate(northLatitude, westLongitude),
                    new GeoCoordinate(southLatitude, eastLongitude)
                ),
                paddedViewRect.getWidth(),
                paddedViewRect.getHeight(),
                Map.Animation.NONE,
                -1
            );
        }
    }

    @Override
    public void setCameraBounds(GMapRegion bounds) {
        Map map = getMap();

        // Corners are given north-west then south-east. They are built by crossing the top-right
        // latitude with the bottom-left longitude, and the reverse.
        GeoBoundingBox boundingBox = new GeoBoundingBox(
            new GeoCoordinate(bounds.getTopRight().getLatitude(), bounds.getBottomLeft().getLongitude()),
            new GeoCoordinate(bounds.getBottomLeft().getLatitude(), bounds.getTopRight().getLongitude())
        );

        if (map != null && map.getWidth() > 0 && map.getHeight() > 0) {
            ViewRect paddedViewRect = getPaddedViewRect();
            map.zoomTo(
                boundingBox,
                paddedViewRect.getWidth(),
                paddedViewRect.getHeight(),
                Map.Animation.NONE,
                -1
            );
        }
    }

    /**
     * Insets the view by BOX_PADDING plus the user padding on every side. With a 1080 by 1920
     * view, left 50, right 30 and no vertical padding: x is 170, y is 120, width is
     * 1080-120-30-170 = 760 and height is 1920-120-0-120 = 1680.
     */
    private ViewRect getPaddedViewRect() {
        int x = BOX_PADDING + paddingLeft;
        int y = BOX_PADDING + paddingTop;
        int width = getWidth() - BOX_PADDING - paddingRight - x;
        int height = getHeight() - BOX_PADDING - paddingBottom - y;

        return new ViewRect(x, y, width, height);
    }

    @Override
    public GDrawable getStockDrawable(String name) {
        return BrirotoMapCommon.getStockDrawable(getContext(), name);
    }

    @Override
    public boolean isFeatureSupported(int feature) {
        // No optional feature or layer is supported, and the matching setters ignore their input.
        return false;
    }

    @Override
    public boolean isFeatureEnabled(int feature) {
        return false;
    }

    @Override
    public void setFeatureEnabled(int feature, boolean enabled) {

    }

    @Override
    public boolean isLayerTypeSupported(int type) {
        return false;
    }

    @Override
    public boolean isLayerTypeEnabled(int type) {
        return false;
    }

    @Override
    public void setLayerTypeEnabled(int type, boolean enabled) {

    }

    @Override
    public boolean isMapTypeSupported(int mapType) {
        // Accepts exactly the three values that setMapType maps to a scheme.
        if (1 == mapType) {
            return true;
        } else if (2 == mapType) {
            return true;
        } else if (3 == mapType) {
            return true;
        }

        return false;
    }

    @Override
    public void setMapType(int mapType) {
        String scheme = null;

        if (1 == mapType) {
            scheme = "normal.day";
        } else if (2 == mapType) {
            scheme = "satellite.day";
        } else if (3 == mapType) {
            scheme = "hybrid.day";
        }

        // Any other value leaves scheme null when it is passed on.
        getMap().setMapScheme(scheme);
    }

    @Override
    public int getMapType() {
        String scheme = getMap().getMapScheme();

        // Prefix matching folds every scheme of a family into one type, and a null or unrecognized
        // scheme falls back to 1.
        if (scheme == null || scheme.equals("normal.day") || scheme.startsWith("normal.")) {
            return 1;
        } else if (scheme.equals("satellite.day") || scheme.startsWith("satellite.")) {
            return 2;
        } else if (scheme.equals("hybrid.day") || scheme.startsWith("hybrid.")) {
            return 3;
        }

        return 1;
    }

    @Override
    public int getPreferredLogoPosition() {
        return 1;
    }

    @Override
    public void setMapStyle(int style) {

    }

    @Override
    public void setPadding(GPrimitive padding) {
        // A key missing from padding keeps its earlier value, so partial updates work.
        if (padding.hasKey(MapConstants.PADDING_TOP_KEY())) {
            paddingTop = (int) padding.getLong(MapConstants.PADDING_TOP_KEY());
        }
        if (padding.hasKey(MapConstants.PADDING_RIGHT_KEY())) {
            paddingRight = (int) padding.getLong(MapConstants.PADDING_RIGHT_KEY());
        }
        if (padding.hasKey(MapConstants.PADDING_BOTTOM_KEY())) {
            paddingBottom = (int) padding.getLong(MapConstants.PADDING_BOTTOM_KEY());
        }
        if (padding.hasKey(MapConstants.PADDING_LEFT_KEY())) {
            paddingLeft = (int) padding.getLong(MapConstants.PADDING_LEFT_KEY());
        }
        int mapWidth = getWidth();
        int mapHeight = getHeight();

        mapWidth -= paddingLeft;
        mapWidth -= paddingRight;
        mapHeight -= paddingTop;
        mapHeight -= paddingBottom;

        // Center of the unpadded area in view pixels: width 1080 with left 100 and right 0 gives
        // (980 / 2) + 100 = 590.
        int centerW = (mapWidth / 2) + paddingLeft;
        int centerH = (mapHeight / 2) + paddingTop;
        // Places the map's transform center at the middle of the area left inside the padding.
        getMap().setTransformCenter(new PointF(centerW, centerH));
    }

    @Override
    public void initialize(OnProviderInitializedListener providerInitializedListener) {
        // Stored before init so that the callback and the failure path below can reach it.
        this.providerInitializedListener = providerInitializedListener;

        try {
            MapEngine engine = MapEngine.getInstance();
            if (engine != null) {
                engine.init(this.context, new EngineInitCallback(this));
            }
        } catch (Exception ignored) {
            if (this.providerInitializedListener != null) {
                this.providerInitializedListener.onProviderInitialized(false);
            }
        }
    }

    @Override
    public GDrawable recolorDrawable(GDrawable drawable, String color) {
        return BrirotoMapCommon.recolorDrawable(getContext(), drawable, color);
    }

    @Override
    public GMapAnnotation createAnnotation(int annotationType) {
        MapAnnotation annotation;

        // Type 3 gives a destination annotation, type 2 a user annotation, and any other value the
        // plain base class.
        switch (annotationType) {
            case 3: {
                annotation = new MapAnnotationDestination();
            } break;

            case 2: {
                annotation = new MapAnnotationUser();
            } break;

            default: {
                annotation = new MapAnnotation();
            } break;
        }
        annotation.setContext(this.getContext());

        return annotation;
    }

    @Override
    public GMapPath createPath(int pathType) {
        MapPath gMapPath = new MapPath(pathType);
        gMapPath.setContext(context);
        // Takes the current map field, which is still null if start() has not run.
        gMapPath.setMap(map);

        return gMapPath;
    }

    @Override
    public void addAnnotation(GMapAnnotation annotation) {
        // The cast needs an annotation created by this provider; it is put on the map before it is
        // tracked.
        MapAnnotation annotationToAdd = (MapAnnotation)annotation;
        annotationToAdd.addToMap(getMap());
        annotations.add(annotationToAdd);
    }

    @Override
    public void removeAnnotation(GMapAnnotation annotation) {
        MapAnnotation annotationToRemove = (MapAnnotation)annotation;
        annotationToRemove.removeFromMap(getMap());
        annotations.remove(annotationToRemove);
    }

    @Override
    public void addPath(GMapPath path) {
        MapPath pathToAdd = (MapPath)path;
        // The map is set again before building, so a path created before start() still gets the
        // live map.
        pathToAdd.setMap(this.map);
        pathToAdd.buildPolylineFromSegment();

        MapPolyline polyline = pathToAdd.getPolyline();
        // If no polyline could be built, the path is neither shown nor tracked.
        if (polyline != null) {
            getMap().addMapObject(pathToAdd.getPolyline());
            paths.add(pathToAdd);
        }
    }

    @Override
    public void removePath(GMapPath path) {
        MapPath pathToRemove = (MapPath)path;
        MapPolyline polyline = pathToRemove.getPolyline();

        if (polyline != null) {
            getMap().removeMapObject(polyline);
        }
        // Dropped from the set even when it has no polyline.
        paths.remove(pathToRemove);
    }

    @Override
    public void setMapProviderListener(GMapProviderListener listener) {
        this.mapProviderListener = listener;
    }

    @Override
    public void start() {
        // Must run before any camera, overlay or gesture call that reads the map field; it makes
        // this view the map's transform and gesture listener.
        map = new Map();
        setMap(map);
        map.addTransformListener(this);
        MapGesture mapGesture = getMapGesture();
        mapGesture.addOnGestureListener(this);
    }

    // --------------------------------------------------------------------------------------------
    // Implementation of Map.OnTransformListener
    // --------------------------------------------------------------------------------------------

    @Override
    public void onMapTransformStart() {}

    @Override
    public void onMapTransformEnd(MapState mapState) {
        if (mapProviderListener != null) {
            // Passes true when a pan or multi-finger gesture started since the previous transform
            // end, then resets the flag for the next one.
            mapProviderListener.mapRegionWasChanged(!transformIdle);
        }

        transformIdle = true;
    }

    // --------------------------------------------------------------------------------------------
    // Implementation of OnGestureListener
    // --------------------------------------------------------------------------------------------

    @Override
    public void onPanStart() {
        transformIdle = false;
        // Only the first start within one manipulation notifies the listener.
        if (!userManipulating) {
            userManipulating = true;
            if (mapProviderListener != null) {
                mapProviderListener.userMapMovement();
            }
        }
    }

    @Override
    public void onPanEnd() {
        userManipulating = false;
    }

    @Override
    public void onMultiFingerManipulationStart() {
        transformIdle = false;
        if (!userManipulating) {
            userManipulating = true;
            if (mapProviderListener != null) {
                mapProviderListener.userMapMovement();
            }
        }
    }

    @Override
    public void onMultiFingerManipulationEnd() {
        userManipulating = false;
    }

    @Override
    public boolean onMapObjectsSelected(List<ViewObject> viewObjects) {
        if (mapProviderListener != null) {
            for (ViewObject viewObject : viewObjects) {
                // Uses an exact class match, so marker subclasses are not mapped back to
                // annotations.
                if (viewObject.getClass() == MapMarker.class) {
                    MapMarker marker = (MapMarker)viewObject;
                    // Reports every valid annotation that owns the marker, at a cost linear in the
                    // number of annotations.
                    for (Object obj : annotations) {
                        MapAnnotation annotation = (MapAnnotation)obj;
                        if (annotation.isValid() && annotation.isMarkerOwner(marker)) {
                            mapProviderListener.annotationWasSelected(annotation);
                        }
                    }
                }
            }
        }

        // Returns true whether or not any annotation matched.
        return true;
    }

    @Override
    public boolean onTapEvent(PointF pointF) {
        // Converts the tapped view pixel to a coordinate; if the result is null, nothing is sent.
        GeoCoordinate position = map.pixelToGeo(pointF);
        if (mapProviderListener != null && position != null) {
            mapProviderListener.locationWasTapped(BrirotoFactory.createPlace(position.getLatitude(), position.getLongitude(), ""));
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(PointF pointF) {
        return false;
    }

    @Override
    public void onPinchLocked() {

    }

    @Override
    public boolean onPinchZoomEvent(float v, PointF pointF) {
        return false;
    }

    @Override
    public void onRotateLocked() {

    }

    @Override
    public boolean onRotateEvent(float v) {
        return false;
    }

    @Override
    public boolean onTiltEvent(float v) {
        return false;
    }

    @Override
    public boolean onLongPressEvent(PointF pointF) {
        // Same conversion as onTapEvent, but the result is reported as a long press.
        GeoCoordinate position = map.pixelToGeo(pointF);
        if (mapProviderListener != null && position != null) {
            mapProviderListener.locationWasLongPressed(BrirotoFactory.createPlace(position.getLatitude(), position.getLongitude(), ""));
        }
        return true;
    }

    @Override
    public void onLongPressRelease() {

    }

    @Override
    public boolean onTwoFingerTapEvent(PointF pointF) {
        return false;
    }

    @Override
    public void onDestroyEx() {

    }
}
