package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGeoPolygon;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GSiteAlert;
import com.briroto.android.api.GSiteConfiguration;
import com.briroto.android.api.GUserSiteInfo;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Holds the active site configuration, its alerts and the user site info. Site and alerts are
 * persisted through a file storage unit, and every change is reported as a type-34 event through
 * the common sink.
 */
public class SiteConfigurationManager implements GSiteConfigurationManagerPrivate
{
    public SiteConfigurationManager()
    {
        // These two keys are sentinel session strings. startSession compares against them to build
        // a test site or an empty site locally instead of asking the server.
        m_configKey      = CoreFactory.createString("DM_SITE_CONFIG");
        m_emptyConfigKey = CoreFactory.createString("EMPTY_SITE_CONFIG");
        m_sink           = new CommonSink(Helpers.staticString("SiteConfigurationManager"));
        m_storage        = new FileStorageUnit();
    }

    @Override
    public void start(GBriroto briroto)
    {
        // When site configuration is disabled nothing is set up: m_briroto, storage, alerts and
        // the zone monitor stay null and m_active stays false. startSession and updateUserSiteInfo
        // then fire their failure events, and getAlerts returns null.
        if (!briroto.getConfig().isSiteConfigurationEnabled())
            return;

        m_briroto = (GBrirotoPrivate)briroto;

        // Open storage unit
        m_storage.openStorage(
            m_briroto.getContextHolder(),
            m_briroto.getPrefix(),
            null,
            Helpers.staticString("site_configuration"));

        // Clear out any existing state
        m_alerts = new GVector<>();

        // Track boundary and restricted zone state from location updates
        m_zoneMonitor = new GeofenceListener();
        // The monitor keeps its own briroto reference, which stop() uses to unregister it. Both
        // flags start false and only the monitor changes them.
        m_zoneMonitor.site = Helpers.wrapThis(this);
        m_zoneMonitor.briroto = m_briroto;
        m_zoneMonitor.wasInside = false;
        m_zoneMonitor.inRestrictedZone = false;
        m_briroto.addListener(Helpers.wrapThis(m_zoneMonitor));
        m_siteTicketListener = new TicketStateListener();

        // Check storage to see if we have an active configuration
        GPrimitive storedConfiguration = m_storage.load();
        if (null != storedConfiguration)
        {
            // The stored map is decoded into a blank configuration. It is adopted only if it
            // carries a ticket id; otherwise the site and its stored alerts are both dropped.
            SiteConfigurationImpl persistedSite = new SiteConfigurationImpl((GGeoPolygon) null, (GArray) null);
            persistedSite.decode(storedConfiguration);

            if (null != persistedSite.getTicketId())
            {
                m_currentSite = persistedSite;
            }

            if (m_currentSite != null)
            {
                // Restore persisted alerts
                GPrimitive persistedAlerts = storedConfiguration.get(Helpers.staticString("alerts"));
                if (persistedAlerts != null)
                {
                    int count = persistedAlerts.size();
                    for (int ii=0; ii<count; ++ii)
                    {
                        // Placeholder values; decode overwrites them.
                        GSiteAlert alert = new SiteAlertImpl(
                            null,
                            0,
                            false);
                        alert.decode(persistedAlerts.get(ii));
                        // Alerts are appended in stored order, which is m_alerts order at save
                        // time, so the newest-first order from addAlert survives a restart.
                        m_alerts.addElement(alert);
                    }
                }

                // Notify caller we've loaded a site
                if (m_currentSite != null)
                {
                    // Fired after the alerts are restored, so listeners of the site event already
                    // see them.
                    fireEvent(1, null);
                }

                if (null != m_alerts && m_alerts.size() > 0)
                {
                    fireEvent(8, null);
                }
            }
        }

        // If we have a site, watch for its ticket
        if (null != m_currentSite)
        {
            // Only a restored site is wired here. loadSite wires the ticket listener itself for
            // sites that arrive later.
            m_siteTicketListener.owner = Helpers.wrapThis(this);
            m_siteTicketListener.briroto = m_briroto;
            m_siteTicketListener.ticketId = m_currentSite.getTicketId();
            m_briroto.addListener(Helpers.wrapThis(m_siteTicketListener));
        }

        // Fetch user site info from the server
        fetchSiteConfig();

        // Mark manager as active
        m_active = true;
    }

    @Override
    public void stop()
    {
        // Close storage for safety.
        m_storage.stop();

        // Mark as no longer active
        m_active = false;

        // The monitor was registered on m_briroto, so it is removed through the monitor's own copy
        // of that reference.
        if (null != m_zoneMonitor)
            m_zoneMonitor.briroto.removeListener(Helpers.wrapThis(m_zoneMonitor));
        m_zoneMonitor = null;

        // Detach the site ticket listener; start() wires a new one for a restored site
        if (null != m_siteTicketListener)
        {
            if (null != m_siteTicketListener.briroto)
                m_siteTicketListener.briroto.removeListener(Helpers.wrapThis(m_siteTicketListener));
            if (null != m_siteTicketListener.ticket)
                m_siteTicketListener.ticket.removeListener(Helpers.wrapThis(m_siteTicketListener));
        }

        // Release briroto reference
        m_briroto = null;
    }

    @Override
    public boolean isInBoundary()
    {
        // With no site, or with no zone monitor, the user counts as inside the boundary and outside
        // any restricted zone, so callers need no separate site check.
        if (null == m_currentSite || null == m_zoneMonitor)
            return true;

        return m_zoneMonitor.wasInside;
    }

    @Override
    public boolean isInRestrictedZone()
    {
        if (null == m_currentSite || null == m_zoneMonitor)
            return false;

        return m_zoneMonitor.inRestrictedZone;
    }

    @Override
    public GArray<GSiteAlert> getAlerts()
    {
        // Returns the live vector, not a copy; addAlert and clearSite change it in place.
        return m_alerts;
    }

    @Override
    public void startSession(String sessionOrInvite)
    {
        // Disallow starting sessions for invalid configs
        if (!m_active || Helpers.isEmpty(sessionOrInvite))
        {
            // Event 2 reports a refused start, both for an inactive manager and for an empty
            // string.
            fireEvent(2, null);
            return;
        }

        // Special case for the local test site
        if (Helpers.safeEquals(sessionOrInvite, m_configKey))
        {
            // Sentinel sites are saved and announced synchronously, with no server round trip and
            // no ticket listener.
            loadTestSite();
            saveState();

            // Notify caller we've loaded a site
            fireEvent(1, null);
        }
        else if (Helpers.safeEquals(sessionOrInvite, m_emptyConfigKey))
        {
            loadEmptySite();
            saveState();

            // Notify caller we've loaded a site
            fireEvent(1, null);
        }
        else
        {
            // Look up the session or invite on the server
            EventForwarder loadCallback = new EventForwarder(3);
            loadCallback.promotedManager = Helpers.wrapThis(this);
            loadCallback.promotedValue = sessionOrInvite;
            PickupSessionRequest pickupSessionRequest = new PickupSessionRequest(loadCallback, sessionOrInvite);
            m_briroto.getServerPost().invokeEndpoint(pickupSessionRequest, true);
        }
    }

    @Override
    public void stopCurrentSession()
    {
        // Stop current session
        endSession(false);
    }

    @Override
    public GSiteConfiguration getCurrentSite()
    {
        return m_currentSite;
    }

    @Override
    public void updateUserSiteInfo(GUserSiteInfo info) {
        if (!m_active) {
            // An inactive manager refuses the update with event 512 instead of sending a request.
            fireEvent(512, null);
            return;
        }

        EventForwarder setCallback = new EventForwarder(4);
        setCallback.promotedManager = Helpers.wrapThis(this);
        // m_userSiteInfo is not changed here; the info only travels as the dispatcher's context.
        setCallback.promotedValue = info;
        PiiUpdateRequest piiUpdateRequest = new PiiUpdateRequest(setCallback, info);
        m_briroto.getServerPost().invokeEndpoint(piiUpdateRequest, true);
    }

    @Override
    public GUserSiteInfo getUserSiteInfo() {
        return m_userSiteInfo;
    }

    //
    // GSiteConfigurationManagerPrivate
    //

    @Override
    public void addAlert(String reason, long time)
    {
        // Alerts are dropped without any event while inactive, so loadTestSite depends on
        // startSession's m_active check.
        if (!m_active)
            return;

        GSiteAlert alert = new SiteAlertImpl(
            reason,
            time,
            false);
        // Inserting at index 0 keeps the list newest-first. The alert is not saved here; callers
        // that need it on disk call saveState.
        m_alerts.insertElementAt(alert, 0);

        fireEvent(8, null);
    }

    //
    // GEventSource
    //

    @Override
    public boolean addListener(GEventListener listener)
    {
        return m_sink.addListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return m_sink.getListeners();
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return m_sink.removeListener(listener);
    }

    //
    // GEventSink
    //

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        // Events are re-sent with this manager as the source.
        m_sink.eventsOccurred(Helpers.wrapThis(this), briroto, type, code, extra);
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        m_sink.deriveContext(sink);
    }

    //
    // GContext
    //

    @Override
    public void associateContext(long ref, Object context)
    {
        m_sink.associateContext(ref, context);
    }

    @Override
    public Object getContext(long ref)
    {
        return m_sink.getContext(ref);
    }

    @Override
    public boolean hasContext(long ref)
    {
        return m_sink.hasContext(ref);
    }

    @Override
    public void clearContext(long ref)
    {
        m_sink.clearContext(ref);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return m_sink.getContextKeys();
    }

    public final void fireInvitesChanged(boolean success)
    {
        fireEvent(32, null);
    }

    //
    // UTILITY
    //

    public final void fireAlertsUpdated(boolean moreAvailable)
    {
        fireEvent(16, null);
    }

    public static void forwardFireAlertsUpdated(SiteConfigurationManager scm, boolean moreAvailable)
    {
        scm.fireAlertsUpdated(moreAvailable);
    }

    public static void forwardFireInvitesChanged(SiteConfigurationManager scm, boolean success)
    {
        scm.fireInvitesChanged(success);
    }

    public final void fireEvent(int code, Object extra)
    {
        // Site events are of type 34
        eventsOccurred(m_briroto, 34, code, extra);
    }

    public static void forwardEvent(SiteConfigurationManager scm, int code, Object extra)
    {
        scm.fireEvent(code, extra);
    }

    /**
     * Ends the current site. With no active site, event 128 reports that there was nothing to end.
     * Unless forced, a site with a request invite code stays current until the
     * PickupCompleteRequest answers; otherwise it is cleared at once.
     */
    public final void endSession(boolean force)
    {
        // If there's no current site, endSession is moot
        if (!m_active || null == m_currentSite)
        {
            fireEvent(128, null);
            return;
        }

        // Unless forced, complete the pickup on the server before clearing the site
        if ( !force && null != m_currentSite.getRequestInviteCode())
        {
            FlagCallback pickupCallback = new FlagCallback(0);
            pickupCallback.manager = Helpers.wrapThis(this);
            PickupCompleteRequest pickupCompleteRequest = new PickupCompleteRequest(
                pickupCallback,
                m_currentSite.getRequestInviteCode());
            m_briroto.getServerPost().invokeEndpoint(pickupCompleteRequest, true);
        }
        else
        {
            // All done, reset everything
            clearSite(force);
        }
    }

    /**
     * Passing false refreshes the site ticket first. That must happen before m_currentSite is
     * nulled, because refreshSiteTicket reads the ticket id from it. endSession(true) passes true,
     * so a forced end skips the refresh.
     */
    public final void clearSite(boolean completed)
    {
        // Unless there's an error condition, refresh to sync
        if (!completed)
        {
            refreshSiteTicket();
        }

        // Clear out any existing state
        m_currentSite = null;
        // Clearing the alerts and saving leaves storage with no ticket id, so start() will not
        // bring this site or its alerts back.
        m_alerts.removeAllElements();

        // Flush state to disk
        saveState();

        // Notify subscribers the site has ended
        fireEvent(4, null);
    }

    public static void forwardClearSite(SiteConfigurationManager scm, boolean completed)
    {
        scm.clearSite(completed);
    }

    /**
     * Detaches the ticket listener from both briroto and the ticket, then fires 64 before the
     * forced end. Listeners therefore see 64 followed by 4, or by 128 if no site was active.
     */
    public final void releaseSite()
    {
        if (null != m_siteTicketListener.briroto) {
            m_siteTicketListener.briroto.removeListener(Helpers.wrapThis(m_siteTicketListener));
        }
        if (null != m_siteTicketListener.ticket) {
            m_siteTicketListener.ticket.removeListener(Helpers.wrapThis(m_siteTicketListener));
        }

        // Inform listeners we're releasing
        fireEvent(64,null);

        // Start the shutdown sequence
        endSession(true);
    }

    public static void forwardReleaseSite(SiteConfigurationManager scm)
    {
        scm.releaseSite();
    }

    public final void refreshSiteTicket()
    {
        // Stays false when there is no site or the site has no ticket id; a full history sync then
        // runs instead.
        boolean refreshed = false;

        // Fetch the session ticket to collect the latest data
        if (null != m_currentSite)
        {
            String ticketId = m_currentSite.getTicketId();
            if (null != ticketId)
            {
                // Does this ticket exist already?
                GTicketPrivate ticket = (GTicketPrivate) m_briroto.getHistoryManager().findTicketByTicketId(ticketId);
                if (null == ticket)
                {
                    // A ticket not yet in history gets a placeholder holding only the id, which
                    // the refresh fills from the server.
                    TicketImpl newTicket = new TicketImpl(false);
                    newTicket.setId(ticketId);
                    m_briroto.getTicketProtocol().refreshTicket(newTicket, true);
                    refreshed = true;
                }
                else
                {
                    m_briroto.getTicketProtocol().refreshTicket(ticket,true);
                    refreshed = true;
                }
            }
        }

        if (!refreshed)
        {
            // If there's no site ticket do a full refresh
            m_briroto.getHistoryManagerPrivate().syncRefresh();
        }
    }

    /**
     * Replaces the site but keeps the existing alerts, which are saved together with the new site.
     */
    public final void loadSite(GPrimitive data, String emailToCheck)
    {
        // Load our new site config
        m_currentSite = new SiteConfigurationImpl(data, emailToCheck);

        // Flush state to disk
        saveState();

        // Create a ticket if necessary
        String ticketId = m_currentSite.getTicketId();
        if (null != ticketId)
        {
            GTicketPrivate ticket = (GTicketPrivate) (m_briroto.getHistoryManager().findTicketByTicketId(ticketId));
            // For a ticket not yet in history, the listener watches briroto for its id. For a
            // known ticket it listens on the ticket directly. Fields left from an earlier site are
            // overwritten, not cleared.
            if (null == ticket)
            {
                // Create a placeholder ticket and request its data from the server
                ticket = new TicketImpl(false);
                ticket.setId(ticketId);

                m_briroto.getTicketProtocol().refreshTicket(ticket, true);

                // Listen on the briroto instance for the ticket
                m_siteTicketListener.owner = Helpers.wrapThis(this);
                m_siteTicketListener.briroto = m_briroto;
                m_siteTicketListener.ticketId = ticketId;
                m_briroto.addListener(Helpers.wrapThis(m_siteTicketListener));
            }
            else
            {
                m_siteTicketListener.owner = Helpers.wrapThis(this);
                m_siteTicketListener.ticket = ticket;
                ticket.addListener(Helpers.wrapThis(m_siteTicketListener));
            }
        }

        // Notify caller we've loaded a site
        fireEvent(1,null);
    }

    public static void forwardLoadSite(SiteConfigurationManager scm, GPrimitive data, String emailToCheck)
    {
        scm.loadSite(data, emailToCheck);
    }

    public final void fetchSiteConfig()
    {
        FlagCallback callback = new FlagCallback(1);
        callback.manager = Helpers.wrapThis(this);

        // Request user site info from the server
        PiiRequest piiRequest = new PiiRequest(callback);
        m_briroto.getServerPost().invokeEndpoint(piiRequest, true);
    }

    public final void restoreUserSiteInfo(GPrimitive userSiteInfo)
    {
        m_userSiteInfo = new UserSiteInfo(userSiteInfo);
        fireEvent(1024, null);
    }

    public static void forwardRestoreUserSiteInfo(SiteConfigurationManager scm, GPrimitive userSiteInfo)
    {
        scm.restoreUserSiteInfo(userSiteInfo);
    }

    public final void setUserSiteInfo(GUserSiteInfo info) {
        m_userSiteInfo = (GUserSiteInfoPrivate)info;
        fireEvent(256, null);
    }

    public static void forwardSetUserSiteInfo(SiteConfigurationManager scm, GUserSiteInfo info) {
        scm.setUserSiteInfo(info);
    }

    public final void loadTestSite()
    {
        // Create simple view window
        GVector<GLatLng> centerPoints = new GVector<>();

        // The test boundary is an 8-point polygon with three 4-point exclusion zones.
        centerPoints.addElement(new LatLngImpl(37.33282154215145, -122.0306771807245));
        centerPoints.addElement(new LatLngImpl(37.331145299008725, -122.03071794554808));
        centerPoints.addElement(new LatLngImpl(37.33057110767527, -122.03051412143012));
        centerPoints.addElement(new LatLngImpl(37.330598891227524, -122.02886023430312));
        centerPoints.addElement(new LatLngImpl(37.33100175158678, -122.02858652763035));
        centerPoints.addElement(new LatLngImpl(37.33286321622819, -122.02862146890796));
        centerPoints.addElement(new LatLngImpl(37.33338182502703, -122.02922711771507));
        centerPoints.addElement(new LatLngImpl(37.33335404250336, -122.03019964993415));

        GGeoPolygon boundary = new GeoPolygonImpl(null, centerPoints);

        // Add a few exclusion zones
        GVector<GGeoPolygon> exclusionZones = new GVector<>();

        GVector<GLatLng> excludePointsOne = new GVector<>();
        excludePointsOne.addElement(new LatLngImpl(37.332612872404866, -122.03059432791011));
        excludePointsOne.addElement(new LatLngImpl(37.33227104530735, -122.03059432791011));
        excludePointsOne.addElement(new LatLngImpl(37.33227104530735, -122.03001157335021));
        excludePointsOne.addElement(new LatLngImpl(37.332612872404866, -122.03001157335021));
        GGeoPolygon exclusionPolyOne = new GeoPolygonImpl(null, excludePointsOne);

        exclusionZones.addElement(exclusionPolyOne);

        GVector<GLatLng> excludePointsTwo = new GVector<>();
        excludePointsTwo.addElement(new LatLngImpl(37.33210012969022, -122.0291899849537));
        excludePointsTwo.addElement(new LatLngImpl(37.331758302592704, -122.0291899849537));
        excludePointsTwo.addElement(new LatLngImpl(37.331731715783874, -122.0287553073723));
        excludePointsTwo.addElement(new LatLngImpl(37.33210012969022, -122.02875053069572));
        GGeoPolygon exclusionPolyTwo = new GeoPolygonImpl(null, excludePointsTwo);

        exclusionZones.addElement(exclusionPolyTwo);

        GVector<GLatLng> excludePointsThree = new GVector<>();
        excludePointsThree.addElement(new LatLngImpl(37.331218964048546, -122.02914221818641));
        excludePointsThree.addElement(new LatLngImpl(37.33087713695103, -122.02914221818641));
        excludePointsThree.addElement(new LatLngImpl(37.330880935426705, -122.02869798725146));
        excludePointsThree.addElement(new LatLngImpl(37.331218964048546, -122.02870276392842));
        GGeoPolygon exclusionPolyThree = new GeoPolygonImpl(null, excludePointsThree);

        exclusionZones.addElement(exclusionPolyThree);

        m_currentSite = new SiteConfigurationImpl(boundary, exclusionZones);

        long epoch = m_briroto.getTime();
        // Offsets are 15, 14, 10 and 8 minutes back, e.g. 1000 * 60 * 15 = 900000 ms. They are
        // added oldest first, so after insertion at index 0 the 8-minute exit alert is first.
        addAlert(Helpers.staticString("Test alert: Restricted zone entry"), epoch - 1000 * 60 * 15);
        addAlert(Helpers.staticString("Test alert: Restricted zone exit"),  epoch - 1000 * 60 * 14);
        addAlert(Helpers.staticString("Test alert: Restricted zone entry"), epoch - 1000 * 60 * 10);
        addAlert(Helpers.staticString("Test alert: Restricted zone exit"),  epoch - 1000 * 60 * 8);
    }

    public final void loadEmptySite()
    {
        // Create simple view window
        GVector<GLatLng> centerPoints = new GVector<>();
        // A boundary with zero points and no exclusion zones.
        GGeoPolygon boundary = new GeoPolygonImpl(null, centerPoints);

        // No exclusion zones
        GVector<GGeoPolygon> exclusionZones = new GVector<>();

        m_currentSite = new SiteConfigurationImpl(boundary, exclusionZones);
    }

    public final void saveState()
    {
        // Convert active site to a persistent primitive (type 2: map)
        GPrimitive activeSettings = new Primitive(2);
        if (null != m_currentSite)
        {
            m_currentSite.encode(activeSettings, 0);
        }

        // Convert alerts to a persistent primitive (type 1: array)
        int count = m_alerts.length();
        GPrimitive persistAlerts = new Primitive(1);
        for (int ii=0; ii<count; ++ii)
        {
            GSiteAlert alert = m_alerts.elementAt(ii);
            GPrimitive p = new Primitive(2);
            alert.encode(p, 0);
            persistAlerts.put(p);
        }
        activeSettings.put(Helpers.staticString("alerts"), persistAlerts);

        // Persist to disk
        m_storage.save(activeSettings);
    }

    public boolean m_active;
    public GBrirotoPrivate m_briroto;
    public CommonSink m_sink;
    public String m_configKey;
    public String m_emptyConfigKey;
    public FileStorageUnit m_storage;
    public GVector<GSiteAlert> m_alerts;
    public GSiteConfiguration m_currentSite;
    public TicketStateListener m_siteTicketListener;
    public GUserSiteInfoPrivate         m_userSiteInfo;
    public GeofenceListener m_zoneMonitor;
}
