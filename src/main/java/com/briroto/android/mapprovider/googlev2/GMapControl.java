/*
 * Adapts the Google Maps Android API v2 to the provider-neutral map control base class. The
 * constructor prepares map options and a GSupportMapFragment, which getViewOrAttachChildFragment
 * adds as a child of the host fragment. The GoogleMap may not exist yet, so map operations fetch
 * it through getMap and do nothing, or return false, null, NaN or Unknown, while it is absent.
 * initialize is retried from the activity-created and start callbacks until the map appears. From
 * then on this control receives camera, marker-click and map-click callbacks and relays them to
 * the listeners and element lists held by the base class. The static isSupported checks the
 * device, installed packages and manifest for what this provider needs.
 */
package com.briroto.android.mapprovider.googlev2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.mapfragment.Dbg;
import com.briroto.android.mapfragment.GMapFragment;
import com.briroto.android.mapfragment.GMapLatLng;
import com.briroto.android.mapfragment.GMapSpan;
import com.briroto.android.mapprovider.GMapControl.MapLayer;
import com.briroto.android.mapprovider.GMapControl.MapType;
import com.briroto.android.mapprovider.GMapControl.OnClickMarker;
import com.briroto.android.mapprovider.GMapControl.OnPanListener;
import com.briroto.android.mapprovider.GMapControl.OnTouchListener;
import com.briroto.android.mapprovider.GMapControl.State;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;

/**
 * Implements the touch-wrapper callback and three GoogleMap listener interfaces itself, so one
 * instance handles user interaction, camera moves and clicks once initialize registers it with the
 * map.
 */
public class GMapControl extends com.briroto.android.mapprovider.GMapControl
        implements GTouchableWrapper.UpdateMapAfterUserInteraction,
                        GoogleMap.OnCameraChangeListener,
                        GoogleMap.OnMapClickListener,
                        GoogleMap.OnMarkerClickListener {

    /**
     * Registers with the host fragment before anything else so the lifecycle callbacks that drive
     * initialize reach this control; the map itself is not touched here, only options are prepared
     * and the fragment is created.
     */
    public GMapControl(Context context, GMapFragment gmapFragment) {
        super(context, gmapFragment);

        // Hook fragment listener immediately.
        gmapFragment.addFragmentListener(this);

        // Create map options.
        GoogleMapOptions options = new GoogleMapOptions();
        // Gestures start enabled and the built-in zoom buttons stay hidden; setInteractive later
        // toggles the four gesture kinds but never the compass or zoom controls.
        options.compassEnabled(true);
        options.mapType(GoogleMap.MAP_TYPE_NORMAL);
        options.rotateGesturesEnabled(true);
        options.scrollGesturesEnabled(true);
        options.tiltGesturesEnabled(true);
        options.zoomControlsEnabled(false);
        options.zoomGesturesEnabled(true);
        options.zOrderOnTop(false);

        // Use the initial center and zoom provided by the host application, if any.
        GMapLatLng latLng = gmapFragment.getInitialCenter();
        // Without an initial center the camera keeps the library default and the initial zoom is
        // ignored as well.
        if (latLng != null) {
            options.camera(CameraPosition.fromLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), gmapFragment.getInitialZoom()));
        }
        // A failure to initialize the maps library is logged rather than rethrown, so construction
        // continues and the map fragment is still created.
        try {
            MapsInitializer.initialize(context);
        } catch (Throwable t) {
            Debug.ex(t, false);
        }

        // Create map.
        _mapFragment = GSupportMapFragment.newInstance(options, this);
    }

    public static GMapControl newInstance(Context context, GMapFragment gmapFragment) {
        return new GMapControl(context, gmapFragment);
    }

    /**
     * Reads the field once into a local so the null check and the call use the same reference;
     * null until the fragment has produced a map.
     */
    protected GoogleMap getMap() {
        final GSupportMapFragment mapFragment = _mapFragment;
        return (mapFragment == null) ? null : mapFragment.getMap();
    }

    /**
     * Can be called repeatedly: it does nothing once initialized and does nothing while no map
     * exists, which is why both the activity-created and start callbacks call it. Initialized is
     * raised here, before any listener is set, while Loaded is raised later from the map's own
     * callback.
     */
    protected void initialize() {
        if (!_initialized) {
            GoogleMap map = getMap();
            if (map != null) {
                // Mark as initialized.
                _initialized = true;

                // Raise event.
                _gmapFragment.setMapControlState(this, State.Initialized);

                // Raise the loaded state once the map has loaded.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        _gmapFragment.setMapControlState(GMapControl.this, State.Loaded);
                    }
                });

                // Listen for camera changes.
                map.setOnCameraChangeListener(this);
                // Seeds the cached zoom and scale straight away, since no camera change may have
                // been reported yet.
                updateZoom();

                // Listen for marker, map clicks.
                map.setOnMarkerClickListener(this);
                map.setOnMapClickListener(this);

                // Apply any interactive flag stored before the map existed.
                setInteractive(_interactive);
            }
        }
    }

    /**
     * Caches the camera zoom and the matching scale 2^zoom, and refreshes every ground overlay,
     * but only when the zoom differs from the cached value. Because _zoom starts as NaN and NaN
     * compares unequal to everything, the first call always records and refreshes. Example: zoom 3
     * gives scale 8, zoom 4.5 about 22.6.
     */
    protected void updateZoom() {
        GoogleMap map = getMap();
        if (map != null) {
            float zoom = map.getCameraPosition().zoom;
            if (zoom != _zoom) {
                _zoom  = zoom;
                _scale = Math.pow(2, zoom);
                // Each entry is cast to this package's overlay type, so the base-class list is
                // expected to hold only overlays made by newGroundOverlay.
                for (com.briroto.android.mapprovider.GMapElementGroundOverlay e : _groundOverlays) {
                    ((GMapElementGroundOverlay)e).refresh();
                }
            }
        }
    }

    /**
     * Shared by the camera setters: without a map the update is dropped silently; animate chooses
     * a smooth transition over an immediate jump.
     */
    protected void moveOrAnimateCamera(CameraUpdate update, boolean animate) {
        GoogleMap map = getMap();
        if (map != null) {
            if (animate) {
                map.animateCamera(update);
            } else {
                map.moveCamera(update);
            }
        }
    }

    /**
     * Package-private access to the scale cached by updateZoom; NaN until a zoom has first been
     * read.
     */
    double getScale() {
        return _scale;
    }

    /**
     * The fragment lifecycle calls below are forwarded to it only when it is non-null.
     */
    protected MapView      _mapView;
    /**
     * Set by initialize once a map is first obtained and not cleared anywhere in this class.
     */
    protected boolean      _initialized;
    /**
     * Kept apart from the map so setInteractive works before the map exists; it also gates pan
     * events and marker clicks.
     */
    protected boolean      _interactive = true;
    /**
     * Starting at NaN forces the first updateZoom to record a value and refresh the overlays.
     */
    protected float        _zoom = Float.NaN;
    protected double       _scale = Double.NaN;
    /**
     * Created in the constructor; getMap and child-fragment attachment both still check it for
     * null.
     */
    protected GSupportMapFragment _mapFragment;

    // GMapControl
    @Override
    public com.briroto.android.mapprovider.GMapElementGroundOverlay getGroundOverlayElement() {
        // Each call makes a new element bound to this control through the overridable factory
        // methods further down.
        return newGroundOverlay();
    }

    @Override
    public com.briroto.android.mapprovider.GMapElementMarker getMarkerElement() {
        return newMarker();
    }

    @Override
    public com.briroto.android.mapprovider.GMapElementPolyline getPolylineElement() {
        return newPolyline();
    }

    @Override
    public com.briroto.android.mapprovider.GMapElementCircle getCircleElement() {
        return newCircle();
    }

    @Override
    public View getViewOrAttachChildFragment(LayoutInflater inflater, Fragment fragment, int container) {
        if (_mapFragment != null) {
            FragmentManager fragmentManager = fragment.getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(container, _mapFragment, "googlev2_fragment");
            transaction.commit();
        }
        return null;
    }

    @Override
    public String getOpenSourceSoftwareLicenseInfo(Context context) {
        // Play services no longer hands out its license text (the call was removed from the
        // library), so the base answer (none) is given.
        return super.getOpenSourceSoftwareLicenseInfo(context);
    }

    @Override
    public boolean isMapTypeSupported(MapType type) {
        // Answers from a fixed list without consulting the map; any other type, such as Unknown,
        // is reported as unsupported.
        boolean result = false;
        switch (type) {
            case None:
            case Normal:
            case Satellite:
            case Hybrid:
            case Terrain:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public boolean setMapType(MapType type) {
        // False when the map is absent or the type has no GoogleMap constant; true means the type
        // was handed to the map.
        boolean result = false;
        GoogleMap map = getMap();
        if (map != null) {
            result = true;
            switch (type) {
                case None:      map.setMapType(GoogleMap.MAP_TYPE_NONE);      break;
                case Normal:    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);    break;
                case Satellite: map.setMapType(GoogleMap.MAP_TYPE_SATELLITE); break;
                case Hybrid:    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);    break;
                case Terrain:   map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);   break;
                default:        result = false;                               break;
            }
        }
        return result;
    }

    @Override
    public MapType getMapType() {
        // Unknown when there is no map or the map reports a type not listed below.
        MapType result = MapType.Unknown;
        GoogleMap map = getMap();
        if (map != null) {
            switch (map.getMapType()) {
                case GoogleMap.MAP_TYPE_NONE:      result = MapType.None;      break;
                case GoogleMap.MAP_TYPE_NORMAL:    result = MapType.Normal;    break;
                case GoogleMap.MAP_TYPE_SATELLITE: result = MapType.Satellite; break;
                case GoogleMap.MAP_TYPE_HYBRID:    result = MapType.Hybrid;    break;
                case GoogleMap.MAP_TYPE_TERRAIN:   result = MapType.Terrain;   break;
            }
        }
        return result;
    }

    @Override
    public boolean isMapLayerSupported(MapLayer layer) {
        // Traffic is the only layer this provider recognizes; enableMapLayer and isMapLayerEnabled
        // follow the same rule and give false for any other layer or when there is no map.
        boolean result = false;
        switch (layer) {
            case Traffic:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public boolean enableMapLayer(MapLayer layer, boolean enable) {
        boolean result = false;
        GoogleMap map = getMap();
        if (map != null) {
            switch (layer) {
                case Traffic:
                    result = true;
                    map.setTrafficEnabled(enable);
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean isMapLayerEnabled(MapLayer layer) {
        boolean result = false;
        GoogleMap map = getMap();
        if (map != null) {
            switch (layer) {
                case Traffic:
                    result = map.isTrafficEnabled();
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean isMarkerRotationSupported() {
        return true;
    }

    @Override
    public void setInteractive(boolean interactive) {
        // The flag is stored even with no map, and all four gesture kinds follow it together.
        _interactive = interactive;
        GoogleMap map = getMap();
        if (map != null) {
            UiSettings settings = map.getUiSettings();
            if (settings != null) {
                settings.setRotateGesturesEnabled(interactive);
                settings.setScrollGesturesEnabled(interactive);
                settings.setTiltGesturesEnabled(interactive);
                settings.setZoomGesturesEnabled(interactive);
            }
        }
    }

    @Override
    public boolean isInteractive() {
        return _interactive;
    }

    @Override
    public void setCenter(double latitude, double longitude, boolean animate) {
        CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude));
        moveOrAnimateCamera(update, animate);
    }

    @Override
    public void setCenterAndZoom(double latitude, double longitude, float zoom, boolean animate) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
        moveOrAnimateCamera(update, animate);
    }

    @Override
    public void setSpan(GMapSpan span, int border, boolean animate) {
        // Fits the span's corners into view with border pixels of padding. If building or applying
        // the bounds update throws, the camera is only recentred on the midpoint and the zoom is
        // kept; for example latitudes 10 to 20 and longitudes 30 to 50 fall back to a center of
        // 15, 40.
        try {
            CameraUpdate update;
            update = CameraUpdateFactory.newLatLngBounds(
                    new LatLngBounds(new LatLng(span.minLatitude, span.minLongitude),
                                     new LatLng(span.maxLatitude, span.maxLongitude)), border);
            moveOrAnimateCamera(update, animate);
        } catch (Throwable t) {
            Debug.ex(t, false);
            setCenter((span.minLatitude  + span.maxLatitude ) / 2,
                      (span.minLongitude + span.maxLongitude) / 2,
                       animate);
        }
    }

    @Override
    public GMapSpan getSpan() {
        // Builds the span from the northeast and southwest corners of the visible region; null if
        // the map, its projection, the region or its bounds is missing.
        GMapSpan result = null;
        GoogleMap map = getMap();
        if (map != null) {
            Projection projection = map.getProjection();
            if (projection != null) {
                VisibleRegion visibleRegion = projection.getVisibleRegion();
                if ((visibleRegion != null) && (visibleRegion.latLngBounds != null)) {
                    // Pre-construct span.
                    result = new GMapSpan();
                    result.addPoint(visibleRegion.latLngBounds.northeast.latitude,
                                    visibleRegion.latLngBounds.northeast.longitude);
                    result.addPoint(visibleRegion.latLngBounds.southwest.latitude,
                                    visibleRegion.latLngBounds.southwest.longitude);
                }
            }
        }
        return result;
    }

    @Override
    public void setCamera(double latitude, double longitude, float zoom, float bearing, float tilt, boolean animate) {
        // The CameraPosition constructor takes tilt before bearing, the reverse of this method's
        // parameters, hence the swapped order here.
        CameraPosition position = new CameraPosition(new LatLng(latitude, longitude), zoom, tilt, bearing);

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
        moveOrAnimateCamera(update, animate);
    }

    @Override
    public float getZoom() {
        // Reads the live camera rather than the cached _zoom; NaN when there is no map.
        GoogleMap map = getMap();
        return (map != null) ? map.getCameraPosition().zoom : Float.NaN;
    }

    @Override
    public void setZoom(float zoom, boolean animate) {
        CameraUpdate update = CameraUpdateFactory.zoomTo(zoom);
        moveOrAnimateCamera(update, animate);
    }

    @Override
    public void zoomIn(boolean animate) {
        // Steps one zoom level in; it bypasses moveOrAnimateCamera but likewise does nothing
        // without a map.
        GoogleMap map = getMap();
        if (map != null) {
            if (animate) {
                map.animateCamera(CameraUpdateFactory.zoomIn());
            } else {
                map.moveCamera(CameraUpdateFactory.zoomIn());
            }
        }
    }

    @Override
    public void zoomOut(boolean animate) {
        GoogleMap map = getMap();
        if (map != null) {
            if (animate) {
                map.animateCamera(CameraUpdateFactory.zoomOut());
            } else {
                map.moveCamera(CameraUpdateFactory.zoomOut());
            }
        }
    }

    @Override
    public void showBubble(com.briroto.android.mapprovider.GMapElementMarker marker) {
        // A null marker means hide: the first marker whose info window is showing is hidden and
        // the search stops there. A non-null marker is cast to this package's marker type before
        // its info window is shown, so it has to come from this control.
        if (marker == null) {
            Iterator<com.briroto.android.mapprovider.GMapElementMarker> iter = _markers.iterator();
            while (iter.hasNext()) {
                GMapElementMarker e = (GMapElementMarker)iter.next();
                if (e.marker.isInfoWindowShown()) {
                    e.marker.hideInfoWindow();
                    break;
                }
            }
        } else {
            GMapElementMarker m = (GMapElementMarker)marker;
            m.marker.showInfoWindow();
        }
    }

    @Override
    public Object getInternalControl() {
        // Exposes the raw GoogleMap, or null before the fragment has produced one.
        return getMap();
    }

    // New
    protected GMapElementGroundOverlay newGroundOverlay() {
        // Factory hooks behind the get...Element methods; a subclass can override them to supply
        // its own element types.
        return new GMapElementGroundOverlay(this);
    }

    protected GMapElementMarker newMarker() {
        return new GMapElementMarker(this);
    }

    protected GMapElementPolyline newPolyline() {
        return new GMapElementPolyline(this);
    }

    protected GMapElementCircle newCircle() {
        return new GMapElementCircle(this);
    }

    // GMapFragmentListener
    @Override
    public void onActivityCreatedFromFragment(Fragment fragment, Bundle savedInstanceState) {
        // Forwards to the map view only when one is set, then retries initialization, which
        // succeeds only once the map exists.
        if (_mapView != null) {
            _mapView.onCreate(savedInstanceState);
        }
        initialize();
    }

    @Override
    public void onStartFromFragment(Fragment fragment) {
        // A second chance to initialize if the map was not ready when the activity was created.
        initialize();
    }

    @Override
    public void onResumeFromFragment(Fragment fragment) {
        // This and the remaining lifecycle callbacks forward to the map view when one is set and
        // otherwise do nothing.
        if (_mapView != null) {
            _mapView.onResume();
        }
    }

    @Override
    public void onPauseFromFragment(Fragment fragment) {
        if (_mapView != null) {
            _mapView.onPause();
        }
    }

    @Override
    public void onDestroyFromFragment(Fragment fragment) {
        if (_mapView != null) {
            _mapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceStateFromFragment(Fragment fragment, Bundle outState) {
        if (_mapView != null) {
            _mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemoryFromFragment(Fragment fragment) {
        if (_mapView != null) {
            _mapView.onLowMemory();
        }
    }

    // GoogleMap.OnCameraChangeListener
    @Override
    public void onCameraChange(CameraPosition position) {
        // Camera moves matter here only for zoom: updateZoom refreshes ground overlays when the
        // zoom level changed and ignores pans or rotations that keep it.
        updateZoom();
    }

    // GoogleMap.OnMarkerClickListener
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Ignore if we aren't interactive.
        if ((marker != null) && isInteractive()) {
            // Find marker and raise event.
            Iterator<com.briroto.android.mapprovider.GMapElementMarker> iter = _markers.iterator();
            // Compares the clicked library marker with each element's wrapped marker; on the first
            // match it shows that element's bubble, notifies every click listener with the element
            // and stops.
            while (iter.hasNext()) {
                com.briroto.android.mapprovider.GMapElementMarker e = iter.next();
                if (marker.equals(((GMapElementMarker)e).marker)) {
                    showBubble(e);
                    Iterator<OnClickMarker> iter2 = _clickMarkerListeners.getImmutableList().iterator();
                    while (iter2.hasNext()) {
                        iter2.next().onClickMarker(_gmapFragment, this, e);
                    }
                    break;
                }
            }
        }
        // Returns true even when nothing matched or the control is not interactive, which tells
        // the map the click is handled and suppresses its default reaction of centring and opening
        // the info window itself.
        return true;
    }


    /**
     * Relays a pan to every pan listener, but only while interactive;
     * onUpdateMapAfterUserInteraction does the same for the touch wrapper's callback.
     */
    public void onPanOccurred() {
        if (_interactive) {
            Iterator<OnPanListener> iter = _panListeners.getImmutableList().iterator();
            while (iter.hasNext()) {
                iter.next().onPanOccurred(_gmapFragment, this);
            }
        }
    }

    //GTouchableWrapper.UpdateMapAfterUserInteraction
    @Override
    public void onUpdateMapAfterUserInteraction() {
        if (_interactive) {
            Iterator<OnPanListener> iter = _panListeners.getImmutableList().iterator();
            while (iter.hasNext()) {
                iter.next().onPanOccurred(_gmapFragment, this);
            }
        }
    }

    // GoogleMap.OnMapClickListener
    @Override
    public void onMapClick(LatLng latLng) {
        // Touch listeners get the clicked coordinates even when the control is not interactive,
        // unlike pan listeners and marker clicks.
        Iterator<OnTouchListener> iter = _touchListeners.getImmutableList().iterator();
        while (iter.hasNext()) {
            iter.next().onTouchOccurred(_gmapFragment, this, latLng.latitude, latLng.longitude);
        }
    }

    // Statics
    public static boolean isSupported(Context context, StringBuilder errorMessage, boolean noOpenGL) {
        // Each check runs while the result is still true, or in every case when errorMessage is
        // given, so a caller passing a builder gets one line for each failed requirement rather
        // than only the first. Checks run in this order: the noOpenGL flag, Play services
        // availability, the OpenGL ES version, the Play store package, the Play services build and
        // the API key meta-data.
        PackageManager pm = null;
        boolean result = true;

        //Ensure OpenGL use is allowed.
        if (result || (errorMessage != null)) {
            if (noOpenGL) {
                if (errorMessage != null) {
                    errorMessage.append("GoogleV2 requires OpenGL, but 'noOpenGL' was set to true.\n");
                }
                result = false;
            }
        }
        if (result || (errorMessage != null)) {
            // Stays -1 if the availability call throws, so an exception there counts as
            // unavailable.
            int status = -1;
            try {
                status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            } catch (Throwable t) {
            }
            if (status != ConnectionResult.SUCCESS) {
                if (errorMessage != null) {
                    errorMessage.append(String.format("GoogleV2 requires Google Play Services, but isGooglePlayServicesAvailable returns %d\n", status));
                }
                result = false;
            }
        }

        //Ensure OpenGL is supported.
        if (result || (errorMessage != null)) {
            // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the
            // lower 16, so 0x20000 is 2.0 and the message unpacks it the same way; 0 is kept if
            // the lookup throws, which fails the check.
            int glVersion = 0;
            try {
                ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
                glVersion = configurationInfo.reqGlEsVersion;
            } catch(Throwable t) {
                Dbg.log(t);
            }
            if (glVersion < 0x20000) {
                if (errorMessage != null) {
                    errorMessage.append(String.format("GoogleV2 requires OpenGL ES %d.%d or later, but this device only supports OpenGL ES %d.%d\n",
                                                          2, 0, (glVersion >>> 16) & 0xffff, glVersion & 0xffff));
                }
                result = false;
            }
        }

        //Find package manager.
        if (result || (errorMessage != null)) {
            // With no builder, a null package manager skips the checks that follow; with a builder
            // they still run, the resulting exception leaves the version code at -1, and each of
            // them fails.
            try {
                pm = context.getPackageManager();
            } catch (Throwable t) {
                Dbg.log(t);
            }
        }

        //Ensure Google Play store is installed.
        if ((result && (pm != null)) || (errorMessage != null)) {
            int vc = -1;
            try {
                PackageInfo pkg = pm.getPackageInfo("com.android.vending", 0);
                vc = pkg != null ? pkg.versionCode : -1;
            } catch (Throwable t) {
            }
            // A version code of 1 or below, including -1 when the package is absent and
            // getPackageInfo throws, counts as no Play store.
            if (vc <= 1) {
                if (errorMessage != null) {
                    errorMessage.append(String.format("GoogleV2 requires the Play store (com.android.vending) to be installed.\n"));
                }
                result = false;
            }
        }

        //Ensure Google Play services is installed.
        if ((result && (pm != null)) || (errorMessage != null)) {
            final int MIN_VERSION_CODE = 3136136;
            int vc = -1;
            try {
                PackageInfo pkg = pm.getPackageInfo("com.google.android.gms", 0);
                if (pkg != null) {
                    // The version code is stored before the reflective lookups, so if those throw
                    // the check still uses the real build; the install and update times are only
                    // logged.
                    vc = pkg.versionCode;

                    Field firstInstall = PackageInfo.class.getField("firstInstallTime");
                    Field lastUpdate = PackageInfo.class.getField("lastUpdateTime");
                    long first = (firstInstall != null) ? (Long)firstInstall.get(pkg) : 0;
                    long last = (lastUpdate != null) ? (Long)lastUpdate.get(pkg) : 0;

                    Dbg.log("GoogleV2: " + pkg.versionCode + ", \"" + pkg.versionName + "\", Installed: " + new Date(first) + ", Updated: " + new Date(last));
                }
            } catch (Throwable t) {
            }
            if (vc < MIN_VERSION_CODE) {
                if (errorMessage != null) {
                    errorMessage.append(String.format("GoogleV2 requires Google Play services (com.google.android.gms) build %d, but build %d is installed.\n", MIN_VERSION_CODE, vc));
                }
                result = false;
            }
        }

        //Ensure application is holding the proper meta-data.
        if ((result && (pm != null)) || (errorMessage != null)) {
            boolean found = false;
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Bundle metaData = applicationInfo.metaData;
                    if (metaData != null) {
                        // Only the presence of a value that Helpers.isEmpty does not flag is
                        // tested; missing application info, a missing metadata bundle or an
                        // exception leaves found false.
                        String val = metaData.getString("com.google.android.maps.v2.API_KEY");
                        found = !Helpers.isEmpty(val);
                    }
                }
            } catch (Throwable t) {
                Dbg.log(t);
            }
            if (!found) {
                if (errorMessage != null) {
                    errorMessage.append(String.format("GoogleV2 requires <meta-data android:name=\"com.google.android.maps.v2.API_KEY\" android:value=\"your_key_here\"/> in your AndroidManifest.xml file.\n", 0x20000));
                }
                result = false;
            }
        }
        return result;
    }
}
