package com.briroto.android.rpc;

import com.briroto.android.hal.GCalendarListener;
import com.briroto.android.hal.GCalendarProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.lib.GBrirotoPrivate;

import java.util.AbstractCollection;

/**
 * A one-shot listener: the first calendar change sends a snapshot over the stored connection and
 * stops the provider.
 */
public class CalendarSnapshotListener implements GCalendarListener
{
    public CalendarSnapshotListener(GMessageGateway gateway, GConnection connection, GBrirotoPrivate briroto, GCalendarProvider provider)
    {
        m_gateway = gateway;
        m_connection = connection;
        m_briroto = briroto;
        m_provider = provider;
    }

    /**
     * Indicate we want to initiate calendar events snapshot
     */
    @Override
    public long getSnapshotDuration()
    {
        // Look 16 hours into future
        return 16l * 60l * 60l * 1000l;
    }

    /**
     * The window runs from 1 hour back (3,600,000 ms) to 16 hours ahead (57,600,000 ms).
     */
    @Override
    public long getSnapshotLookback()
    {
        // Look 1 hour into past
        return 1l * 60l * 60l * 1000l;
    }

    /**
     * Authorization changes are ignored
     */
    @Override
    public void authorizationChanged(boolean enabled)
    {
        // Nothing to do here
    }

    /**
     * Notify listeners when snapshot is ready
     */
    @Override
    public void calendarChanged(GCalendarProvider provider)
    {
        // Get list of events
        AbstractCollection events = m_provider.getEvents();

        // No matter what, detach at that point
        m_provider.stop();

        // Send snapshot to user
        if (null != events && 0 != events.size())
        {
            // A null or empty list sends nothing, while the provider has already been stopped
            // either way.
            new CalendarEventsMethod().call(m_gateway, m_connection, RpcMessages.packParameters(m_briroto, events));
        }
    }

    /**
     * The listener is registered before refresh(), so the refreshed events reach it.
     */
    public static void start(GMessageGateway gateway, GConnection connection, GBrirotoPrivate briroto)
    {
        // Create calendar provider
        GCalendarProvider provider = HalFactory.createCalendarProvider(briroto.getContextHolder().getContext());

        // Start listening to events
        provider.start(new CalendarSnapshotListener(gateway, connection, briroto, provider), briroto.getHandler());

        // Request calendar in background
        provider.refresh();
    }

    //
    // Attributes
    //

    public GMessageGateway             m_gateway;
    public GConnection                 m_connection;
    public GBrirotoPrivate             m_briroto;
    public GCalendarProvider           m_provider;
}
