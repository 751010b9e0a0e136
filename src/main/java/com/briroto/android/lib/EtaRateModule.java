package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;

/**
 * Picks post and location rates from the nearest ETA among active tickets, falls back to their
 * nearest expiry, and uses the defaults when neither is known.
 */
public class EtaRateModule implements GDataRateModule
{
    /**
     * We wait at least this many milliseconds between ETA updates so we don't update too often.
     */
    public static final long MIN_UPDATE_INTERVAL_MS = 60000;

    public GBrirotoPrivate _briroto;
    public int _postRate;
    public int _locationRate;
    public long _lastUpdateTime;

    public EtaRateModule()
    {
        // These defaults equal the slowest ETA band and are repeated in recalculateRates; keep all
        // three in step.
        _postRate = 120000;
        _locationRate = 30000;
    }

    @Override
    public String getModuleName()
    {
        return BrirotoConstants.MODULE_ETA();
    }

    @Override
    public void setConfig(GPrimitive config)
    {
    }

    @Override
    public int getPostRate()
    {
        return _postRate;
    }

    @Override
    public int getLocationRate()
    {
        return _locationRate;
    }

    @Override
    public boolean isStrict()
    {
        return false;
    }

    @Override
    public void start(final GBrirotoPrivate briroto)
    {
        _briroto = briroto;

        // Get current ticket list and listen for changes
        if (briroto.getHistoryManager().isSynced())
        {
            // When history is not yet synced, ticket listeners are added later from eventsOccurred
            // instead.
            addTicketListeners();
        }
        briroto.addListener(Helpers.wrapThis(this));

        // Set the most recent update time
        _lastUpdateTime = briroto.getTime();
    }

    @Override
    public void stop()
    {
        // Remove listener for ticket change notifications
        _briroto.removeListener(Helpers.wrapThis(this));

        // Remove ticket change listeners
        if (_briroto.getHistoryManager() != null)
        {
            // Only active tickets are detached, mirroring addTicketListeners.
            GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
            for (int i = 0, iCount = tickets.length(); i < iCount; i++)
            {
                GTicket ticket = tickets.at(i);
                if (ticket.isActive())
                {
                    ticket.removeListener(Helpers.wrapThis(this));
                }
            }
        }
    }

    @Override
    public void eventsOccurred(GBriroto dispatcher, int type, int code, Object extra)
    {
        if (type == 1)
        {
            if ((code & 0x20) != 0)
            {
                // Add listeners to these tickets to see for ETA changes
                addTicketListeners();

                recalculateRates();
            }

            // This path requires a synced history, matching the check in start.
            if ((code & 0x8000) != 0 &&
                dispatcher.getHistoryManager().isSynced())
            {
                // Add listener to this ticket to see for ETA changes
                GTicket ticket = (GTicket)extra;
                if (ticket.isActive())
                {
                    ticket.addListener(Helpers.wrapThis(this));

                    recalculateRates();
                }
            }
        }
        else if (type == 4)
        {
            if ((code & 0x110) != 0)
            {
                recalculateRates();
            }

            // Limit the impact of these updates by imposing
            // some amount of time between calculations
            if ((code & 0x80) != 0)
            {
                // More than MIN_UPDATE_INTERVAL_MS must pass. With _lastUpdateTime 1000, a change
                // at 61000 is skipped and one at 61001 recalculates. The clock starts in start(),
                // so the first such update waits too.
                if (_lastUpdateTime + MIN_UPDATE_INTERVAL_MS < dispatcher.getTime())
                {
                    _lastUpdateTime = dispatcher.getTime();
                    recalculateRates();
                }
            }

            if ((code & 2) != 0)
            {
                // Remove listener from this ticket
                GTicket ticket = (GTicket)extra;
                ticket.removeListener(Helpers.wrapThis(this));
            }
        }
    }

    public final void addTicketListeners()
    {
        // Add ETA change listener to all active tickets
        GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
        for (int i = 0, iCount = tickets.length(); i < iCount; i++)
        {
            GTicket ticket = tickets.at(i);
            if (ticket.isActive())
            {
                ticket.addListener(Helpers.wrapThis(this));
            }
        }
    }

    public final void recalculateRates()
    {
        // Set ETA to maximum to start off with
        long nearestEta = Platform.maxLong();
        long nearestExpire = Platform.maxLong();

        // Find the ticket with the nearest ETA
        GArray<GTicket> tickets = _briroto.getHistoryManager().getTickets();
        int count = tickets.length();
        long currentTime = _briroto.getTime();
        for (int i = 0; i < count; ++i)
        {
            // Break when we hit the first non-active ticket.
            GTicket ticket = tickets.at(i);
            // Assumes active tickets come before inactive ones; an active ticket listed after an
            // inactive one is ignored.
            if (!ticket.isActive()) break;

            // Get trip duration if available
            long duration = ticket.getEta();
            // Zero or negative ETAs count as unknown.
            if (duration > 0 && duration < nearestEta)
            {
                nearestEta = duration;
            }

            // Run base viewer event check
            _briroto.getTicketViewerEventManager().onCheckForArrivalSoon(ticket);

            // Get expiry
            long expiry = Math.max(0, ticket.getExpireTime() - currentTime);
            // Expired tickets clamp to 0 and are skipped, so they never speed up the rates.
            if (expiry > 0 && expiry < nearestExpire) {
                nearestExpire = expiry;
            }
        }

        // Prefer ETA based rates, fall back to expiry based rates
        if (nearestEta == Platform.maxLong() && nearestExpire == Platform.maxLong())
        {
            // Reset back to defaults.
            _postRate = 120000;
            _locationRate = 30000;
        }
        else if (nearestEta < Platform.maxLong())
        {
            // Any known ETA wins, even when an expiry is nearer.
            applyEtaRates(nearestEta);
        }
        else
        {
            applyExpiryRates(nearestExpire);
        }
    }

    public final void applyEtaRates(long duration)
    {
        // Bands are in milliseconds and fit in an int (8 h = 28,800,000). Example: an ETA of 90
        // min (5,400,000 ms) gives 30 s posts and 5 s locations.
        if (duration < 3600 * 1000) // <1hr
        {
            _postRate = 5 * 1000;
            _locationRate = 1 * 1000;
        }
        else if (duration < 4 * 3600 * 1000) // 1 to 4hr
        {
            _postRate = 30 * 1000;
            _locationRate = 5 * 1000;
        }
        else if (duration < 8 * 3600 * 1000) // 4 to 8hr
        {
            _postRate = 60 * 1000;
            _locationRate = 10 * 1000;
        }
        else
        {
            _postRate = 120 * 1000;
            _locationRate = 30 * 1000;
        }
    }

    public final void applyExpiryRates(long duration)
    {
        // For the same duration, expiry bands are tighter than ETA bands: 2 h left gives 15 s
        // posts and 2 s locations.
        if (duration < 3600 * 1000) // <1hr
        {
            _postRate = 5 * 1000;
            _locationRate = 1 * 1000;
        }
        else if (duration < 12 * 3600 * 1000) // 1 to 12hr
        {
            _postRate = 15 * 1000;
            _locationRate = 2 * 1000;
        }
        else
        {
            _postRate = 60 * 1000;
            _locationRate = 15 * 1000;
        }
    }
}
