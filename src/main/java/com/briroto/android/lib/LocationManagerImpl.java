package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GContextHolder;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

import java.util.Enumeration;

import unnamed.LocationPostTask;

/**
 * Tracks fixes from a pluggable location provider, filters them, picks one of four location
 * profiles from the app's state, and forwards accepted fixes to the Briroto instance. Every event
 * raised here uses category 8. applyProfile, updateRunState, computeProfileIndex and
 * restartProvider read _briroto without a null check, so they need start() to have run first.
 */
public class LocationManagerImpl implements GLocationManagerPrivate
{
////////////////////////////////////////////////////////////////////////////////
//  Constants                                                                 //
////////////////////////////////////////////////////////////////////////////////

    /**
     * Maximum age for a location (half an hour)
     */
    public static final long MAX_LOCATION_AGE = 1800000L;


    /**
     * Default accuracy
     */
    public static final int DEFAULT_ACCURACY = 200;


    /**
     * Accuracy factor
     */
    public static final int ACCURACY_FACTOR = 2;


    /**
     * Accuracy limit
     */
    public static final int ACCURACY_LIMIT = 100;


////////////////////////////////////////////////////////////////////////////////
//  Constructor                                                               //
////////////////////////////////////////////////////////////////////////////////

    /**
     * Class Constructor
     */
    public LocationManagerImpl() {
        /**
         * Create location event sink object
         */
        _sink = new CommonSink(Helpers.staticString("LocationManager"));

        /**
         * Reset properties and set the defaults
         */
        resetProfiles();
        // No providers are assigned yet. The profile list starts empty, so areProfilesEnabled() is
        // false until enableProfiles(true), and the accuracy limit starts at DEFAULT_ACCURACY
        // (200).
        resetAccuracyLimit();
    }

    /**
     * Function used to validate locations
     */
    public final boolean validateLocation(GLocationPrivate location) {
        /**
         * Use corrected time (local time adjusted through the server
         * response and our auto correcting local time feature)
         */
        long cc = _correctedTime.getTime();


        /**
         * Check for client-side bad locations once fixes are being received
         */
        if (_receivingFixes) {
            /**
             * Have we just started receiving fixes?
             */
            if (_lastLocation != null) {
                /**
                 * Get the location's accuracy
                 */
                double accuracy = (int)location.getHAccuracy();


                /**
                 * Get the distance between the last location
                 * and the current location
                 */
                double distance = location.distanceTo(_lastLocation);


                /**
                 * Determine if "within accuracy"
                 */
                boolean within = (distance < accuracy + (int)_lastLocation.getHAccuracy());


                /**
                 * Determine if within accuracy (multiplied by its factor)
                 */
                if ((accuracy > _accuracyLimit) && (within == true)) {
                    // A fix is rejected here only when both hold: its accuracy is worse than
                    // _accuracyLimit, and it lies within the sum of its own and the last fix's
                    // accuracy radii. Both accuracies are truncated to int first. For example,
                    // with limit 200, this fix's hacc 250 and the last fix's hacc 50: a fix 100
                    // away (under 300) is rejected, while one 400 away passes this test. When
                    // _receivingFixes is set but there is no last fix yet, neither this test nor
                    // the speed test runs, so the first fix of a run is not checked.
                    Debug.log(3, "[LocationManager] Bad location (hacc)");
                    return false;
                }


                /**
                 * Calculate the speed between the last location and the
                 * current location
                 */
                double d = distance * 1000.0;


                /**
                 * Get the time difference between the last
                 * location and the current location (in ms)
                 */
                long dt = cc - _lastLocation.getTime();


                /**
                 * Reject locations implying an impossible speed
                 */
                if ((d / dt) > 357.6319885253906d) {
                    // d / dt is distance per second, because dt is in ms. It is measured from the
                    // last published fix, whose time was overwritten with the corrected clock when
                    // it was accepted. For example, 500 over 1000 ms gives 500, which is above
                    // 357.63, so the fix is rejected. A zero dt with movement gives infinity and
                    // is rejected. A zero dt with no movement gives NaN, which compares false and
                    // passes. This ceiling matches the speed ceiling applied below.
                    Debug.log(3, "[LocationManager] Bad location (cspeed)");
                    return false;
                }
            }
        } else {
            /**
             * Check if the location age is older than 30 minutes
             */
            if (cc - location.getTime() > MAX_LOCATION_AGE) {
                // The age test runs only while _receivingFixes is false. That holds for a
                // provider's last-known location read through getLocation() before any fix
                // arrives, or after stopProvider. locationChanged sets the flag before validating,
                // so live fixes never take this branch. The limit is 30 minutes (1,800,000 ms) on
                // the corrected clock.
                Debug.log(3, "[LocationManager] Old location");
                return false;
            }
        }


        /**
         * Set the location time with the corrected time
         */
        location.setTime(cc);


        /**
         * Check for speed sanity and overriding to NaN (unknown):
         * - Verify speed is in the acceptable range
         */
        float speed = location.getSpeed();
        // Only accepted fixes reach this point, and their time has already been replaced with the
        // corrected time of acceptance. An out-of-range speed does not reject the fix; it becomes
        // NaN, meaning unknown. Keep this ceiling in step with the one used in the speed test
        // above.
        if ((speed < 0.0f) || (speed > 357.632f)) {
            location.setSpeed(Float.NaN);
            Debug.log(3, "[LocationManager] Invalid speed");
        }


        /**
         * Location passed validation
         */
        return true;
    }

    /**
     * Add a composite event listener to the LocationManager
     */
    @Override
    public boolean addListener(GEventListener listener) {
        return _sink.addListener(listener);
    }

    /**
     * Check whether or not the profiles are enabled
     */
    @Override
    public boolean areProfilesEnabled() {
        /**
         * Return whether or not profiles are enabled
         */
        return (0 != _profiles.size());
    }

    /**
     * Associate a context with a context instance.
     * Passing a null value will remove the association with any previously associated context
     */
    @Override
    public void associateContext(long key, Object value) {
        _sink.associateContext(key, value);
    }

    /**
     * Start or stop location manager
     */
    public final void updateRunState(boolean sharing) {
        /**
         * Determine whether or not to start the location provider
         */
        int mode = (null != _currentProfile) ? _currentProfile.getMode() :
                                                ((false == _briroto.isActive()) ? 1 : 0);
        // With no current profile (profiles disabled), the mode is 1 while inactive and 0 while
        // active. The provider starts only if the battery is ok and either the app is sharing, or
        // the mode is 0 and at least one startLocation request is outstanding. In mode 1, only
        // sharing starts it.
        if (true == shouldStartLocationManager(mode, sharing)) {
            /**
             * Start provider
             */
            startProvider();
        } else {
            /**
             * Stop provider
             */
            stopProvider(true);
        }
    }

    /**
     * Stop listening for location updates
     */
    public final void stopProvider(boolean generateEvent) {
        /**
         * Check if the location manager is currently running
         */
        if (true == _running) {
            /**
             * Change location manager status
             */
            _running = false;

            /**
             * Log event
             */
            Debug.log(3, "[LocationManager] Stopped");

            /**
             * Stop the location provider
             */
            _locationProvider.stop();

            /**
             * Clear the last location
             */
            _lastLocation = null;

            /**
             * Reset receiving fixes flag
             */
            _receivingFixes = false;

            /**
             * Should we generate a location event?
             */
            if (true == generateEvent) {
                /**
                 * Send event notifying our listeners
                 */
                eventsOccurred(_briroto, 8, 512, null);
            }
        }
    }

    /**
     * Remove associated context with passed key
     */
    @Override
    public void clearContext(long key) {
        _sink.clearContext(key);
    }

    /**
     * Copy listeners and contexts from one sink to the current sink
     */
    @Override
    public void deriveContext(GEventSink sink) {
        _sink.deriveContext(sink);
    }

    /**
     * Enable or disable filtering
     */
    @Override
    public void enableFiltering(boolean enable) {
        /**
         * Set new filtering value
         */
        _filteringEnabled = enable;
    }

    /**
     * Enable or disable the use of profiles
     */
    @Override
    public void enableProfiles(boolean enable) {
        /**
         * Determine if we have to enable the profiles
         */
        if (true == enable) {
            /**
             * Check if we have no profiles. This allows the enable
             * function to be safely called multiple times without
             * re-creating the profiles
             */
            if (0 == _profiles.size()) {
                /**
                 * Loop through creating the profiles
                 */
                for (int ii = 0; ii < 4; ++ii) {
                    /**
                     * Create the profile
                     */
                    GLocationProfile profile = HalFactory.createLocationProfile(ii);


                    /**
                     * Add the profile to the array
                     */
                    _profiles.addElement(profile);
                }


                /**
                 * Force update the profile given the current
                 * configured state
                 */
                updateProfile(true);
            }
        } else {
            /**
             * Check if profiles are currently being used
             */
            if (0 != _profiles.size()) {
                /**
                 * Reset profiles
                 */
                resetProfiles();


                /**
                 * Apply the profile
                 */
                applyProfile();
            }
        }
    }

    /**
     * Send event notifying our listeners
     *
     * @param  code  code associated with event
     * @param  obj   object associated with event
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int category, int code, Object obj) {
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, category, code, obj);
    }

    /**
     * Get context based on a key
     */
    @Override
    public Object getContext(long key) {
        return _sink.getContext(key);
    }

    /**
     * Get a copy of all context keys
     */
    @Override
    public Enumeration<Long> getContextKeys() {
        return _sink.getContextKeys();
    }

    /**
     * Get the current profile
     */
    @Override
    public GLocationProfile getCurrentProfile() {
        return _currentProfile;
    }

    /**
     * Get list of event listeners
     */
    @Override
    public GArray<GEventListener> getListeners() {
        return _sink.getListeners();
    }

    /**
     * Gets the last known location.
     *
     * If no location has been received this function falls back to the
     * provider's last known location
     */
    @Override
    public GLocation getLocation() {
        /**
         * Do we not have a previous location and are we still running?
         */
        if ((null == _lastLocation) && (null != _briroto)) {
            /**
             * Ask the provider for its last known location
             */
            GLocation location = _locationProvider.getLastKnownLocation();


            /**
             * Check if we have a valid location and that it passes
             * the location filtering (age + validity)
             */
            if (acceptLocation(location)) {
                /**
                 * We got a good location, return it
                 */
                return location;
            } else {
                /**
                 * Location failed filtering or is null, return null
                 */
                return null;
            }
        } else {
            /**
             * Return our previous location, and let the original
             * developer know that they may receive an old location
             */
            return _lastLocation;
        }
    }

    /**
     * Get location accuracy authorization
     */
    @Override
    public int getLocationAccuracyAuthorization() {
        // Returns 0 until a provider is assigned in start().
        if (null != _locationProvider) {
            return _locationProvider.getLocationAccuracyAuth();
        }

        return 0;
    }

    /**
     * Get location permission level
     */
    @Override
    public int getLocationPermission() {
        /**
         * Check if we have a valid location provider
         */
        if (null != _locationProvider) {
            /**
             * Return the permission level
             */
            return _locationProvider.getLocationPermission();
        }


        /**
         * Check if we have no valid location provider, set permission
         * level to none
         */
        return 0;
    }

    /**
     * Get the location provider, used for application specific settings
     */
    @Override
    public GLocationProvider getLocationProvider() {
        return _locationProvider;
    }

    /**
     * Get location state
     */
    @Override
    public int getLocationState() {
        return _locationState;
    }

    /**
     * Get a particular profile
     */
    @Override
    public GLocationProfile getProfile(int profile) {
        /**
         * Ensure intended profile exists
         */
        if ((profile >= 0) && (profile < _profiles.size())) {
            // The list index equals the profile number. enableProfiles creates profiles 0 to 3 in
            // order, and updateProfile(GLocationProfile) stores each one at getProfile(). The
            // result is null while profiles are disabled, because the list is empty then.
            return _profiles.elementAt(profile);
        } else {
            return null;
        }
    }

    /**
     * Get the proximity provider, used for application specific settings
     */
    @Override
    public GProximityProvider getProximityProvider() {
        return _proximityProvider;
    }

    /**
     * Handle geofence
     */
    @Override
    public void handleGeofence(String identifier, int type) {
        // Ignored before start(), after stop(), or for an empty identifier. Only type 1 (enter)
        // and type 2 (exit) raise events; they map to codes 16 and 32, the same codes
        // regionEntered and regionLeft send.
        if ((null != _briroto) && (false == Helpers.isEmpty(identifier))) {
            /**
             * Check for enter or exit
             */
            if ((1 == type) || (2 == type)) {
                _briroto.getTriggersManager();


                // Only the identifier is known here, so the region's numeric fields are NaN.
                GRegion region = CoreFactory.createRegion(Double.NaN, Double.NaN, Double.NaN, identifier);
                int event = (1 == type) ? 16 : 32;
                eventsOccurred(_briroto, 8, event, region);
            }
        }
    }

    /**
     * Check if given context exists based on a key
     */
    @Override
    public boolean hasContext(long key) {
        return _sink.hasContext(key);
    }

    /**
     * Apply new profile
     */
    public final void applyProfile() {
        /**
         * Start or stop the provider based on the currently configured
         * profile mode
         */
        updateRunState(_briroto.isSharing());


        /**
         * Apply the current profile
         */
        _locationProvider.applyProfile(_currentProfile);


        /**
         * Update the current accuracy limit
         */
        updateAccuracyLimit(_currentProfile);
    }

    /**
     * Check whether or not filtering is enabled
     */
    @Override
    public boolean isFilteringEnabled() {
        return _filteringEnabled;
    }

    /**
     * Compute profile index
     */
    public final int computeProfileIndex() {
        // Profile choice. With no active history entries, the result is 1 while active and 0
        // otherwise. With active entries and a high server post rate, it is 3, or 2 when the
        // config allows a low stationary accuracy and the device is stationary. Otherwise it is 2,
        // raised to 3 when plugged in with the plugged-high config, or when active with
        // outstanding location requests. The result must stay within 0 to 3, because updateProfile
        // indexes the four profiles with it.
        int profile;
        GHistoryManagerPrivate history = (GHistoryManagerPrivate)_briroto.getHistoryManager();
        if (history.anyActive(false))
        {
            if (_briroto.getDataRateCalculatorPrivate().isServerPostRateHigh())
            {
                if ((_briroto.getConfigPrivate().isAccuracyStationaryLow() == true) && (_briroto.getDirectionsManager().isDeviceStationary() == true)) {
                    /**
                     * Server post rate is high and the device is stationary
                     */
                    profile = 2;
                } else {
                    /**
                     * Server post rate is high
                     */
                    profile = 3;
                }
            } else {
                /**
                 * Default value
                 */
                profile = 2;


                /**
                 * Check if we are plugged in and if so, increase
                 * our configured profile if configured to do so
                 */
                if ((_briroto.getConfigPrivate().isAccuracyPluggedHigh() == true) && (_briroto.getBatteryManagerPrivate().getProvider().isPlugged())) {
                    profile = 3;
                }


                /**
                 * Bump the profile up when active and location
                 * updates are requested
                 */
                if ((_briroto.isActive() == true) && (_locationCounter > 0)) {
                    profile = 3;
                }
            }
        } else {
            profile = (_briroto.isActive() == true) ? 1 : 0;
        }


        return profile;
    }

    /**
     * Reset accuracy limit to its default
     */
    public final void resetAccuracyLimit() {
        _accuracyLimit = DEFAULT_ACCURACY;
    }

    /**
     * Reset profiles
     */
    public final void resetProfiles() {
        /**
         * Start the array fresh
         */
        _profiles = new GVector<GLocationProfile>();


        /**
         * Invalidate our current profile index
         */
        _profileIndex = -1;


        /**
         * Clear our current active profile
         */
        _currentProfile = null;
    }

    /**
     * Internal function to notify the manager that the application location
     * accuracy authorization has changed
     */
    @Override
    public void locationAccuracyAuthChanged() {
        /**
         * Forward a location accuracy authorization event
         */
        if (null != _briroto) {
            eventsOccurred(_briroto, 8, 2, null);
        }
    }

    /**
     * Internal function to notify the manager that the system location (GPS)
     * changed.
     *
     * @param  location  location that triggered this event
     */
    @Override
    public void locationChanged(final GLocation location) {
        final GBrirotoPrivate briroto = _briroto;
        // locations that arrive while stopped are dropped
        if (null == briroto) {
            return;
        }

        // cached location and flags are only touched on the main thread
        if (!briroto.getHandler().isMainThread()) {
            briroto.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    locationChanged(location);
                }
            });
            return;
        }

        /**
         * Flag that we are receiving fixes (before validation)
         */
        _receivingFixes = true;


        /**
         * Validate the location
         */
        boolean acceptable = acceptLocation(location);


        /**
         * Send to handler (posted to the main thread if needed)
         */
        handleLocation(location, acceptable);
    }

    /**
     * Start listening for location updates
     */
    public final void startProvider() {
        /**
         * Check if the location manager is not currently running
         */
        if (false == _running) {
            /**
             * Change location manager status
             */
            _running = true;


            /**
             * Log event
             */
            Debug.log(3, "[LocationManager] Started");


            /**
             * Start the location provider (only if we have one)
             */
            if (null != _locationProvider) {
                // _running is set even when no provider is assigned; the else branch below only
                // logs. The proximity provider receives _lastLocation as it stands, which is null
                // after stopProvider.
                _locationProvider.start();


                /**
                 * Pass the last location to the proximity provider
                 */
                if (null != _proximityProvider) {
                    _proximityProvider.locationChanged(_lastLocation);
                }
            } else {
                /**
                 * Log event failure
                 */
                Debug.log(3, "[LocationManager] Unable to start provider - not assigned");
            }
        }
    }

    /**
     * Internal function to notify the manager that a region has been entered
     */
    @Override
    public void regionEntered(GRegion region) {
        if (null != _briroto) {
            eventsOccurred(_briroto, 8, 16, region);
        }
    }

    /**
     * Internal function to notify the manager that a region has been exited
     */
    @Override
    public void regionLeft(GRegion region) {
        if (null != _briroto) {
            eventsOccurred(_briroto, 8, 32, region);
        }
    }

    /**
     * Remove a composite event listener to the LocationManager
     */
    @Override
    public boolean removeListener(GEventListener listener) {
        return _sink.removeListener(listener);
    }

    /**
     * Restart the location provider if it is running (on iOS only while active)
     */
    @Override
    public void restartProvider() {
        /**
         * Restart unless the operating system is iOS and we are not active
         */
        if (((false == Platform.getOsName().equals("ios")) || _briroto.isActive()) && (true == _running)) {
            /**
             * Recreate the provider. Do not send 'state changed' event
             */
            stopProvider(false);
            // stopProvider(false) also clears _lastLocation and _receivingFixes, so validation
            // treats the next fix as the first of a new run. No stopped event (code 512) is raised
            // for the restart.
            startProvider();
        }
    }

    /**
     * Set active state
     */
    @Override
    public void setActive(boolean active) {
        // Only recomputes the profile; the new active state is read from _briroto inside
        // computeProfileIndex.
        updateProfile(false);
    }

    /**
     * Set the Location Provider, used to support custom location providers
     */
    @Override
    public void setLocationProvider(GLocationProvider provider) {
        /**
         * Check for valid provider
         */
        if (null != provider) {
            /**
             * Remember whether we were running
             */
            boolean restart = _running;


            /**
             * Check if we have an existing provider
             */
            if (null != _locationProvider) {
                /**
                 * Stop provider
                 */
                stopProvider(false);


                /**
                 * Reset our current provider listener
                 */
                _locationProvider.setLocationListener(null);
            }


            /**
             * Set the provider
             */
            _locationProvider = provider;


            /**
             * Ensure the provider is stopped
             */
            _locationProvider.stop();


            /**
             * Wrap the current location manager and assign
             */
            _locationProvider.setLocationListener(Helpers.<GLocationManagerPrivate>wrapThis(this));


            /**
             * Update the profile
             */
            updateProfile(true);


            /**
             * If we were previously running, start
             */
            if (true == restart) {
                // stopProvider above cleared _running, so this call goes ahead.
                // updateProfile(true) may already have started the provider through applyProfile;
                // startProvider does nothing when already running. updateProfile returns early
                // while profiles are disabled, in which case only this call restarts.
                startProvider();
            }
        }
    }

    /**
     * Set the Proximity Provider, used to support custom geofence support
     */
    @Override
    public void setProximityProvider(GProximityProvider provider) {
        /**
         * Check for valid provider
         */
        if (null != provider) {
            /**
             * Save the list of currently watched regions
             */
            GArray<GRegion> array = null;


            /**
             * Check if we have an existing provider
             */
            if (null != _proximityProvider) {
                /**
                 * Reset our current provider listener
                 */
                _proximityProvider.setProximityListener(null);


                /**
                 * Save the list of currently watched regions
                 */
                array = _proximityProvider.detachRegions();
            }


            /**
             * Set the provider
             */
            _proximityProvider = provider;


            /**
             * Wrap the current location manager and assign
             */
            _proximityProvider.setProximityListener(Helpers.<GLocationManagerPrivate>wrapThis(this));


            /**
             * Restore the list of previous watched regions
             */
            if (null != array) {
                // Regions detached from the old provider are handed to the new one, so watched
                // regions carry over the swap. The old provider's listener was cleared before
                // detaching, so it no longer calls back here.
                _proximityProvider.startMonitoring(array);
            }


            /**
             * Update the provider to support any future watched
             * regions when new locations come in
             */
            if (null != _lastLocation) {
                _proximityProvider.locationChanged(_lastLocation);
            }
        }
    }

    /**
     *  Check if we should start LocationProvider
     */
    @Override
    public boolean shouldStartLocationManager(int profileMode, boolean sharing) {
        /**
         * Should we start updating locations?
         *
         * If the battery is ok use the following rules:
         *
         * - Is the mode 0 and are location updates requested?
         * - Is the application sharing?
         */
        return (_batteryManager.isBatteryOk() && (((0 == profileMode) && (0 < _locationCounter)) || (true == sharing)));
    }

    /**
     * Start the LocationManager
     */
    @Override
    public void start(GBrirotoPrivate briroto) {
        /**
         * Get briroto reference
         */
        _briroto = briroto;


        /**
         * Get a reference to our corrected time
         */
        _correctedTime = briroto.getCorrectedTime();


        /**
         * Get a reference to our battery manager
         */
        _batteryManager = (GBatteryManagerPrivate)_briroto.getBatteryManager();


        /**
         * Create config listener
         */
        _configListener = new LocationToggleListener();
        // This listener is removed in stop(), so stop() must follow a start().
        GConfigPrivate config = (GConfigPrivate)_briroto.getConfig();
        config.addListener(_configListener);


        /**
         * Get reference to the context holder
         */
        GContextHolder holder = _briroto.getContextHolder();


        /**
         * Create location manager if none is provided
         */
        setLocationProvider(HalFactory.createLocationProvider(holder.getContext()));


        /**
         * Create proximity manager if none is provided
         */
        boolean useBrirotoProximity = config.useBrirotoProximity();
        // Both providers are assigned after _briroto, _correctedTime and _batteryManager are set,
        // because setLocationProvider runs updateProfile and may start the provider, which reads
        // the battery manager.
        setProximityProvider((useBrirotoProximity == true) ? new RegionProximityMonitor(_briroto.getHandler()) : HalFactory.createProximityProvider(holder.getContext()));
    }

    /**
     * Start requesting location updates.
     */
    @Override
    public int startLocation() {
        /**
         * Determine if we went from not requesting to requesting
         */
        if (1 == ++_locationCounter) {
            /**
             * Update the desired run state if attached to briroto
             */
            if (null != _briroto) {
                // Only the move from 0 to 1 outstanding requests asks Briroto to re-evaluate;
                // later calls only count. The return value is the new count.
                _briroto.startStopLocation();
            }
        }


        /**
         * Return the current location counter
         */
        Debug.log(1, "[LocationManager.startLocation] Counter: " + Helpers.toString(_locationCounter));
        return _locationCounter;
    }

    /**
     * Start monitoring a specific region
     */
    @Override
    public void startMonitoring(GRegion region) {
        _proximityProvider.startMonitoring(region);
    }

    /**
     * Starts or stops location updates based on current request counters and sharing state
     */
    @Override
    public void startStopLocation(boolean sharing) {
        /**
         * Check if we are attached to a Briroto (this is just safety)
         */
        if (null == _briroto) {
            // Calls made before start() or after stop() are ignored.
            return;
        }


        /**
         * Update run state
         */
        updateRunState(sharing);

        /**
         *  Update current profile using current state
         */
        updateProfile(false);
    }

    /**
     * Update location state (if there was a transition to new state)
     *
     * @param  state  new location state
     */
    @Override
    public void stateChanged(int state) {
        /**
         * Check if we have a Briroto and
         * if the state changed
         */
        if ((null != _briroto) && (state != _locationState)) {
            /**
             * Set the new state
             */
            _locationState = state;


            /**
             * Send location state changed event
             */
            eventsOccurred(_briroto, 8, 1, null);


            /**
             * Map the state to its diagnostic name
             */
            String value;
            // A repeated state is ignored, and the event (8, 1) is sent before the diagnostic is
            // logged. Any state other than 2, 3 or 4, including the initial 1, is logged as
            // "undetermined".
            switch (_locationState) {
                case 3:
                    value = Helpers.staticString("acquired");
                    break;
                case 2:
                    value = Helpers.staticString("denied");
                    break;
                case 4:
                    value = Helpers.staticString("error");
                    break;
                default:
                    value = Helpers.staticString("undetermined");
                    break;
            }


            /**
             * Log diagnostic event
             */
            _briroto.getDiagnosticsManager().logEvent(Helpers.staticString("location"), Helpers.staticString("state"), value);
        }
    }

    /**
     * Stop the LocationManager
     */
    @Override
    public void stop() {
        /**
         * Remove our configuration listener
         */
        ((GConfigPrivate)_briroto.getConfig()).removeListener(_configListener);
        _configListener = null;


        /**
         * Stop the provider
         */
        stopProvider(true);


        /**
         * Clear properties and profiles
         */
        resetProfiles();


        /**
         * Remove all sink listeners (just to be clean and safe)
         */
        _sink.removeAllListeners();


        /**
         * Clear our internal references
         */
        _batteryManager = null;
        // Order matters here. stopProvider above raises its stopped event while listeners are
        // still attached and _briroto is still set. Listeners are removed after that, and the
        // references are dropped last. After this, methods that read _briroto unguarded will fail
        // until start() runs again.
        _correctedTime = null;
        _briroto = null;
    }

    /**
     * End requesting location updates.
     */
    @Override
    public int stopLocation(boolean allOff) {
        /**
         * Verify we are decrementing at the right time
         */
        if (0 == _locationCounter) {
            // Returns -1 with no change when nothing is outstanding, so the counter never goes
            // below 0. allOff drops every outstanding request at once.
            return -1;
        }


        /**
         * Set the new location counter
         */
        if (true == allOff) {
            /**
             * Reset all listeners
             */
            _locationCounter = 0;
        } else {
            /**
             * Remove one receiver
             */
            _locationCounter--;
        }


        /**
         * Determine if we went from requesting to not requesting
         */
        if (0 == _locationCounter) {
            /**
             * Update the desired run state if attached to briroto
             */
            if (null != _briroto) {
                // Only the move to zero outstanding requests asks Briroto to re-evaluate the run
                // state.
                _briroto.startStopLocation();
            }
        }


        /**
         * Return the current location counter
         */
        Debug.log(1, "[LocationManager.stopLocation] Counter: " + Helpers.toString(_locationCounter));
        return _locationCounter;
    }

    /**
     * Stop monitoring a specific region
     */
    @Override
    public void stopMonitoring(GRegion region) {
        _proximityProvider.stopMonitoring(region);
    }

    /**
     * Update current profile based on the params
     */
    @Override
    public void updateProfile(boolean force) {
        /**
         * Check if we have profiles to use
         */
        if (0 == _profiles.size()) {
            // With profiles disabled, nothing is recomputed or applied.
            return;
        }

        /**
         * Determine which profile fits the current
         * state of the app
         */
        int index = computeProfileIndex();


        /**
         * Have we changed?
         */
        if (true == force || index != _profileIndex) {
            /**
             * Log new profile
             */
            Debug.log(3, "[LocationManager.updateProfile] New profile: " + Helpers.toString(index));


            /**
             * Cache current index
             */
            _profileIndex = index;


            /**
             * Set the new profile
             */
            _currentProfile = _profiles.elementAt(index);


            /**
             * Apply the new profile
             */
            applyProfile();


            /**
             * Log event
             */
            _briroto.getDiagnosticsManager().logEvent(Helpers.staticString("location"), Helpers.staticString("profile"), Helpers.toString(index));


            /**
             * Log battery event
             */
            ((GBatteryManagerPrivate)_briroto.getBatteryManager()).logBatteryEvent(null);


            /**
             * Send active profile changed event
             */
            eventsOccurred(_briroto, 8, 256, _currentProfile);
        }
    }

    /**
     * Update a particular profile
     */
    @Override
    public boolean updateProfile(GLocationProfile profile) {
        /**
         * Get the index of the profile
         */
        int index = profile.getProfile();


        /**
         * Ensure the profile we are seeking is valid
         */
        if ((index < 0) || (index >= _profiles.size())) {
            // The slot is chosen by the profile's own number. Out-of-range numbers are rejected,
            // including every number while profiles are disabled. A profile equal to the active
            // one is stored but not reapplied.
            return false;
        }


        /**
         * Set the new profile in it's place in the array
         */
        _profiles.setElementAt(profile, index);


        /**
         * Are we currently running this profile? If so we need to apply it
         */
        if (index == _profileIndex) {
            /**
             * Check if this is not a change to the current profile
             */
            if ((null != _currentProfile) && (true == _currentProfile.equals(profile))) {
                /**
                 * This is not a change, so we do not have to do any
                 * work on this
                 */
                return true;
            }


            /**
             * Set the new profile
             */
            _currentProfile = profile;


            /**
             * Apply the new profile
             */
            applyProfile();
        }

        return true;
    }

    /**
     * Decline location
     *
     * @param  location  location that was rejected
     */
    public final void declineLocation(GLocation location) {
        /**
         * Forward the decline
         */
        _briroto.declineLocation(location);
    }

    /**
     * Accept location
     *
     * @param  location  location to validate
     */
    public final boolean acceptLocation(GLocation location) {
        /**
         * Security check to ensure we have a valid location
         */
        if ((null == location) || (false == location.hasLocation())) {
            // A null fix, or one with no position, is rejected even when filtering is off.
            return false;
        }


        /**
         * Validate our location, if filtering is enabled
         */
        if (false == _filteringEnabled) {
            /**
             * Bypass validation
             */
            return true;
        }


        /**
         * Submit location to validation method
         */
        return validateLocation((GLocationPrivate)location);
    }

    /**
     * Publish location
     */
    public final void publishLocation(GLocation location) {
        /**
         * Dump location
         */
        Debug.dumpLocation(location);


        /**
         * Set the new last location
         */
        _lastLocation = location;


        /**
         * Update the provider to support any future watched
         * regions when new locations come in
         */
        _proximityProvider.locationChanged(_lastLocation);


        /**
         * Forward the location
         */
        _briroto.addLocation(location);
    }

    /**
     * Update accuracy limit based on the passed in profile
     */
    public final void updateAccuracyLimit(GLocationProfile profile) {
        /**
         * Determine what this accuracy means for us
         */
        double accuracy = (null != profile) ? profile.getAccuracy() : ACCURACY_LIMIT;


        /**
         * Check if we have accuracy or not. If we
         * don't have a valid accuracy, check the
         * distance as an alternate
         */
        if (!(accuracy > ACCURACY_LIMIT)) {
            /**
             * Use the distance instead
             */
            accuracy = (null != profile) ? profile.getDistance() : ACCURACY_LIMIT;
        }


        /**
         * Check if we have a valid numeric value
         */
        if (accuracy > ACCURACY_LIMIT) {
            /**
             * Return our accuracy (times our accuracy factor)
             */
            accuracy = accuracy * ACCURACY_FACTOR;
        } else {
            // The profile's accuracy is used if it is above 100; otherwise its distance is used. A
            // value above 100 is doubled, and anything else gives 200. For example: accuracy 150
            // gives 300; accuracy 50 with distance 120 gives 240; accuracy 50 with distance 80
            // gives 200. A null profile yields 100 on both tries, so it gives 200, and NaN fails
            // the comparison and also gives 200.
            accuracy = DEFAULT_ACCURACY;
        }


        /**
         * Set the new accuracy
         */
        _accuracyLimit = accuracy;
    }

    /**
     * Handle incoming location update
     */
    public void handleLocation(GLocation location, boolean valid) {
        /**
         * Check if we have briroto (just a safety check)
         */
        if (null == _briroto) {
            // Fixes arriving before start() or after stop() are dropped. On the main thread, every
            // fix, accepted or not, first triggers a retry of the job queue, then is published or
            // declined.
            return;
        }


        /**
         * Are we on the main thread?
         */
        if (_briroto.getHandler().isMainThread() == false) {
            /**
             * Emit worker thread log
             */
            Debug.log(3, "[LocationManager] Worker thread location");


            /**
             * Hand the location over to the main thread
             */
            GHandler handler = _briroto.getHandler();
            // locationChanged already hands fixes to the main thread before validating, so this
            // hand-off is only a safeguard; _lastLocation and _briroto.addLocation are touched
            // from the main thread.
            LocationPostTask task = new LocationPostTask();
            task.manager = Helpers.wrapThis(this);
            task.location = location;
            task.valid = valid;
            handler.post(task);
        } else {
            /**
             * Retry queued jobs now that a location came in
             */
            _briroto.getJobQueue().retryAll(false);


            /**
             * Check if we have a valid location
             */
            if (true == valid) {
                /**
                 * Publish the location to the system
                 */
                publishLocation(location);
            } else {
                /**
                 * Reject the location
                 */
                declineLocation(location);
            }
        }
    }


////////////////////////////////////////////////////////////////////////////////
//  Member Data                                                               //
////////////////////////////////////////////////////////////////////////////////

    /**
     * Briroto Reference
     */
    public GBrirotoPrivate _briroto;


    /**
     * Corrected time used for validating locations
     */
    public GCorrectedTime _correctedTime;


    /**
     * Battery manager used for determining if we should be running
     */
    public GBatteryManagerPrivate _batteryManager;


    /**
     * Flag that indicates if we have received any fixes yet
     */
    public boolean _receivingFixes = false;


    /**
     *  Location data provider
     */
    public GLocationProvider _locationProvider;


    /**
     * Proximity data provider
     */
    public GProximityProvider _proximityProvider;


    /**
     * The last location received
     */
    public GLocation _lastLocation;


    /**
     * Counter used to keep track if we need to be requesting updates.
     * If the counter is 0 no updates are needed.
     */
    public int _locationCounter = 0;


    /**
     * Flag for enabling/disabling filtering
     */
    public boolean _filteringEnabled = true;


    /**
     * Set of profiles we are working with
     */
    public GVector<GLocationProfile> _profiles;


    /**
     * Index of currently configured profile
     */
    public int _profileIndex;


    /**
     * Currently configured profile
     */
    public GLocationProfile _currentProfile;


    /**
     * Accuracy limit
     */
    public double _accuracyLimit;


    /**
     * Listener for config changes
     */
    public LocationToggleListener _configListener;


    /**
     * Location state
     */
    public int _locationState = 1;


    /**
     * Flag indicating whether the manager is running or not
     */
    public boolean _running = false;


    /**
     * Sink
     */
    public CommonSink _sink;

}
