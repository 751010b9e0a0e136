/*
 * Tracks the device battery through a platform provider and decides whether the battery is good
 * enough for work. It also fans that decision out to event listeners, diagnostics logging,
 * location start/stop, server posting and the wake lock. start() builds the provider, registers
 * this object as its listener and runs a first check. After that, provider callbacks and explicit
 * calls all go through updateStatus(level, plugged, present), which works only on the main thread.
 * logBatteryEvent, setKeepAwake and shouldKeepAwake dereference _briroto and the provider without
 * checks, so they rely on start() having run and stop() not yet having cleared them.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GBatteryListener;
import com.briroto.android.hal.GBatteryProvider;
import com.briroto.android.hal.GTimer;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class BatteryManager implements GBatteryManagerPrivate, GBatteryListener
{
    public GBrirotoPrivate _briroto;
    public GBatteryProvider _batteryProvider;
    public GTimer _watchdogTimer;
    /**
     * Battery thresholds in percent; setBatteryLevels keeps 0 <= _minLevel <= _maxLevel <= 100,
     * and a _minLevel of 0 means the battery is always judged good.
     */
    public int _minLevel = 0;
    public int _maxLevel = 100;
    /**
     * -1 means no level has been logged yet, so the first non-change update always logs.
     */
    public int _lastLevel = -1;
    public CommonSink _sink = new CommonSink(Helpers.staticString("BatteryManager"));
    /**
     * Good or bad verdict of the last evaluation; it only flips when a threshold condition in
     * updateStatus fires, so values between the thresholds keep the previous verdict.
     */
    public boolean _batteryLevelGood = true;
    /**
     * Set by setBatteryForce to keep working on a bad battery; cleared when the battery turns good
     * again.
     */
    public boolean _batteryForce = false;

    public boolean _lastPlugged = false;
    public boolean _wakeLockEnabled = true;

    public BatteryManager()
    {
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _batteryProvider = HalFactory.createBatteryProvider(briroto.getContextHolder().getContext());
        // The wrapped listener lets the provider report changes back into updateStatus.
        _batteryProvider.setBatteryListener(Helpers.wrapThis(this));
        _batteryProvider.start();
        // Initial evaluation, so the verdict and the first battery log reflect the current state.
        updateStatus(_batteryProvider.getLevel(), _batteryProvider.isPlugged(), _batteryProvider.isPresent());
    }

    @Override
    public void stop()
    {
        // Stop the timer.
        stopWatchdogTimer();

        // Discard off all existing listeners.
        _sink.removeAllListeners();

        // Stop the battery provider.
        _batteryProvider.stop();
        // Calling stop only after start matters here, because _batteryProvider is dereferenced.
        // Clearing _briroto makes later updateStatus calls return early.
        _batteryProvider.setBatteryListener(null);
        _batteryProvider = null;
        _briroto = null;
    }

    @Override
    public GBatteryListener getListener()
    {
        return Helpers.wrapThis(this);
    }

    @Override
    public GBatteryProvider getProvider()
    {
        return _batteryProvider;
    }

    @Override
    public boolean setBatteryLevels(int min, int max)
    {
        // Example: (20, 10) fails because min > max, and (-1, 50) fails the range check; nothing
        // is changed on failure.
        if ((min < 0) || (min > 100) || (max < 0) || (max > 100) || (min > max))
            return false;

        _minLevel = min;
        _maxLevel = max;

        // Re-evaluating right away applies the new thresholds before the next provider callback.
        if (null != _batteryProvider) {
            updateStatus(_batteryProvider.getLevel(), _batteryProvider.isPlugged(), _batteryProvider.isPresent());
        }

        return true;
    }

    @Override
    public boolean isBatteryOk()
    {
        // A user force overrides a bad level, so callers such as shouldKeepAwake keep working.
        return _batteryLevelGood || _batteryForce;
    }

    @Override
    public boolean isBatteryLevelGood()
    {
        return _batteryLevelGood;
    }

    @Override
    public boolean isBatteryOptimizationIgnored()
    {
        // With no provider, which is the case before start or after stop, optimization is reported
        // as ignored.
        return (null != _batteryProvider) ? _batteryProvider.isBatteryOptimizationIgnored() : true;
    }

    @Override
    public void updateStatus()
    {
        if (null != _batteryProvider) {
            updateStatus(_batteryProvider.getLevel(), _batteryProvider.isPlugged(), _batteryProvider.isPresent());
        }
    }

    @Override
    public void updateStatus(int level, boolean plugged, boolean present)
    {
        // Make sure we have everything... if not then ignore the change.
        if ((null == _briroto) || (level < 0)) {
            return;
        } else if (!_briroto.getHandler().isMainThread()) {
            // Not on main thread, need to shift over.
            Debug.log(3, "[BatteryManager] Worker thread updateStatus");
            // Off the main thread the values go into a BatteryStatusUpdater posted on the Briroto
            // handler, and this call returns without evaluating.
            GHandler handler = _briroto.getHandler();
            BatteryStatusUpdater updater = new BatteryStatusUpdater();
            updater.briroto = _briroto;
            updater.level = level;
            updater.charging = plugged;
            updater.plugged = present;
            handler.post(updater);
            return;
        }

        boolean aboveMinimum = (level > _minLevel);
        boolean hasCapacity = (level < _maxLevel);
        boolean batteryGood = _batteryLevelGood;
        boolean batteryChanged = false;
        boolean updateLocation = false;

        // Check for potential changes in status.
        if (!hasCapacity || plugged || !present || (_minLevel == 0))
            batteryGood = true;

        // Bad only when the level is at or below the minimum, the device is unplugged and a
        // battery is present, with a nonzero minimum.
        if (!aboveMinimum && !plugged && present && (_minLevel > 0))
            batteryGood = false;

        // See if anything changed.
        if (batteryGood != _batteryLevelGood) {
            batteryChanged = true;
            _batteryLevelGood = batteryGood;

            // Need to clear any old forcing state if battery comes back
            // into a good state.
            if (batteryGood) {
                _batteryForce = false;

                // On recovery, pending data is posted immediately.
                _briroto.getServerPost().doPost();
            }

            // Need to tell location manager that things changed.
            updateLocation = true;
        }

        if (updateLocation) {
            _briroto.startStopLocation();
        }

        if (batteryChanged) {
            Debug.log(3, "[BatteryManager.updateStatus] Changed");

            // Listeners receive a single category 6 event for each verdict change.
            eventsOccurred(_briroto, 6, 1, null);

            // Log needs to be generated.
            logBatteryEvent(null);
        } else if ((_lastLevel == -1) || (Math.abs(level - _lastLevel) >= 2)) {
            _lastLevel = level;

            // Log needs to be generated.
            logBatteryEvent(null);
        }

        // Plugged state changed
        if (_lastPlugged != plugged) {
            // Start or stop getting location updates.
            _briroto.startStopLocation();
        }
        _lastPlugged = plugged;

        // Possibly force retry check.
        if (_briroto.getConfigPrivate().shouldForceRefresh()) {
            // When the config asks for a forced refresh, every battery update retries all queued
            // jobs.
            _briroto.getJobQueue().retryAll(false);
        }
    }

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _sink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _sink.removeListener(listener);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int category, int count, Object data)
    {
        _sink.eventsOccurred(Helpers.wrapThis(this), briroto, category, count, data);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _sink.getListeners();
    }

    @Override
    public boolean hasContext(long id)
    {
        return _sink.hasContext(id);
    }

    @Override
    public void associateContext(long id, Object context)
    {
        _sink.associateContext(id, context);
    }

    @Override
    public Object getContext(long id)
    {
        return _sink.getContext(id);
    }

    @Override
    public void clearContext(long id)
    {
        _sink.clearContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _sink.getContextKeys();
    }

    @Override
    public void deriveContext(GEventSink base)
    {
        _sink.deriveContext(base);
    }

    @Override
    public void logBatteryEvent(GTicket ticket)
    {
        // Extract some things.
        boolean taskActive = _briroto.isActive();
        // This needs start to have run, since both _briroto and the provider are dereferenced.
        int level = _batteryProvider.getLevel();
        boolean plugged = _batteryProvider.isPlugged();
        int state = 0;

        // Composite the state.
        state |= taskActive ? (1 << 0) : 0;
        // Bit layout: bit 0 active, bit 1 bad but forced, bit 2 bad and not forced, bit 3 plugged,
        // and the level from bit 4 up. Example: active, good, plugged at 75% gives 1 | 8 | 1200 =
        // 1209.
        state |= !_batteryLevelGood ? (_batteryForce ? (1 << 1) : (1 << 2)) : 0;
        state |= plugged ? (1 << 3) : 0;
        state |= (level << 4);

        // Add state as field.
        GPrimitive fields = new Primitive(2);
        fields.put(Helpers.staticString("state"), state);

        // Log the event.
        _briroto.getDiagnosticsManager().logEvent(ticket, Helpers.staticString("battery"), fields);
    }

    @Override
    public void memoryWarningReceived()
    {
        // Ignored when stopped, since the diagnostics manager comes from _briroto.
        if (null == _briroto) {
            return;
        }

        // Add platform as field.
        GPrimitive fields = new Primitive(2);
        fields.put(Helpers.staticString("state"), Helpers.staticString("low"));
        fields.put(Helpers.staticString("platform"), Helpers.staticString(_briroto.isActive() ? "active" : "inactive"));

        // Log the event.
        _briroto.getDiagnosticsManager().logEvent(Helpers.staticString("memory"), fields);
    }

    @Override
    public void setKeepAwake()
    {
        boolean awake = shouldKeepAwake();

        // The wake lock is only acquired when enabled but is always released when not awake, so
        // disabling drops any held lock. The watchdog runs whenever awake, regardless of the lock
        // setting.
        if (awake) {
            if (_wakeLockEnabled) {
                _batteryProvider.acquireWakeLock();
            }
            startWatchdogTimer();
        }

        if (!awake) {
            _batteryProvider.releaseWakeLock();
            stopWatchdogTimer();
        }
    }

    @Override
    public boolean isBatteryForce()
    {
        return _batteryForce;
    }

    @Override
    public void setBatteryForce()
    {
        // Forcing only applies while the battery is bad and not already forced, so repeat calls
        // post, notify and log once.
        if ((null != _briroto) && !_batteryLevelGood && !_batteryForce) {
            _batteryForce = true;

            // Unlike recovery in updateStatus, a forced post is gated on okToPost.
            if (_briroto.okToPost()) {
                _briroto.getServerPost().doPost();
            }

            eventsOccurred(_briroto, 6, 1, null);

            // Log needs to be generated.
            logBatteryEvent(null);
        }
    }

    @Override
    public void enableWakeLock(boolean enable)
    {
        if (null == _briroto) {
            return;
        }

        if (enable == _wakeLockEnabled) {
            return; // Already in the expected state
        }

        _wakeLockEnabled = enable;

        // Reapplies the keep-awake decision so the new setting takes effect at once.
        setKeepAwake();
    }

    @Override
    public boolean isWakeLockEnabled()
    {
        return _wakeLockEnabled;
    }

    public final boolean shouldKeepAwake()
    {
        // Awake if ok to post and we are active or
        // still have some events to send out.
        if (isBatteryOk()
                && (_briroto.isSharing() || _briroto.getServerPost().haveLocationsToPost())) {
            return true;
        } else {
            return false;
        }
    }

    public final void startWatchdogTimer()
    {
        // Only one timer exists at a time, firing every 30000 ms (30 s) on the Briroto handler.
        if (_watchdogTimer == null) {
            Debug.log(1, "[BatteryManager.startWatchdogTimer]");
            // The task gets the Briroto instance plus the location and history managers cast to
            // their private interfaces.
            StateSyncTask task = new StateSyncTask(0);
            task.briroto = _briroto;
            task.service = (GLocationManagerPrivate) _briroto.getLocationManager();
            task.helper = (GHistoryManagerPrivate) _briroto.getHistoryManager();
            _watchdogTimer = HalFactory.createTimer(task, 30000L, _briroto.getHandler());
            _watchdogTimer.start();
        }
    }

    public final void stopWatchdogTimer()
    {
        if (_watchdogTimer != null) {
            Debug.log(1, "[BatteryManager.stopWatchdogTimer]");
            _watchdogTimer.stop();
            // Clearing the reference lets startWatchdogTimer create a fresh timer later.
            _watchdogTimer = null;
        }
    }

}
