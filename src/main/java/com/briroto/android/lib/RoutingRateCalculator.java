/*
 * Chooses how often and over what distance routing for a ticket is refreshed, both derived from
 * the ticket's ETA through fixed threshold tables. The rate combines three candidates and keeps
 * the largest: the ETA table, the directions manager's routing config provider and the configured
 * ETA update interval. start() supplies the briroto instance the last two need, and stop() clears
 * it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GRoutingConfigProvider;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;

public class RoutingRateCalculator implements GRoutingRateCalculatorPrivate
{
    @Override
    public void start( GBrirotoPrivate briroto )
    {
        this.briroto = briroto;
    }


    @Override
    public void stop()
    {
        briroto = null;
    }


    /**
     * A null ticket, a non-positive ETA or any ETA up to ETA_THRESHOLD_1 gets 150. Larger ETAs
     * step up through 250, 500, 1000 and 3000, reaching 5000 beyond ETA_THRESHOLD_6. Example: an
     * ETA of 2000000 passes 1800000 but not 3600000, giving 500.
     */
    @Override
    public float getRoutingDistanceFilterForTicket( GTicket ticket )
    {
        float pollDistance = 150.f;

        if ( null != ticket )
        {
            long eta = ticket.getEta();
            if ( eta <= 0 ) { pollDistance = 150.f; }
            else if ( eta <= ETA_THRESHOLD_1 ) { pollDistance = 150.f; }
            else if ( eta <= ETA_THRESHOLD_3 ) { pollDistance = 250.f; }
            else if ( eta <= ETA_THRESHOLD_4 ) { pollDistance = 500.f; }
            else if ( eta <= ETA_THRESHOLD_5 ) { pollDistance = 1000.f; }
            else if ( eta <= ETA_THRESHOLD_6 ) { pollDistance = 3000.f; }
            else pollDistance = 5000.f;
        }

        return pollDistance;
    }


    /**
     * The largest of the three intervals wins, so the result is never below the configured ETA
     * update interval. briroto is dereferenced, so start() must have run.
     */
    @Override
    public long getRoutingRateForTicket( GTicket ticket )
    {
        // A null ticket returns the default rate before briroto is touched.
        if ( null == ticket )
        {
            return sDefaultEtaRate;
        }

        long eta = getEtaRate( ticket );

        long directions = getDirectionsRateForTicket( ticket );
        if ( directions > eta )
        {
            eta = directions;
        }

        // Example: an ETA rate of 120000, a provider interval of 60000 and a configured interval
        // of 60000 give 120000.
        long user = briroto.getConfig().getEtaUpdateInterval();
        if ( user > eta )
        {
            eta = user;
        }

        Helpers.log( 1, "RoutingRateCalculator rate: " + Helpers.toString( eta ) );

        return eta;
    }


    /**
     * The first threshold that the ETA does not exceed picks the rate. Example: 600000 gives
     * ETA_STATUS_1 = 120000, and 5000000, above 3600000 but within 7200000, gives ETA_STATUS_5 =
     * 1200000.
     */
    public final long getEtaRate( GTicket ticket )
    {
        long eta = ticket.getEta();

        if ( eta <= 0 ) { return ETA_STATUS_NEW; }
        if ( eta <= ETA_THRESHOLD_1 ) { return ETA_STATUS_1; }
        if ( eta <= ETA_THRESHOLD_2 ) { return ETA_STATUS_2; }
        if ( eta <= ETA_THRESHOLD_3 ) { return ETA_STATUS_3; }
        if ( eta <= ETA_THRESHOLD_4 ) { return ETA_STATUS_4; }
        if ( eta <= ETA_THRESHOLD_5 ) { return ETA_STATUS_5; }
        if ( eta <= ETA_THRESHOLD_6 ) { return ETA_STATUS_6; }
        return ETA_STATUS_7;
    }


    /**
     * Falls back to the default rate when briroto has been cleared or no routing config provider
     * exists, and otherwise the provider's interval is used.
     */
    public final long getDirectionsRateForTicket( GTicket ticket )
    {
        if ( null == briroto ) { return sDefaultEtaRate; }

        GRoutingConfigProvider provider = briroto.getDirectionsManager().getRoutingConfigProvider();
        if ( null == provider ) { return sDefaultEtaRate; }

        return provider.getEtaIntervalForTicket( ticket );
    }


    public GBrirotoPrivate briroto;

    private static final long ETA_STATUS_NEW = 60000;
    private static final long ETA_STATUS_1 = 120000;
    private static final long ETA_STATUS_2 = 300000;
    private static final long ETA_STATUS_3 = 600000;
    private static final long ETA_STATUS_4 = 900000;
    private static final long ETA_STATUS_5 = 1200000;
    private static final long ETA_STATUS_6 = 1800000;
    private static final long ETA_STATUS_7 = 3600000;

    private static final long ETA_THRESHOLD_1 = 900000L;
    private static final long ETA_THRESHOLD_2 = 900000L;
    private static final long ETA_THRESHOLD_3 = 1800000L;
    private static final long ETA_THRESHOLD_4 = 3600000L;
    private static final long ETA_THRESHOLD_5 = 7200000L;
    private static final long ETA_THRESHOLD_6 = 28800000L;

    /**
     * The rate used for null tickets and missing providers equals the rate for a non-positive ETA.
     */
    private static final long sDefaultEtaRate = ETA_STATUS_NEW;
}
