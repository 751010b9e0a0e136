/*
 * Delivers device positions to one GLocationListener by registering up to three LocationManager
 * listeners (GPS, network and passive), chosen by the profile's source bits. start() gets the
 * manager and starts each enabled source. Without permission it instead re-checks every 15 seconds
 * until permission is granted. Every fix goes through handleLocation, which forwards only fixes
 * that isBetterLocation ranks above the last one delivered. Once GPS produces a fix the network
 * source is stopped, and a 10 second idle timer restarts it after GPS becomes disabled or
 * unavailable. Per-source states are merged into one value reported through stateChanged, and both
 * timers run on the Handler created with the object.
 */
package com.briroto.android.hal;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.LocationProfile;

import java.util.List;

public class LocationProvider implements GLocationProvider {

    private Context                 context;
    private int                     state;
    private GLocationListener       listener;
    private GLocationProfile        profile;

    /**
     * Non-null exactly while started: start() assigns it and stop() clears it, and isStarted()
     * tests only this field.
     */
    private LocationManager         locationManager;
    private boolean                 gpsEnabled;
    private boolean                 networkEnabled;
    private boolean                 passiveEnabled;
    /**
     * Each listener field is non-null while that source is registered, and the start methods use
     * that to avoid registering twice.
     */
    private GpsProvider             gpsListener;
    private NetworkProvider         networkListener;
    private PassiveProvider         passiveListener;
    /**
     * Per-source states merged by updateState; each provider's stop() puts its value back to
     * STATE_UNKNOWN without notifying the listener.
     */
    private int                     gpsState;
    private int                     networkState;
    /**
     * Set by the first accepted GPS fix to keep the network source off; cleared by the idle timer
     * and by GpsProvider.stop().
     */
    private boolean                 gotFix;
    private Handler                 handler;
    private LocationTimer           idleTimer;
    private PermissionTimer         permissionTimer;
    /**
     * Last fix forwarded to the listener, used as the baseline for isBetterLocation; null means
     * the next fix is accepted unconditionally.
     */
    private Location                lastLocation;

    /**
     * The two scales overlap: STATE_ENABLED shares 1 with STATE_UNKNOWN and STATE_DISABLED shares
     * 2 with STATE_UNAVAILABLE, so every comparison treats each pair as one value and listeners
     * receive the same number for both.
     */
    private static final int STATE_UNKNOWN          = 1;
    private static final int STATE_AVAILABLE        = 3;
    private static final int STATE_UNAVAILABLE      = 2;
    private static final int STATE_OUT_OF_SERVICE   = 4;
    private static final int STATE_DISABLED         = 2;
    private static final int STATE_ENABLED          = 1;

    /**
     * Two minutes; a time gap larger than this in either direction settles isBetterLocation
     * without looking at accuracy.
     */
    private static final int MAX_LOCATION_AGE_MS    = 120000;

    public LocationProvider(Context context) {
        this.context = context;
        state = STATE_UNKNOWN;
        gpsState = STATE_UNKNOWN;
        networkState = STATE_UNKNOWN;
        // Bound to the constructing thread's looper; the permission and idle timers are posted
        // here.
        handler = new Handler();
        lastLocation = null;
        gotFix = false;
        // A null profile enables GPS and network but not passive; with locationManager still null,
        // reconfigure registers nothing yet.
        applyProfile(null);
    }

    // PUBLIC METHODS
    @Override
    public void setLocationListener(GLocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // Already started, so a repeated call would only register the listeners a second time.
        if (locationManager != null) {
            return;
        }

        if (false == hasLocationPermission(context)) {
            // The permission timer calls start() again once both location permissions are granted.
            startPermissionTimer(this);
            return;
        }

        try {
            // Assigned before the start calls because each of them passes this.locationManager to
            // its listener.
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            startGps();
            startNetwork();
            startPassive();
        } catch(Throwable throwable) {
            Debug.ex(throwable, false);
            // Unregisters whatever was registered before the failure and clears locationManager,
            // so isStarted() reports false and start() can be tried again.
            stop();
        }
    }

    @Override
    public void stop() {
        // Runs even when never started, cancelling a permission retry scheduled by start().
        stopPermissionTimer();

        if (locationManager != null) {
            try {
                // stopGps also cancels the idle timer and clears gotFix, so a later start begins
                // with network enabled again.
                stopNetwork();
                stopGps();
                stopPassive();
            } catch(Throwable throwable) {
                Debug.ex(throwable, false);
            }
            // The shared state field is left unchanged, so the listener gets no state change on
            // stop.
            locationManager = null;
        }
    }

    @Override
    public boolean isStarted() {
        return (null != locationManager);
    }

    @Override
    public boolean isLocationServicesEnabled() {
        // A fresh manager is looked up, so this works whether or not the provider is started.
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        int androidBuild = android.os.Build.VERSION.SDK_INT;
        if(androidBuild >= android.os.Build.VERSION_CODES.P){
            return locationManager.isLocationEnabled();
        }
        else {
            // Before Android P there is no system location toggle, so an enabled GPS or network
            // provider counts as location being on (the passive provider is always enabled).
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    @Override
    public String toString() {
        return "com.briroto.android.hal.LocationProvider";
    }

    @Override
    public GLocation getLastKnownLocation() {
        if (!hasLocationPermission(context)) {
            return null;
        }

        Location bestLocation = null;

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only providers that are currently enabled are queried.
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (null != location) {
                    // Keeps the better of each pair; e.g. a GPS fix at 8 m accuracy against a
                    // network fix 5 s newer at 40 m stays, since the newer one is less accurate
                    // and from another provider.
                    if (isBetterLocation(location, bestLocation)) {
                        bestLocation = location;
                    }
                }
            }
        } catch (Throwable throwable) {
            //  NOP
        }

        // An exception in the loop returns the best fix found up to that point, or null if none
        // was found.
        return (null != bestLocation) ? toGLocation(bestLocation) : null;
    }

    @Override
    public int getLocationPermission() {
        return Platform.getLocationPermission(context);
    }

    @Override
    public int getLocationAccuracyAuth() {
        // precise is always supported
        return 0;
    }

    // LOCAL METHODS
    @Override
    public void applyProfile(GLocationProfile profile){
        this.profile = profile;

        if(profile != null){
            int sources = profile.getSource();
            // Bit 1 selects network, bit 2 GPS and bit 4 passive; e.g. source 3 enables network
            // and GPS and leaves passive off.
            this.networkEnabled = (sources & 1) != 0;
            this.gpsEnabled = (sources & 2) != 0;
            this.passiveEnabled = (sources & 4) != 0;
        } else {
            // Defaults used with no profile, including during construction.
            this.networkEnabled = true;
            this.gpsEnabled = true;
            this.passiveEnabled = false;
        }

        // Applies the new sources at once if started; otherwise only the flags change.
        this.reconfigure();
    }

    protected void reconfigure(){
        this.stopGps();
        this.stopNetwork();
        this.stopPassive();

        // Cleared so the first fix under the new settings is accepted regardless of its age or
        // accuracy.
        this.lastLocation = null;

        // Restarts sources only while started; otherwise start() will register them.
        if(this.locationManager != null){
            this.startGps();
            this.startNetwork();
            this.startPassive();
        }
    }

    protected void startNetwork(){
        // Skipped while GPS has a fix, so network fixes do not compete; always registered with
        // zero interval and distance, whatever the profile says.
        if (!gotFix && networkListener == null && networkEnabled) {
            networkListener = new NetworkProvider();
            networkListener.start(this.locationManager, 0, 0);
        }
    }

    protected void stopNetwork() {
        if (null != networkListener) {
            // When called from the constructor no listener exists yet, so the null locationManager
            // is never passed on.
            networkListener.stop(locationManager);
            networkListener = null;
        }
    }

    protected void startGps(){
        if (gpsListener == null && gpsEnabled)  {
            long frequency = 0;
            float distance = 0.0f;

            // GPS is the only source that takes the profile's frequency (milliseconds) and
            // distance (metres), narrowing the distance to float.
            if(profile != null){
                frequency = profile.getFrequency();
                distance = (float) profile.getDistance();
            }

            gpsListener = new GpsProvider();
            gpsListener.start(this.locationManager, frequency, distance);
        }
    }

    protected void stopGps() {
        if (null != gpsListener) {
            gpsListener.stop(locationManager);
            gpsListener = null;
        }
    }

    protected void startPassive() {
        if (passiveListener == null && passiveEnabled) {
            passiveListener = new PassiveProvider();
            passiveListener.start(this.locationManager, 0, 0);
        }
    }

    protected void stopPassive(){
        if (null != passiveListener) {
            passiveListener.stop(locationManager);
            passiveListener = null;
        }
    }

    protected void startPermissionTimer(GLocationProvider provider) {
        // At most one pending timer; if postDelayed fails the field is cleared so a later call can
        // schedule again.
        if (null == permissionTimer) {
            Debug.log(Debug.INFO, "[LocationProvider] Starting permission timer");
            permissionTimer = new PermissionTimer(provider);
            if (!handler.postDelayed(permissionTimer, 15000L)) {
                permissionTimer = null;
            }
        }
    }

    protected void stopPermissionTimer() {
        if (null != permissionTimer) {
            Debug.log(Debug.INFO, "[LocationProvider] Stopping permission timer");
            handler.removeCallbacks(permissionTimer);
            permissionTimer = null;
        }
    }

    /**
     * Only one idle timer can be pending, so repeated GPS outages within 10 seconds do not push
     * the restart of network further out.
     */
    protected void startIdleTimer() {
        if (null == idleTimer) {
            Debug.log(Debug.INFO, "[LocationProvider] Starting location timer");
            idleTimer = new LocationTimer();
            if (!handler.postDelayed(idleTimer, 10000L)) {
                idleTimer = null;
            }
        }
    }

    protected void stopIdleTimer() {
        if (null != idleTimer) {
            Debug.log(Debug.INFO, "[LocationProvider] Stopping location timer");
            handler.removeCallbacks(idleTimer);
            idleTimer = null;
        }
    }

    protected void handleState(int state) {
        // The listener hears only real changes.
        if (state == this.state) {
            return;
        }

        this.state = state;
        if (null != listener) {
            listener.stateChanged(state);
        }
    }

    protected void setGpsState(int state) {
        if (state == gpsState) {
            return;
        }

        // An enabled or status-available callback arriving after GPS has produced fixes must not
        // downgrade it from STATE_AVAILABLE.
        if (STATE_ENABLED == state && STATE_AVAILABLE == gpsState) {
            return;
        }

        gpsState = state;
        updateState();
    }

    protected void setNetworkState(int state) {
        if (state == networkState) {
            return;
        }

        // Same rule as for GPS: network fixes keep STATE_AVAILABLE against later enabled
        // callbacks.
        if (STATE_ENABLED == state && STATE_AVAILABLE == networkState) {
            return;
        }

        networkState = state;
        updateState();
    }

    private void updateState() {
        // Equal states pass straight through; e.g. both still STATE_UNKNOWN reports 1.
        if (networkState == gpsState) {
            handleState(gpsState);
            return;
        }

        //  Either provider delivering locations?
        if ((STATE_AVAILABLE == networkState) ||
            (STATE_AVAILABLE == gpsState))
        {
            // e.g. network 2 (unavailable) and GPS 3 (available) reports 3.
            handleState(STATE_AVAILABLE);
            return;
        }

        //  Either provider enabled?
        if ((STATE_ENABLED == networkState) ||
            (STATE_ENABLED == gpsState))
        {
            // e.g. network 1 and GPS 2 reports 1; network 2 and GPS 4 matches neither test and
            // falls through to STATE_OUT_OF_SERVICE.
            handleState(STATE_ENABLED);
            return;
        }

        //  Otherwise assume out of service.
        handleState(STATE_OUT_OF_SERVICE);
    }

    /**
     * Any value the platform fix lacks becomes NaN; vertical accuracy is always NaN and altitude
     * is narrowed from double to float.
     */
    public static GLocation toGLocation(Location location) {
        long timestamp = location.getTime();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float speed = (location.hasSpeed()) ? location.getSpeed() : Float.NaN;
        float bearing = (location.hasBearing()) ? location.getBearing() : Float.NaN;
        float altitude = (location.hasAltitude()) ? (float)location.getAltitude() : Float.NaN;
        float accuracyHoriz = (location.hasAccuracy()) ? location.getAccuracy() : Float.NaN;
        float accuracyVert = Float.NaN;
        return new com.briroto.android.lib.Location(timestamp, latitude, longitude, speed, bearing, altitude, accuracyHoriz, accuracyVert);
    }

    /**
     * Ranks a candidate against the current best, first by time, then by accuracy in metres, where
     * a smaller number is better.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (null == currentBestLocation) {
            return true;
        }

        // e.g. a candidate 150000 ms newer wins at once, and one 150000 ms older loses at once,
        // whatever their accuracy.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > MAX_LOCATION_AGE_MS;
        boolean isSignificantlyOlder = timeDelta < -MAX_LOCATION_AGE_MS;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        }

        if (isSignificantlyOlder) {
            return false;
        }

        // The float difference is truncated toward zero, so 20.9 m against 20.0 m gives 0 and
        // counts as neither more nor less accurate.
        int accuracyDelta = (int)(location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isLessAccurate = accuracyDelta > 0;
        // Beyond 200 metres worse, a newer fix loses even when it comes from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        String providerNew = location.getProvider();
        String providerOld = currentBestLocation.getProvider();
        boolean isFromSameProvider = isSameProvider(providerNew, providerOld);

        if (isMoreAccurate) {
            // More accurate wins even if up to two minutes older.
            return true;
        }

        if (isNewer && !isLessAccurate) {
            return true;
        }

        // e.g. 60 s newer at 100 m against 20 m (delta 80) wins only when both came from the same
        // provider.
        if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }

        return false;
    }

    /**
     * Compares provider names so that two nulls count as equal.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider1 == provider2;
        }
        return provider1.equals(provider2);
    }

    /**
     * Returns true only when the fix was forwarded; GPS and network use that to mark themselves
     * available. With no listener nothing is stored, so lastLocation stays as it was.
     */
    protected boolean handleLocation(String source, Location location) {
        if (null == listener) {
            return false;
        }

        if (!isBetterLocation(location, lastLocation)) {
            return false;
        }

        lastLocation = location;
        GLocation glocation = toGLocation(location);
        listener.locationChanged(glocation);
        return true;
    }

    public static boolean hasPermissions(Context context) {
        return hasLocationPermission(context);
    }

    public static boolean hasLocationPermission(Context context) {
        // Both fine and coarse location must be granted; either one alone counts as no permission.
        return AppContext.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
               AppContext.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // INNER TYPES
    protected class GpsProvider implements LocationListener {

        /**
         * Whether this listener is registered with the manager; it guards both registering twice
         * and removing updates that were never requested.
         */
        private boolean active = false;

        public boolean start(LocationManager manager, long freq, float distance) {
            try {
                if (!active) {
                    if (false == hasLocationPermission(context)) {
                        return false;
                    }

                    // Set before the request so an exception in the request can set it back to
                    // false and the result reports failure.
                    active = true;
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, freq, distance, this);
                }
            } catch(Throwable throwable) {
                active = false;
                Debug.ex(throwable, false);
            }
            return active;
        }

        public void stop(LocationManager manager) {
            if (active) {
                try {
                    manager.removeUpdates(this);
                    Debug.log(Debug.NOTICE, "[ProviderGps::stop] Updates removed");
                } catch(Throwable throwable) {
                    Debug.ex(throwable, false);
                }
                active = false;
                // Resets the GPS state directly, skipping setGpsState and any listener
                // notification.
                gpsState = STATE_UNKNOWN;
            }
            // Runs even if never active, so stopping GPS always cancels the idle timer and lets
            // network start again.
            stopIdleTimer();
            gotFix = false;
        }

        @Override
        public void onProviderDisabled(String provider) {
            BrirotoUtils.logDebug(3, "[ProviderGps::onProviderDisabled] - ", provider);

            // Re-enable network updates after a delay
            if (active) {
                // If GPS is disabled while in use, network is restarted after 10 seconds by the
                // idle timer.
                startIdleTimer();
            }

            setGpsState(STATE_DISABLED);
        }

        @Override
        public void onProviderEnabled(String provider) {
            BrirotoUtils.logDebug(3, "[ProviderGps::onProviderEnabled] - ", provider);
            setGpsState(STATE_ENABLED);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Both OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE map to STATE_OUT_OF_SERVICE;
            // AVAILABLE maps only to STATE_ENABLED, because STATE_AVAILABLE is set only by an
            // accepted fix.
            if (android.location.LocationProvider.OUT_OF_SERVICE == status) {
                BrirotoUtils.logDebug(3, "[ProviderGps::onStatusChanged] - OUT_OF_SERVICE, ", provider);
                setGpsState(STATE_OUT_OF_SERVICE);
            } else if (android.location.LocationProvider.TEMPORARILY_UNAVAILABLE == status) {
                BrirotoUtils.logDebug(3, "[ProviderGps::onStatusChanged] - TEMPORARILY_UNAVAILABLE, ", provider);
                setGpsState(STATE_OUT_OF_SERVICE);
            } else if (android.location.LocationProvider.AVAILABLE == status) {
                BrirotoUtils.logDebug(3, "[ProviderGps::onStatusChanged] - AVAILABLE, ", provider);
                setGpsState(STATE_ENABLED);
            } else {
                Debug.log(Debug.NOTICE, "[ProviderGps::onStatusChanged] - UNKNOWN(" + status + "), " + provider);
            }

            // Any status other than AVAILABLE, including unknown codes, schedules the network
            // fallback while GPS is active.
            if (android.location.LocationProvider.AVAILABLE != status) {
                Debug.log(Debug.NOTICE, "[ProviderGps::onStatusChanged] Not AVAILABLE");

                // Re-enable network updates after a delay
                if (active) {
                    startIdleTimer();
                }
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                if (null != location) {
                    // Only an accepted GPS fix marks GPS available, cancels the fallback timer,
                    // sets gotFix and shuts network down.
                    if (handleLocation("GPS", location)) {
                        setGpsState(STATE_AVAILABLE);
                        stopIdleTimer();
                        gotFix = true;
                        stopNetwork();
                    }
                }
            } catch(Throwable throwable) {
                Debug.ex(throwable, false);
            }
        }
    }

    protected class NetworkProvider implements LocationListener {

        private boolean active = false;

        @Override
        public void onLocationChanged(Location location) {
            try {
                if (location != null) {
                    // A network fix counts as available only when handleLocation forwarded it.
                    if (handleLocation("NETWORK", location)) {
                        setNetworkState(STATE_AVAILABLE);
                    }
                }
            }
            catch(Throwable throwable) {
                Debug.ex(throwable, false);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            BrirotoUtils.logDebug(3, "[ProviderNetwork::onProviderDisabled] - ", provider);
            // STATE_UNAVAILABLE is 2, the same value GPS reports as STATE_DISABLED, so updateState
            // treats both sources alike.
            setNetworkState(STATE_UNAVAILABLE);
        }

        @Override
        public void onProviderEnabled(String provider) {
            BrirotoUtils.logDebug(3, "[ProviderNetwork::onProviderEnabled] - ", provider);
            setNetworkState(STATE_ENABLED);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (android.location.LocationProvider.OUT_OF_SERVICE == status) {
                BrirotoUtils.logDebug(3, "[ProviderNetwork::onStatusChanged] - OUT_OF_SERVICE, ", provider);
                setNetworkState(STATE_OUT_OF_SERVICE);
            } else if (android.location.LocationProvider.TEMPORARILY_UNAVAILABLE == status) {
                BrirotoUtils.logDebug(3, "[ProviderNetwork::onStatusChanged] - TEMPORARILY_UNAVAILABLE, ", provider);
                setNetworkState(STATE_OUT_OF_SERVICE);
            } else if (android.location.LocationProvider.AVAILABLE == status) {
                BrirotoUtils.logDebug(3, "[ProviderNetwork::onStatusChanged] - AVAILABLE, ", provider);
                // As with GPS, a status report alone gives STATE_ENABLED; only accepted fixes give
                // STATE_AVAILABLE.
                setNetworkState(STATE_ENABLED);
            } else {
                Debug.log(Debug.NOTICE, "[ProviderNetwork::onStatusChanged] - UNKNOWN(" + status + "), " + provider);
            }
        }

        public boolean start(LocationManager manager, int freq, int distance) {
            if (false == hasLocationPermission(context)) {
                return false;
            }

            try {
                if (!active) {
                    // Set before the request so a failure can set it back to false.
                    active = true;
                    manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, freq, distance, this);
                }
            } catch(Throwable throwable) {
                active = false;
                Debug.ex(throwable, false);
            }
            return active;
        }

        public void stop(LocationManager manager) {
            if (active) {
                try {
                    manager.removeUpdates(this);
                } catch(Throwable throwable) {
                    Debug.ex(throwable, false);
                }
                active = false;
                // Resets the network state directly without a listener notification.
                networkState = STATE_UNKNOWN;
            }
        }
    }

    protected class PassiveProvider implements LocationListener {

        private boolean active = false;

        @Override
        public void onLocationChanged(Location location) {
            try {
                if (null != location) {
                    // The result is ignored: passive fixes can replace lastLocation and reach the
                    // listener but never change any state.
                    handleLocation("PASSIVE", location);
                }
            }
            catch(Throwable throwable) {
                Debug.ex(throwable, false);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Passive availability plays no part in the merged state, so its callbacks only log.
            BrirotoUtils.logDebug(3, "[ProviderPassive::onProviderDisabled] - ", provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            BrirotoUtils.logDebug(3, "[ProviderPassive::onProviderEnabled] - ", provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (android.location.LocationProvider.OUT_OF_SERVICE == status) {
                BrirotoUtils.logDebug(3, "[ProviderPassive::onStatusChanged] - OUT_OF_SERVICE, ", provider);
            } else if (android.location.LocationProvider.TEMPORARILY_UNAVAILABLE == status) {
                BrirotoUtils.logDebug(3, "[ProviderPassive::onStatusChanged] - TEMPORARILY_UNAVAILABLE, ", provider);
            } else if (android.location.LocationProvider.AVAILABLE == status) {
                BrirotoUtils.logDebug(3, "[ProviderPassive::onStatusChanged] - AVAILABLE, ", provider);
            } else {
                Debug.log(Debug.NOTICE, "[ProviderPassive::onStatusChanged] - UNKNOWN(" + status + "), " + provider);
            }
        }

        public boolean start(LocationManager manager, int freq, int distance) {
            try {
                if (false == hasLocationPermission(context)) {
                    return false;
                }

                if (!active) {
                    active = true;
                    // The passive source receives fixes that other requests produce.
                    manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, freq, distance, this);
                }
            } catch(Throwable throwable) {
                active = false;
                Debug.ex(throwable, false);
            }
            return active;
        }

        public void stop(LocationManager manager) {
            if (active) {
                try {
                    manager.removeUpdates(this);
                } catch(Throwable throwable) {
                    Debug.ex(throwable, false);
                }
                active = false;
            }
        }
    }

    protected class PermissionTimer implements Runnable {

        private GLocationProvider provider;

        public PermissionTimer(GLocationProvider provider) {
            this.provider = provider;
        }

       @Override
        public void run() {
            Debug.log(Debug.INFO, "[PermissionTimer] Permission timer fired");
            // Cleared before anything else because startPermissionTimer schedules only when the
            // field is null, which lets the retry below take effect.
            permissionTimer = null;

            if (false == hasLocationPermission(context)) {
                // Still denied: check again in 15 seconds.
                startPermissionTimer(provider);
                return;
            }

            // start() runs its own permission check and then registers the sources.
            provider.start();
        }
    }

    protected class LocationTimer implements Runnable {
        @Override
        public void run() {
            Debug.log(Debug.INFO, "[GpsIdleTimer] Location timer fired");
            // Clearing both fields lets startNetwork register again and lets a later outage
            // schedule a new timer.
            idleTimer = null;
            gotFix = false;
            startNetwork();
        }
    }

    /**
     * Profile 0 uses mode 1, profiles 1 to 3 use mode 0, and any other value returns null; all use
     * source 3 (network and GPS), priority 100, zero distance and zero frequency.
     */
    public static GLocationProfile createProfile(int priority){
        switch(priority){
            case 0: {
                LocationProfile locationProfile = new LocationProfile();
                locationProfile.setProfile(priority);
                locationProfile.setMode(1);
                locationProfile.setSource(3);
                locationProfile.setPriority(100);
                locationProfile.setDistance(0.0);
                locationProfile.setFrequency(0);
                return locationProfile;
            }

            case 1:
            case 2:
            case 3: {
                LocationProfile locationProfile = new LocationProfile();
                locationProfile.setProfile(priority);
                locationProfile.setMode(0);
                locationProfile.setSource(3);
                locationProfile.setPriority(100);
                locationProfile.setDistance(0.0);
                locationProfile.setFrequency(0);
                return locationProfile;
            }
        }

        //  Unknown profile.
        return null;
    }
}
