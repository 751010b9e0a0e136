package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Concurrent;
import com.briroto.android.hal.GCalendarListener;
import com.briroto.android.hal.GCalendarProvider;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Keeps the provider's last event list and the time it was fetched, and passes every listener and
 * context call straight through to m_sink.
 */
public class CalendarManagerImpl implements GCalendarManager, GCalendarListener {

    @Override
    public boolean addListener(GEventListener listener)
    {
        return m_sink.addListener(listener);
    }

    @Override
    public void associateContext(long id, Object context)
    {
        m_sink.associateContext(id, context);
    }

    @Override
    public void authorizationChanged(boolean authorized)
    {
        // If we don't have a briroto instance then fail
        GBriroto briroto = m_briroto;
        if (briroto == null) {
            return;
        }

        // Only send an event if we're still started
        if (briroto.isStarted()) {
            // An authorization change only raises the event. m_events and m_lastUpdateTime stay as
            // they were.
            eventsOccurred(m_briroto, GEP.LISTENER_CALENDAR, GEP.CALENDAR_AUTH_CHANGED, getManager());
        }
    }

    @Override
    public void calendarChanged(GCalendarProvider provider)
    {
        // If we don't have a briroto instance then fail
        GBriroto briroto = m_briroto;
        if (briroto == null) {
            return;
        }

        // Only send an event if we're still started
        if (briroto.isStarted()) {
            // Store the list and the time before raising the event, so a listener that reads
            // getEvents() from the event sees the new list and a fresh time instead of forcing
            // another refresh.
            m_events = provider.getEvents();
            m_lastUpdateTime = Concurrent.getTime();
            eventsOccurred(m_briroto, GEP.LISTENER_CALENDAR, GEP.CALENDAR_CHANGED, getManager());
        }
    }

    @Override
    public void clearContext(long id)
    {
        m_sink.clearContext(id);
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        m_sink.deriveContext(sink);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type0, int type1, Object extra)
    {
        m_sink.eventsOccurred(getManager(), briroto, type0, type1, extra);
    }

    @Override
    public Object getContext(long id)
    {
        return m_sink.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return m_sink.getContextKeys();
    }

    @Override
    public GArray<GCalendarEvent> getEvents()
    {
        // If we've been started then force an update if we haven't updated in more than 10 minutes. The
        // last update time is reset if setActive(false) is called, so the next getEvents() triggers an update.
        if (m_briroto != null) {
            // While m_lastUpdateTime is 0 (from the constructor or setActive(false)), timeDiff is
            // the whole clock value, so the first call refreshes.
            long timeDiff = Concurrent.getTime() - m_lastUpdateTime;
            // 10 * 60 * 1000 = 600,000 ms. The list returned below is whatever m_events holds when
            // refresh() returns, because m_events is only replaced in calendarChanged.
            if (timeDiff > 10 * 60 * 1000L) {
                m_provider.refresh();
            }
        }
        // Before start() this is the empty vector from the constructor, and no refresh is
        // attempted.
        return m_events;
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return m_sink.getListeners();
    }

    @Override
    public long getSnapshotDuration()
    {
        // Return the estimated duration when no other info is available
        //
        // 16 hours
        return 16L * 60L * 60L * 1000L;
    }

    @Override
    public long getSnapshotLookback()
    {
        // Return the estimated lookback time when no other info is available
        //
        // 1 hour
        return 1L * 60L * 60L * 1000L;
    }

    @Override
    public boolean hasContext(long id)
    {
        return m_sink.hasContext(id);
    }

    /**
     * m_provider is null before start() and after stop(), so this reports false then.
     */
    @Override
    public boolean isAuthorized()
    {
        // If we have a provider then report what it says on if we're authorized or not
        return (null != m_provider) ? m_provider.isAuthorized() : false;
    }

    @Override
    public void refresh()
    {
        // If we've started then refresh the provider
        if (m_briroto != null) {
            // m_provider is set together with m_briroto in start() and cleared with it in stop(),
            // so checking m_briroto covers both.
            m_provider.refresh();
        }
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return m_sink.removeListener(listener);
    }

    @Override
    public void requestAuthorization()
    {
        // If we have a provider then ask it for authorization
        if (null != m_provider) {
            m_provider.requestAuthorization();
        }
    }

    @Override
    public void setActive(boolean active)
    {
        // Clear out the last known update time so that the next check through getEvents will result in an actual update
        if (!active) {
            // Activating does nothing here; the next getEvents() after a deactivation always
            // refreshes.
            m_lastUpdateTime = 0;
        }
    }

    @Override
    public void start(GBriroto briroto)
    {
        // Create our provider
        m_briroto = (GBrirotoPrivate) briroto;
        // m_briroto must be assigned first because the provider's context and handler come from
        // it.
        m_provider = HalFactory.createCalendarProvider(m_briroto.getContextHolder().getContext());
        // The provider reports back through calendarChanged and authorizationChanged, run on the
        // Briroto handler.
        m_provider.start(getListener(), m_briroto.getHandler());
    }

    /**
     * Must follow start(): m_provider is null otherwise.
     */
    @Override
    public void stop()
    {
        // Clean up our provider
        m_provider.stop();
        m_provider = null;
        // Once this is null, late provider callbacks return early.
        m_briroto = null;
    }

    public final GCalendarListener getListener() {
        return Helpers.wrapThis(this);
    }
    public final GCalendarManager getManager() {
        return Helpers.wrapThis(this);
    }

    public long m_lastUpdateTime;
    public CommonSink m_sink;
    public GCalendarProvider m_provider;
    public GVector<GCalendarEvent> m_events;
    public GBrirotoPrivate m_briroto;

    public CalendarManagerImpl() {
        super();
        m_lastUpdateTime = 0;
        // getEvents() returns this empty list until the first calendarChanged replaces it.
        m_events = new GVector<GCalendarEvent>();
        m_sink = new CommonSink(Helpers.staticString("Calendar"));
    }
}
