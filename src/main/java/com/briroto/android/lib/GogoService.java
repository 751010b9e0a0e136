/*
 * Runs an in-flight session driven by the Wi-Fi manager. Once activated it starts a job queue,
 * polls a flight status endpoint through a relay, and pulls Wi-Fi scans. When handleResult reports
 * a flight, it stops polling, installs its own periodic location provider and SMS send mode, and
 * registers itself as handoff provider. It starts a ticket detector once the flight is detected
 * and handoff is allowed. deactivate undoes these steps and restores the saved provider, filtering
 * and SMS mode. mBriroto, mJobQueue, mServerWatcher, mLocationProvider and mHandoffDetector each
 * also serve as the flag that guards their start and stop methods.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GLocationManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.debug.TaskDispatcher;
import com.briroto.android.hal.Helpers;

public class GogoService implements HandoffCallback, HotspotMonitor
{
    public GogoService()
    {
        // Both keys are read back later: wifi_ssid by getSSID, and inflight_endpoint by the server
        // watcher and the periodic location provider.
        mConfig = CoreFactory.createPrimitive(2);
        mConfig.put(Helpers.staticString("wifi_ssid"), HandoffConstants.GOGO_WIFI_SSID());
        mConfig.put(Helpers.staticString("inflight_endpoint"), HandoffConstants.INFLIGHT_REST_ENDPOINT());
    }

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        Debug.log(1, "[GogoService.start]");
        // Registration alone starts nothing; the session begins only when activate is called.
        briroto.getWifiManager().add(Helpers.wrapThis(this));
    }

    @Override
    public void activate(GBrirotoPrivate briroto)
    {
        // mBriroto doubles as the active flag, so a second activate is ignored and isEnabled()
        // reads it.
        if (mBriroto != null) {
            return;
        }

        Debug.log(1, "[GogoService.activate]");
        mBriroto = briroto;
        startWifiSession();
    }

    @Override
    public void stop()
    {
        Debug.log(1, "[GogoService.stop]");
        deactivate();
    }

    @Override
    public void setActive(boolean isActive)
    {
        Debug.log(1, "[GogoService.setActive]");
        // Resumes server polling when the app becomes active and no watcher exists; it reads
        // mBriroto and mJobQueue, so it relies on activate having run.
        if ((isActive == true) && (hasWatcher() == false))
        {
            startWatchingServer();
        }
    }

    @Override
    public void handleResult(String flightId,
                             GPrimitive flightProfile,
                             boolean flightDetected)
    {
        Debug.log(1, "[GogoService.flightDetected]");
        // Save our flight profile.
        mFlightId = flightId;
        mFlightProfile = flightProfile;
        mFlightDetected = flightDetected;

        // handleResult reads mBriroto, so it needs an activated session. Polling stops once its
        // result is in, and the provider session then swaps in the in-flight location source.
        stopWatchingServer();
        startProviderSession();

        // Kick off a state change event for the handoff manager.
        if (mBriroto.isActive() == true) {
            // Notifies the handoff manager directly with event 12 and flag 2, passing this service
            // as the object.
            mBriroto.getHandoffManager().eventsOccurred(mBriroto, 12, 2, Helpers.wrapThis(this));
        }

        startHandoffSession();
    }

    @Override
    public void activateProvider()
    {
    }

    @Override
    public void deactivateProvider()
    {
    }

    @Override
    public void setProfile(GPrimitive profile)
    {
        mFlightProfile = profile;
    }

    @Override
    public String getActionUri(int action)
    {
        // Returns null when not activated; otherwise the URL is built from the action, the flight
        // id and profile stored by handleResult, and the current access token.
        if (mBriroto == null) {
            return null;
        }

        String auth = mBriroto.getServerPost().getAccessToken();
        String endpoint = InflightUrlBuilder.buildUrl(action, mFlightId, mFlightProfile, auth);

        return endpoint;
    }

    @Override
    public boolean isEnabled()
    {
        return (mBriroto != null);
    }

    @Override
    public void allowHandoff()
    {
        // Only the first call takes effect; later calls neither log nor retry the session.
        if (mIsHandoffAllowed == false) {
            Debug.log(1, "[GogoService.allowHandoff]");
            mIsHandoffAllowed = true;
            startHandoffSession();
        }
    }

    @Override
    public boolean isHandoffAllowed()
    {
        return mIsHandoffAllowed;
    }

    @Override
    public boolean isHandoffAvailable()
    {
        // Check each of the conditions before allowing Briroto.
        if (    (mFlightProfile == null) ||
                (mFlightDetected == false) ) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isForceable()
    {
        return false;
    }

    @Override
    public int getDisabledTicketFields()
    {
        return 10;
    }

    @Override
    public String getProviderId()
    {
        return HandoffConstants.GOGO_PROVIDER_ID();
    }

    @Override
    public GPrimitive getConfig()
    {
        return mConfig;
    }

    @Override
    public void deactivate()
    {
        // stopWifiSession still uses mBriroto, so it is cleared only afterwards.
        if (null == mBriroto) {
            return;
        }

        Debug.log(1, "[GogoService.deactivate]");
        stopWifiSession();

        mBriroto = null;
    }

    @Override
    public String getSSID()
    {
        return mConfig.getString(Helpers.staticString("wifi_ssid"));
    }

    public final boolean hasWatcher()
    {
        return (mServerWatcher != null);
    }

    public final void startWifiSession()
    {
        if (mJobQueue != null) {
            return;
        }

        Debug.log(1, "[GogoService.startWifiSession]");

        // The queue must exist before startWatchingServer, which captures it in the relay and
        // queues the flight status job on it.
        mJobQueue = new ThreadPoolJobQueue(mBriroto.getHandler());
        mJobQueue.start(1);

        startWatchingServer();

        // Start pulling the WiFi provider.
        mBriroto.getWifiManager().getWifiProvider().enablePulling(true, STANDARD_WIFI_RATE);
    }

    public final void stopWifiSession()
    {
        if (mJobQueue == null) {
            return;
        }

        Debug.log(1, "[GogoService.stopWifiSession]");

        // The detector is torn down first, while mBriroto is still set for removeListener. The
        // provider session and watcher follow, and the queue is stopped last, after the watcher
        // has let go of it.
        if (mHandoffDetector != null) {
            Debug.log(1, "[GogoService.stopHandoffSession]");

            mBriroto.removeListener(mHandoffDetector);
            mHandoffDetector.stop();
            mHandoffDetector = null;
        }

        stopProviderSession();
        stopWatchingServer();

        // Whether running network requests are aborted is taken from StaticConfig.
        mJobQueue.stop(StaticConfig.canAbortNetworkRequest());
        mJobQueue = null;
    }

    public final void startHandoffSession()
    {
        // If the handoff detector hasn't been started and we should
        // start it, then do so.
        if ((isEnabled() == true) &&
            (isHandoffAvailable() == true) &&
            (isHandoffAllowed() == true) &&
            (mHandoffDetector == null))
        {
            Debug.log(1, "[GogoService.startHandoffSession]");

            // Reached from handleResult, allowHandoff and startProviderSession, so whichever of
            // them makes the last condition true creates the detector; it stays registered as a
            // briroto listener until stopWifiSession.
            mHandoffDetector = new TicketDetector(mBriroto, mFlightProfile, HandoffConstants.GOGO_HANDOFF_PROVIDER(), HandoffConstants.GOGO_PROVIDER_ID());
            mHandoffDetector.start();
            mBriroto.addListener(mHandoffDetector);
        }
    }

    public final void startWatchingServer()
    {
        if (null != mServerWatcher) {
            return;
        }

        Debug.log(1, "[GogoService.startWatchingServer]");

        String endpoint = mConfig.getString(Helpers.staticString("inflight_endpoint"));

        // The relay holds the sink, handler and queue that the flight status job reports through,
        // and m_tag keeps the endpoint it polls.
        ListenerRelay watcher = new ListenerRelay();
        watcher.m_tag = endpoint;
        mServerWatcher = watcher;

        // Hook the watcher up to our callback, handler and job queue.
        HandoffCallback callback = Helpers.wrapThis(this);
        GHandler handler = mBriroto.getHandler();
        GJobQueue jobQueue = mJobQueue;
        watcher.m_sink = callback;
        watcher.m_handler = handler;
        watcher.m_queue = jobQueue;

        ListenerRelay relay = Helpers.wrapThis(watcher);
        // The dispatcher is kept on the relay so stopWatchingServer can cancel it on the handler.
        TaskDispatcher task = new TaskDispatcher(9);
        task.target = relay;
        watcher.m_task = task;

        // Queue the flight status job.
        GJobQueue watcherQueue = watcher.m_queue;
        // Skipped when no queue was captured, e.g. when called before startWifiSession.
        if (null != watcherQueue) {
            watcherQueue.addJob(new FlightStatusJob(Helpers.wrapThis(watcher), endpoint));
        }
    }

    public final void stopWatchingServer()
    {
        if (null == mServerWatcher) {
            return;
        }

        Debug.log(1, "[GogoService.stopWatchingServer]");

        ListenerRelay watcher = mServerWatcher;
        TaskDispatcher task = watcher.m_task;
        // Cancels any pending dispatch, then clears the relay's sink, handler and queue so it no
        // longer points at this service.
        if (task != null) {
            watcher.m_handler.cancel(task);
            watcher.m_task = null;
        }
        watcher.m_sink = null;
        watcher.m_handler = null;
        watcher.m_queue = null;
        mServerWatcher = null;
    }

    public final void startProviderSession()
    {
        // If we already have an active session then bail early.
        if (mLocationProvider != null) {
            return;
        }

        Debug.log(1, "[GogoService.startProviderSession]");

        // Stop watching the server.
        stopWatchingServer();

        // Save our current profile information.
        GLocationManagerPrivate locations = (GLocationManagerPrivate)mBriroto.getLocationManager();
        // The filtering flag and previous provider are saved so stopProviderSession can put them
        // back; a non-null mLocationProvider also marks the session as running.
        mSavedFiltering = locations.isFilteringEnabled();
        mLocationProvider = locations.getLocationProvider();

        // Our own provider.
        PeriodicLocationProvider provider = new PeriodicLocationProvider(mBriroto.getHandler(), mJobQueue, mConfig.getString(Helpers.staticString("inflight_endpoint")));
        locations.setLocationProvider(provider);

        // Our own send mode.
        mSavedSmsSendMode = mBriroto.getSmsSendMode();
        // The old mode is kept in mSavedSmsSendMode and restored when the provider session stops.
        mBriroto.setSmsSendMode(3);

        // Set our handoff profile.
        ((GHandoffManagerPrivate)mBriroto.getHandoffManager()).setHandoffProvider(Helpers.wrapThis(this));

        // If we haven't started a handoff yet, give it a try now.
        startHandoffSession();
    }

    public final void stopProviderSession()
    {
        if (mLocationProvider == null) {
            return;
        }

        Debug.log(1, "[GogoService.stopProviderSession]");

        // Restore the location manager.
        GLocationManager locations = mBriroto.getLocationManager();
        // Puts back what startProviderSession saved; clearing mLocationProvider ends the session,
        // so a second call returns early.
        locations.enableFiltering(mSavedFiltering);
        locations.setLocationProvider(mLocationProvider);
        mLocationProvider = null;

        // Restore the previous SMS mode.
        mBriroto.setSmsSendMode(mSavedSmsSendMode);

        // Stop handoffs.
        ((GHandoffManagerPrivate)mBriroto.getHandoffManager()).setHandoffProvider(null);
    }

    /**
     * Pull rate handed to enablePulling in startWifiSession.
     */
    private static final int    STANDARD_WIFI_RATE = 10000;

    /**
     * Flight id, profile and detection flag are written by handleResult and read by getActionUri
     * and isHandoffAvailable; the profile is also passed to the ticket detector.
     */
    public GPrimitive             mFlightProfile;
    public String             mFlightId;
    public boolean             mFlightDetected = false;
    /**
     * Only allowHandoff writes it, setting it to true; nothing in this class resets it.
     */
    public boolean             mIsHandoffAllowed = false;

    public GBrirotoPrivate         mBriroto;
    public ListenerRelay       mServerWatcher;
    public GJobQueue            mJobQueue;
    public GTicketDetector      mHandoffDetector;
    public GPrimitive             mConfig;
    public GLocationProvider    mLocationProvider;

    /**
     * Overwritten by startProviderSession before stopProviderSession can read them.
     */
    public int                 mSavedSmsSendMode = 1;
    public boolean             mSavedFiltering = true;
}
