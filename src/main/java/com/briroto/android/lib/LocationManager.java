package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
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

/* default */ class LocationManager implements GLocationManagerPrivate {

    //region Constants

    private static final int LOCATION_ACCURACY_THRESHOLD = 100;
    private static final int LOCATION_ACCURACY_COEFF = 2;
    /**
     * Evaluates to 200. It is the rejection accuracy whenever no profile raises the threshold
     * above 100.
     */
    private static final int LOCATION_ACCURACY_ORIGINAL = LOCATION_ACCURACY_THRESHOLD * LOCATION_ACCURACY_COEFF;

    /**
     * Thirty minutes, with times in milliseconds as the speed check in tuneLocationCore assumes.
     */
    private static final long LOCATION_EXPIRATION_TIME = 1800000L;

    //endregion

    public LocationManager() {
        // create initial state
        // no profiles
        initProfiles();

        // no filtering
        initFiltering();
    }

    //region GLocationManager

    @Override
    public GLocation getLocation() {
        // if no location is available and briroto is started
        if (null == _location && null != _briroto) {
            // try to get last known location from location provider
            GLocation location = _locationProvider.getLastKnownLocation();

            // if location is good
            // return it(only first call will hit in this block)
            return tuneLocation(location) ? location : null;
        }

        // The fallback above does not store the provider's last known location. Until a fix is
        // accepted, each call queries the provider again, and tuning may rewrite that location's
        // time and speed.
        return _location;
    }

    @Override
    public int startLocation() {
        // indicate new consumer started the location service
        _locationConsumers++;
        // Only the move from zero to one consumer asks Briroto to reconsider. Before start the
        // count still grows, and later start/stop decisions read it.
        if (1 == _locationConsumers) {
            // if it is the first consumer - start location
            if (null != _briroto) {
                _briroto.startStopLocation();
            }
        }

        Debug.log(1, "[LocationManager.startLocation] Counter: " + Helpers.toString(_locationConsumers));

        // return number of the indicated consumer
        return _locationConsumers;
    }

    /**
     * Returns -1 when no consumer is registered, so the count never goes negative. force drops all
     * consumers at once. Only reaching zero asks Briroto to stop.
     */
    @Override
    public int stopLocation(boolean force) {
        // if location was not started
        if (0 == _locationConsumers) {
            // return it
            return -1;
        }

        // if should stop
        if (force) {
            // then set consumers counter to zero
            _locationConsumers = 0;
        }
        else {
            // decrement consumers counter
            _locationConsumers--;
        }

        // if have no more consumers let's stop location
        if (0 == _locationConsumers && null != _briroto) {
            // if no more consumers - stop location
            _briroto.startStopLocation();
        }

        Debug.log(1, "[LocationManager.stopLocation] Counter: " + Helpers.toString(_locationConsumers));

        // return number of consumers
        return _locationConsumers;
    }

    @Override
    public void setLocationProvider(GLocationProvider locationProvider) {
        // if location provider is not null
        if (null != locationProvider) {
            // remember current state
            boolean started = _started;

            // started is read before stopProvider clears it, so the new provider is restarted only
            // if the old one was running. stopProvider(false) fires no stopped event during the
            // swap and drops the cached location.
            if (null != _locationProvider) {
                // if internal location provider is not null

                // stop it
                stopProvider(false);
                _locationProvider.setLocationListener(null);
            }

            _locationProvider = locationProvider;

            // stop and set listener
            _locationProvider.stop();
            // The new provider is stopped and wired to this manager before the profile is applied,
            // because applying the profile may start it. The start below is then a no-op.
            _locationProvider.setLocationListener(Helpers.wrapThis(this));

            // apply profile for new provider
            updateProfile(true);

            if (started) {
                // if location manager was started before provider set
                // and should be active

                // start provider
                startProvider();
            }
        }
    }

    @Override
    public void setProximityProvider(GProximityProvider proximityProvider) {
        // if proximity provider is not null
        if (null != proximityProvider) {
            GArray<GRegion> regions = null;

            // if current proximity provider is not null
            if (null != _proximityProvider) {
                // remove listener and detach monitored regions
                _proximityProvider.setProximityListener(null);
                // Monitored regions move from the old provider to the new one. The cached location
                // is pushed so the new provider does not wait for the next fix.
                regions = _proximityProvider.detachRegions();
            }

            _proximityProvider = proximityProvider;

            // set proximities listener to new proximity provider
            // and start monitoring regions
            _proximityProvider.setProximityListener(Helpers.wrapThis(this));

            if (null != regions) {
                _proximityProvider.startMonitoring(regions);
            }

            if (null != _location) {
                _proximityProvider.locationChanged(_location);
            }
        }
    }

    @Override
    public int getLocationState() {
        return _state;
    }

    @Override
    public void enableFiltering(boolean enable) {
        _filteringEnabled = enable;
    }

    @Override
    public boolean isFilteringEnabled() {
        return _filteringEnabled;
    }

    /**
     * Action 1 maps to event 16 and action 2 to event 32, the same events regionEntered and
     * regionLeft fire. Other actions, an empty id or a stopped manager are ignored. The triggers
     * manager is fetched first so it exists before the event goes out. The region has NaN
     * coordinates and carries only the id.
     */
    @Override
    public void handleGeofence(String regionId, int action) {
        // if action cannot be handled return it (1 - enter, 2 - leave)
        if (null == _briroto || Helpers.isEmpty(regionId) ||
                (1 != action &&
                 2 != action)) {
            return;
        }

        // make sure the triggers manager exists
        _briroto.getTriggersManager();

        // create internal region object
        GRegion region = CoreFactory.createRegion(Double.NaN,
                                                 Double.NaN,
                                                 Double.NaN,
                                                  regionId);
        // create event object expected by listeners
        int eventType = (1 == action) ? 16 :
                                        32;

        // notify listeners
        eventsOccurred(_briroto, 8, eventType, region);
    }

    //endregion

    //region BaseBriroto

    @Override
    public void start(GBrirotoPrivate briroto) {
        // set briroto
        _briroto = briroto;
        // _briroto must be set before the providers below, because setting the location provider
        // applies the profile, and that reads Briroto state.
        _correctedTime = _briroto.getCorrectedTime();
        _batteryManager = (GBatteryManagerPrivate) _briroto.getBatteryManager();

        // register config listener
        _configListener = new ConfigListener();
        GConfigPrivate config = (GConfigPrivate) _briroto.getConfig();
        config.addListener(_configListener);

        GContextHolder holder = _briroto.getContextHolder();

        // Create platform specific location provider
        setLocationProvider(HalFactory.createLocationProvider(holder.getContext()));

        // Create Briroto proximity provider if enabled, otherwise the platform specific one
        setProximityProvider(config.useBrirotoProximity() ? new AutoProxProvider(_briroto.getHandler()) :
                                                            HalFactory.createProximityProvider(holder.getContext()));
    }

    @Override
    public void stop() {
        // remove listener from config
        GConfigPrivate config = (GConfigPrivate) _briroto.getConfig();
        // Teardown order matters here. stopProvider fires its stopped event before the listeners
        // are removed, and _briroto is cleared last because event dispatch uses it.
        config.removeListener(_configListener);
        _configListener = null;

        // stop location provider
        stopProvider(true); 

        // clear profiles
        initProfiles();

        // detach all listeners which are attached to location manager
        _commonSink.removeAllListeners();

        // release reference to briroto
        _batteryManager = null;
        _correctedTime = null;
        _briroto = null;
    }

    @Override
    public void setActive(boolean active) {
        // The argument is not used; determineProfile reads the active state from Briroto itself.
        updateProfile(false);
    }

    //endregion

    //region GLocationManagerPrivate

    @Override
    public void restartProvider() {
        // on iOS do restart only when Briroto is active and started
        if (!Platform.getOsName().equals("ios") || _briroto.isActive()) {
            if (_started) {
                // and only when it is started - look at _started flag.
                stopProvider(false);
                startProvider();
            }
        }
    }

    @Override
    public void startMonitoring(GRegion region) {
        _proximityProvider.startMonitoring(region);
    }

    @Override
    public void stopMonitoring(GRegion region) {
        _proximityProvider.stopMonitoring(region);
    }

    @Override
    public void startStopLocation(boolean isSharing) {
        // if briroto is null which means not started
        if (null == _briroto)  {
            // return immediately
            return;
        }

        startStopProvider(isSharing);
        updateProfile(false);
    }

    @Override
    public GLocationProvider getLocationProvider() {
        return _locationProvider;
    }

    //endregion

    public boolean shouldStartLocationManager(int profile, boolean isSharing) {
        // A poor battery keeps the provider off even while sharing.
        if (!_batteryManager.isBatteryOk()) {
            return false;
        }

        // Without sharing, only profile 0 with at least one consumer starts location. When
        // profiles are disabled, startStopProvider passes 0 only while Briroto is active.
        return (profile == 0 && _locationConsumers > 0) || isSharing;
    }

    //region LocationManager private methods

    private void startStopProvider(boolean isSharing) {
        // if location profile is initialized use its mode
        // else use 0 when Briroto is active and 1 otherwise
        int profile = (null != _profile) ? _profile.getMode() : (_briroto.isActive()) ? 0 :
                                                                                        1;

        // check if can start Briroto
        boolean shouldStart = shouldStartLocationManager(profile, isSharing);

        // if should and can to start
        if (shouldStart) {
            // start provider
            startProvider();
        }
        else {
            // else stop provider
            stopProvider(true);
        }
    }

    /**
     * Repeated calls are no-ops through _started. After an earlier stop, the location passed to
     * the proximity provider is null.
     */
    private void startProvider() {
        // if is running already return immediately
        if (_started) {
            return;
        }

        _started = true;

        Debug.log(3, "[LocationManager] Started");

        // start location provider
        _locationProvider.start();

        // tell proximity provider about current location
        _proximityProvider.locationChanged(_location);
    }

    /**
     * Clearing _location and _locationAcquired lets the next fix pass without being compared to
     * the old one. fireEvent is false when the provider is swapped or restarted.
     */
    private void stopProvider(boolean fireEvent) {
        // if is stopped already return immediately
        if (!_started) {
            return;
        }

        _started = false;

        Debug.log(3, "[LocationManager] Stopped");

        // stop location provider
        _locationProvider.stop();

        // reset last known location because of stopping provider
        _location = null;
        _locationAcquired = false;

        // and notify listeners that the provider has stopped
        if (fireEvent) {
            eventsOccurred(_briroto, 8, 512, null);
        }
    }

    //endregion

    //region Profile

    private void initProfiles() {
        // initialize profile related data
        _profiles = new GVector<GLocationProfile>();
        // -1 matches no profile id, so the next updateProfile always applies one.
        _profileId = -1;
        _profile = null;
    }

    /**
     * Disabling applies a null profile. startStopProvider then falls back to the active state, and
     * filtering returns to the 200 limit.
     */
    @Override
    public void enableProfiles(boolean enable) {
        if (enable) {
            // if should enable profiles and no profiles exist
            if (0 == _profiles.size()) {
                // then create default profiles
                for (int ii = 0; ii < 4; ++ii) {
                    // Profile ids 0 to 3 match the values determineProfile returns and their index
                    // in _profiles.
                    _profiles.addElement(HalFactory.createLocationProfile(ii));
                }

                // indicate that profiles has been changed
                updateProfile(true);
            }
        }
        else {
            // if should disable profiles and profiles exist
            if (0 != _profiles.size()) {
                // first init all profiles data
                initProfiles();

                // and apply profile which is default
                applyProfile();
            }
        }
    }

    @Override
    public boolean areProfilesEnabled() {
        // return true in case _profiles vector is not empty
        return !(0 == _profiles.size());
    }

    /**
     * The profile's own id selects its slot. Out-of-range ids are rejected without storing
     * anything. The stored profile is applied only when it is the current one and differs from the
     * one in use.
     */
    @Override
    public boolean updateProfile(GLocationProfile profile) {
        boolean results = true;
        int id = profile.getProfile();

        // if location profile id is in range
        if (id >= 0 && id < _profiles.size()) {
            // set location profile
            _profiles.setElementAt(profile, id);

            // if current profile id is the same as updated
            // and previous profile is null or they are not equal to each other
            if (id == _profileId && (null == _profile || !_profile.equals(profile))) {
                // then apply new profile
                _profile = profile;

                applyProfile();
            }
        }
        else {
            results = false;
        }

        return results;
    }

    @Override
    public GLocationProfile getCurrentProfile() {
        return _profile;
    }

    @Override
    public GLocationProfile getProfile(int profileId) {
        if (profileId < 0 || profileId >= _profiles.size()) {
            return null;
        }

        return _profiles.elementAt(profileId);
    }

    /**
     * force reapplies the same profile id, which is needed after a provider swap or when profiles
     * are first created.
     */
    private void updateProfile(boolean force) {
        // if profiles array is empty return it
        if (0 == _profiles.size()) {
            return;
        }

        // determine new profile
        int profileId = determineProfile();

        // if profile id is the same as current
        // and update is not forced
        if (profileId == _profileId && !force) {
            // then return immediately
            return;
        }

        Debug.log(3, "[LocationManager.updateProfile] New profile: " + Helpers.toString(profileId));

        // set new profile
        _profileId = profileId;
        _profile = _profiles.elementAt(_profileId);

        applyProfile();

        // Log the profile
        _briroto.getDiagnosticsManager()
                .logEvent(Helpers.staticString("location"), Helpers.staticString("profile"), Helpers.toString(profileId));

        // Log any battery related events
        GBatteryManagerPrivate batteryManager = (GBatteryManagerPrivate) _briroto.getBatteryManager();
        batteryManager.logBatteryEvent(null);

        // and fire event that profile has been changed
        eventsOccurred(_briroto, 8, 256, _profile);
    }

    /**
     * Returns 3 with active tickets plus a high post rate, active Briroto with consumers, or
     * external power. Returns 2 with active tickets otherwise, 1 when active without tickets, and
     * 0 otherwise. The initial 3 is overwritten in every branch.
     */
    private int determineProfile() {
        int profile = 3;

        // if has active tickets
        GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate) _briroto.getHistoryManager();
        if (historyManager.anyActive(false)) {
            // it depends on several settings
            if (historyManager.isHighPostRateOn() ||
                (_briroto.isActive() && _locationConsumers > 0) ||
                _batteryManager.getProvider().isPlugged()) {
                // if:
                //      - high send rate for tickets is turned on or
                //      - active state of briroto and have location consumers or
                //      - phone is plugged
                profile = 3;
            }
            else {
                profile = 2;
            }
        }
        else {
            // 1 if Briroto is active, 0 otherwise
            profile = (_briroto.isActive()) ? 1 :
                                              0;
        }

        return profile;
    }

    /**
     * Start/stop runs before the provider receives the profile. Filtering is recalibrated from the
     * same profile, and a null profile is passed to both.
     */
    private void applyProfile() {
        // start/stop provider
        startStopProvider(_briroto.isSharing());

        // define accuracy requested by profile
        _locationProvider.applyProfile(_profile);

        // define tuning parameters
        calibrateFiltering(_profile);
    }

    //endregion

    //region GLocationListener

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

        // change state
        _locationAcquired = true;

        // tune location
        boolean results = tuneLocation(location);

        // and process it
        processLocation(location, results);
    }

    /**
     * Only real changes fire the event and log. States reported before start are ignored, so
     * _state keeps its value until then. State 1 and unknown values log as undetermined.
     */
    @Override
    public void stateChanged(int state) {
        // if state is not the same as current
        // and briroto is started
        if (null != _briroto && state != _state) {
            // then remember new state and fire trigger
            _state = state;
            eventsOccurred(_briroto, 8, 1, null);

            // Log diagnostics
            String curState;
            switch (_state) {
            case 2:
                curState = Helpers.staticString("denied");
                break;
            case 4:
                curState = Helpers.staticString("error");
                break;
            case 3:
                curState = Helpers.staticString("acquired");
                break;
            default:
                curState = Helpers.staticString("undetermined");
                break;
            }

            _briroto.getDiagnosticsManager()
                    .logEvent(Helpers.staticString("location"), Helpers.staticString("state"), curState);
        }
    }

    //endregion

    //region GProximityListener

    @Override
    public void regionEntered(GRegion region) {
        if (null != _briroto) {
            eventsOccurred(_briroto, 8, 16, region);
        }
    }

    @Override
    public void regionLeft(GRegion region) {
        if (null != _briroto) {
            eventsOccurred(_briroto, 8, 32, region);
        }
    }

    //endregion

    //region Location processing

    protected void processLocation(GLocation location, boolean good) {
        // This is checked again when the posted runnable runs on the main thread, so locations
        // that arrive after stop are dropped. locationChanged already hands fixes to the main
        // thread before tuning, so this hand-off is only a safeguard.
        if (null == _briroto) {
            return;
        }
        // if process location on background thread
        // use handler to post job on main thread
        if (!_briroto.getHandler().isMainThread()) {
            Debug.log(3, "[LocationManager] Worker thread location");

            _briroto.getHandler().post(new LocationRunnable(
                    Helpers.wrapThis(this),
                    location,
                    good));
        }
        else {
            if (good) {
                locationAccepted(location);
            }
            else {
                locationDeclined(location);
            }
        }
    }

    /**
     * Simple runnable to allow us to asynchronously process received locations..
     */
    private static class LocationRunnable implements Runnable {

        public LocationRunnable(LocationManager locationManager, GLocation location, boolean accepted) {
            _locationManager = locationManager;
            _location = location;
            _accepted = accepted;
        }

        @Override
        public void run() {
            _locationManager.processLocation(_location, _accepted);
        }

        private LocationManager _locationManager;
        private GLocation _location;
        private boolean _accepted;
    }

    /**
     * _location is set first, so the proximity provider and later filtering see this fix.
     */
    private void locationAccepted(GLocation location) {
        Debug.dumpLocation(location);

        // cache received location
        _location = location;

        // and send it to proximity provider
        _proximityProvider.locationChanged(_location);

        // add good location
        _briroto.addLocation(location);
    }

    private void locationDeclined(GLocation location) {
        // discard location
        _briroto.declineLocation(location);
    }

    //endregion

    //region Location filtering

    private void initFiltering() {
        _badLocationAccuracy = LOCATION_ACCURACY_ORIGINAL;
    }

    /**
     * The threshold is the profile accuracy if above 100, else its distance if above 100, else
     * 100. The rejection accuracy is twice that, or 200. Example: accuracy 50 with distance 300
     * gives 600; accuracy 150 gives 300; a null profile gives 200.
     */
    private void calibrateFiltering(GLocationProfile profile) {
        double current;

        current = LOCATION_ACCURACY_THRESHOLD;
        if (null != profile) {
            double accuracy = profile.getAccuracy();
            if (accuracy > current) {
                current = accuracy;
            }
            else {
                double distance = profile.getDistance();
                if (distance > current) {
                    current = distance;
                }
            }
        }

        if (current > LOCATION_ACCURACY_THRESHOLD) {
            _badLocationAccuracy = LOCATION_ACCURACY_COEFF * current;
        }
        else {
            _badLocationAccuracy = LOCATION_ACCURACY_ORIGINAL;
        }
    }

    private boolean tuneLocation(GLocation location) {
        // if location is bad return it
        if (null == location || !location.hasLocation()) {
            // Missing positions are rejected even with filtering disabled.
            return false;
        }

        // if filtering is disabled just return good
        if (!_filteringEnabled) {
            // With filtering disabled, the time is not replaced and the speed is not checked.
            return true;
        }

        return tuneLocationCore((GLocationPrivate) location);
    }

    private boolean tuneLocationCore(GLocationPrivate location) {
        // get current system time
        long current = _correctedTime.getTime();

        // and then if a location has been acquired before
        if (_locationAcquired) {
            // locationChanged sets _locationAcquired before tuning. So the age check below applies
            // only to a last known location fetched by getLocation before any fix. A first fix
            // after start or stop has no prior _location and passes unchecked.
            if (null != _location) {
                // Check to see if this location is even more accurate than one we've already received.
                double acc = (int) location.getHAccuracy();
                double dist = location.distanceTo(_location);
                // Distance per second from elapsed milliseconds: 500 over 1000 ms gives 500, which
                // is above the limit. With no elapsed time, a nonzero distance yields Infinity and
                // is dropped, while zero distance yields NaN and passes.
                double l1 = 1000 * dist / (current - _location.getTime());

                // See if the accuracy ranges intersect.
                boolean intersect = (dist < acc + (int)_location.getHAccuracy());
                // If the current location is inaccurate and it intersects the last accurate location then drop it.
                if ((acc > _badLocationAccuracy) && intersect) {
                    Debug.log(3, "[LocationManager] Bad location (hacc)");
                    return false;
                }
                // Drop the location if reaching it would need an implausible speed.
                if (l1 > 357.6319885253906) {
                    Debug.log(3, "[LocationManager] Bad location (cspeed)");
                    return false;
                }
            }
        }
        // otherwise if a location hasn't been acquired before.
        else {
            // make sure it is recent or we'll throw it away.
            if ((current - location.getTime()) > LOCATION_EXPIRATION_TIME) {
                Debug.log(3, "[LocationManager] Old location");
                return false;
            }
        }

        // update location's time to our time
        location.setTime(current);

        // validate speed
        float speed = location.getSpeed();
        // The time was just replaced with corrected time, so the next fix's speed check measures
        // from acceptance. A NaN speed fails both comparisons and is left as it is.
        if (speed < 0.0f || speed > 357.632f) {
            // set speed to NaN to indicate that speed is not available
            location.setSpeed(Float.NaN);
            Debug.log(3, "[LocationManager] Invalid speed");
        }

        return true;
    }

    //endregion

    //region GCommon

    @Override
    public boolean addListener(GEventListener listener) {
        return _commonSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener) {
        return _commonSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners() {
        return _commonSink.getListeners();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int mask, int events, Object extra) {
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, mask, events, extra);
    }

    @Override
    public boolean hasContext(long context) {
        return _commonSink.hasContext(context);
    }

    @Override
    public void associateContext(long context, Object data) {
        _commonSink.associateContext(context, data);
    }

    @Override
    public Object getContext(long context) {
        return _commonSink.getContext(context);
    }

    @Override
    public void clearContext(long context) {
        _commonSink.clearContext(context);
    }

    @Override
    public Enumeration<Long> getContextKeys() {
        return _commonSink.getContextKeys();
    }

    @Override
    public void deriveContext(GEventSink sink) {
        _commonSink.deriveContext(sink);
    }

    //endregion

    //region Config listener
    private static class ConfigListener implements GEventListener
    {
        public ConfigListener() {
        }

        //region GCommon
        @Override
        public void eventsOccurred(GBriroto briroto, int mask, int events, Object extra) {
            // Only events with bit 2 set re-run the start/stop decision. Other config events are
            // ignored.
            if (0 != (events & 2)) {
                GBrirotoPrivate gp = (GBrirotoPrivate) briroto;
                gp.startStopLocation();
            }
        }
        //endregion
    }
    //endregion

    //region Fields

    private GLocationProvider _locationProvider;
    private GProximityProvider _proximityProvider;
    private GLocation _location;
    private int _locationConsumers = 0;
    private GBrirotoPrivate _briroto;
    private GCorrectedTime _correctedTime;
    private GBatteryManagerPrivate _batteryManager;
    private ConfigListener _configListener;

    private boolean _filteringEnabled = true;
    private boolean _locationAcquired = false;
    private double _badLocationAccuracy;

    private int _state = 1;
    private boolean _started = false;

    private CommonSink _commonSink = new CommonSink(Helpers.staticString("LocationManager"));
    private GVector<GLocationProfile> _profiles;
    private int _profileId;
    private GLocationProfile _profile;

    //endregion
}
