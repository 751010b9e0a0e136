/*
 * Supplies positions from the Play services fused location client through the same
 * GLocationProvider interface. start() creates and connects a LocationClient with this object as
 * its connection, failure and location callbacks. onConnected then requests updates with the
 * LocationRequest built from the current profile, or, without permission, re-checks every 15
 * seconds through FusePermissionTimer before requesting. Each location is converted, given an
 * estimated speed when it has none, and forwarded without filtering. State is recomputed from
 * permission and the system location setting on connection events, after the permission timer
 * succeeds, and on every fix.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.hal.gms.common.ConnectionResult;
import com.briroto.android.hal.gms.common.GooglePlayServicesClient;
import com.briroto.android.hal.gms.common.GooglePlayServicesUtil;
import com.briroto.android.hal.gms.location.LocationClient;
import com.briroto.android.hal.gms.location.LocationListener;
import com.briroto.android.hal.gms.location.LocationRequest;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GLocationPrivate;


public class LocationProviderFuse implements GLocationProvider,
                                      GooglePlayServicesClient.ConnectionCallbacks,
                                      GooglePlayServicesClient.OnConnectionFailedListener,
                                      LocationListener {

    private Context             context;
    private int                 state;
    private GLocationListener   listener;
    private LocationClient      locationClient;
    private LocationRequest     locationRequest;
    /**
     * Set only by onConnected; gates getLastKnownLocation and startUpdates.
     */
    private boolean             connected;
    /**
     * Previous fix used by estimateSpeed; it advances only on fixes that pass the speed-estimate
     * test.
     */
    private GLocation           lastLocation;
    private FusePermissionTimer permissionTimer;
    /**
     * Created lazily in startPermissionTimer, the only place that posts to it.
     */
    private Handler             handler;

    private static final int STATE_UNKNOWN          = 1;
    private static final int STATE_UNAVAILABLE      = 2;
    private static final int STATE_AVAILABLE        = 3;

    public LocationProviderFuse(Context context) {
        this.context    = context;
        this.state      = STATE_UNKNOWN;
        this.connected  = false;

        // Builds the request from profile 3 (priority 100, frequency 0); nothing is requested
        // until the client connects.
        applyProfile(LocationProvider.createProfile(3));
    }

    // PUBLIC METHODS
    @Override
    public void setLocationListener(GLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        if (null == locationClient) {
            // The outcome arrives later through onConnected or onConnectionFailed, not from
            // connect() itself.
            locationClient = GooglePlayServicesUtil.createLocationClient(context, this, this);
            locationClient.connect();
        }
    }

    @Override
    public void stop() {
        if (locationClient != null) {
            // remove updates
            locationClient.removeLocationUpdates(this);
            // Updates are removed before disconnecting; the client is then dropped so start()
            // creates a new one.
            locationClient.disconnect();
            locationClient = null;

            // we are now disconnected
            connected = false;
        }
        stopPermissionTimer();
    }

    @Override
    public boolean isStarted() {
        return (null != locationClient);
    }

    @Override
    public boolean isLocationServicesEnabled() {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        int androidBuild = android.os.Build.VERSION.SDK_INT;
        if(androidBuild >= android.os.Build.VERSION_CODES.P){
            return locationManager.isLocationEnabled();
        }
        else {
           return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                   || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // we are now connected
        connected = true;
        // State is reported before the permission check, so the listener learns it is unavailable
        // even while waiting.
        updateState();

        if (false == LocationProvider.hasLocationPermission(context)) {
            startPermissionTimer(this);
            return;
        }

        // on connected, request location updates
        locationClient.requestLocationUpdates(locationRequest, this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // nothing we can do at this point, update state
        updateState();
    }

    @Override
    public void onDisconnected() {
        // no longer connected
        updateState();
        // A pending permission retry would otherwise request updates on a client that is no longer
        // connected.
        stopPermissionTimer();
        connected = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener == null){
            return;
        }

        GLocation gLocation = LocationProvider.toGLocation(location);
        // Re-evaluated on every fix, since permission or location settings may have changed.
        updateState();

        estimateSpeed(gLocation);

        listener.locationChanged(gLocation);
    }

    @Override
    public void onNetworkLost() {
        // Only clears the flag, so getLastKnownLocation and startUpdates act as disconnected until
        // onConnected runs again.
        connected = false;
    }

    @Override
    public String toString() {
        return "com.briroto.android.hal.LocationProviderFuse";
    }

    public static boolean isPlayServicesAvailable(Context context) {
        try {
            if (!GooglePlayServicesUtil.isSupported(context)) return false;
            // Every check must pass, and any exception from them also counts as unavailable.
            if (!GooglePlayServicesUtil.isVersionSupported(context, 4000000)) return false;
            return GooglePlayServicesUtil.isLocationSupported(context);
        }
        catch (Throwable t) {
            return false;
        }
    }

    @Override
    public GLocation getLastKnownLocation() {
        // Returns null before the client exists or while it is disconnected.
        if ((null == locationClient) || !connected) {
            return null;
        }

        if (!LocationProvider.hasLocationPermission(context)) {
            return null;
        }

        Location location = locationClient.getLastLocation();
        return (null != location) ? LocationProvider.toGLocation(location) : null;
    }

    @Override
    public int getLocationPermission() {
        return Platform.getLocationPermission(context);
    }

    @Override
    public int getLocationAccuracyAuth() {
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // From Android S on, 0 means fine location is granted and 1 means it is not; earlier
            // versions always return 0.
            return (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==  android.content.pm.PackageManager.PERMISSION_GRANTED) ? 0 : 1;
        }
        else {
            return 0;
        }
    }

    private void estimateSpeed(GLocation gLocation){
        // Without a reported speed, derive it from the distance to the previous fix
        if ((!gLocation.hasSpeed()) && !(gLocation.getHAccuracy() > 50) ) {
            if (lastLocation == null) {
                lastLocation = gLocation;
            } else {
                // we have last location and no auto speed
                float results[] = new float[3];
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                        gLocation.getLatitude(), gLocation.getLongitude(), results);

                long timeDiff = gLocation.getTime() - lastLocation.getTime();
                // Guards the division by zero for two fixes with the same timestamp.
                if (timeDiff == 0) {
                    return;
                }
                // Metres per millisecond times 1000 gives metres per second; e.g. 50 m over 5000
                // ms is 0.01 m/ms, so 10 m/s.
                float speedm_ms = results[0] / timeDiff;
                float speed = (speedm_ms * 1000f);

                ((GLocationPrivate) gLocation).setSpeed(speed);
                lastLocation = gLocation;
            }
        }
    }

    @Override
    public void applyProfile(GLocationProfile profile) {
        // A null profile falls back to profile 3, as in the constructor.
        if (null == profile) {
            profile = LocationProvider.createProfile(3);
        }

        // create a location request and set priority and interval
        locationRequest = createRequest(profile);

        //  Start updating.
        startUpdates();
    }

    protected LocationRequest createRequest(GLocationProfile profile) {
        LocationRequest request = LocationRequest.create();
        // Only priority and frequency from the profile reach the request.
        request.setPriority(profile.getPriority());
        request.setInterval(profile.getFrequency());
        return request;
    }

    protected void startUpdates() {
        if (!LocationProvider.hasLocationPermission(context)) {
            return;
        }

        // While disconnected the request is only stored; onConnected submits it once connected.
        if (connected) {
            locationClient.requestLocationUpdates(locationRequest, this);
        }
    }

    protected void setState(int state) {
        if (state == this.state) {
            return;
        }

        this.state = state;

        if (null != listener) {
            listener.stateChanged(state);
        }
    }

    private void updateState() {
        boolean permitted = LocationProvider.hasLocationPermission(context);
        boolean enabled = isLocationServicesEnabled();

        // Available needs both permission and the system location setting; e.g. permission granted
        // with location switched off reports STATE_UNAVAILABLE.
        if (permitted && enabled) {
            setState(STATE_AVAILABLE);
        } else {
            setState(STATE_UNAVAILABLE);
        }
    }

    private void stopPermissionTimer() {
        // handler is never null here, because a non-null permissionTimer is only set after
        // startPermissionTimer has created it.
        if (null != permissionTimer) {
            Debug.log(Debug.INFO, "[LocationProvider] Stopping permission timer");
            handler.removeCallbacks(permissionTimer);
            permissionTimer = null;
        }
    }

    private void startPermissionTimer(GLocationProvider provider) {
        if (null == permissionTimer) {
            Debug.log(Debug.INFO, "[LocationProvider] Starting permission timer");
            permissionTimer = new FusePermissionTimer(provider);
            if (handler == null) {
                handler = new Handler();
            }
            if (!handler.postDelayed(permissionTimer, 15000L)) {
                permissionTimer = null;
            }
        }
    }

    protected class FusePermissionTimer implements Runnable {
        private GLocationProvider provider;

        public FusePermissionTimer(GLocationProvider provider) {
            this.provider = provider;
        }

        @Override
        public void run() {
            Debug.log(Debug.INFO, "[PermissionTimer] Permission timer fired");
            // Cleared first so startPermissionTimer can schedule the next retry.
            permissionTimer = null;

            boolean permitted = LocationProvider.hasLocationPermission(context);
            if (false == permitted) {
                startPermissionTimer(provider);
                return;
            }

            // A client stopped meanwhile gets no request, but the state is still updated.
            if (null != locationClient) {
                locationClient.requestLocationUpdates(locationRequest, LocationProviderFuse.this);
            }
            updateState();
        }
    }
}
