package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/* package */ class HistoryStorage implements GCommon
{
    ///// Members ////////////////////////////////////////////////////

    GBrirotoPrivate _briroto;
    private StorageUnit _storage;
    /**
     * save() does nothing until syncInvitesState has run, so a start and stop without a sync never
     * overwrite the stored file.
     */
    private boolean _synced = false;
    private GCorrectedTime _correctedTime;

    /**
     * This is loaded from storage and reset to 0 by syncInvitesState.
     */
    public long _localExpireTime = 0;
    public GVector<GTicketPrivate> _expiredTickets = new GVector<GTicketPrivate>();
    /**
     * This only grows: it is the largest expire time among the tickets kept by load().
     */
    public long _latestExpireTime = 0;

    /** A copy of the history lookback value. */
    public long _lookbackInterval;
    /**
     * Window bounds are recomputed by updateTimings before each load and save.
     */
    private long _lookbackPoint = 0;
    private long _lookforwardPoint = 0;


    ///// Lifecycle Methods //////////////////////////////////////////

    public HistoryStorage()
    {
    }


    public void start(GBrirotoPrivate briroto)
    {
        // Store handles.
        _briroto = briroto;
        // Corrected time, not the device clock, drives the history window.
        _correctedTime = briroto.getCorrectedTime();

        // Fetch the history lookback in the case that it was externally modified.
        long lookbackInterval = briroto.getHistoryLookback();

        // If the value is -1 then use our local value.
        if (-1 == lookbackInterval)
        {
            // A value of -1 means no override. The default is 30 days, which is 2,592,000,000 ms.
            lookbackInterval = DEFAULT_LOOKBACK;
        }

        // Store off.
        _lookbackInterval = lookbackInterval;

        // Allocate storage and start.
        _storage = new StorageUnit();
        _storage.start(briroto, null, Helpers.staticString(FILENAME));

        // Attempt to get any tickets we may have saved.
        load();
    }


    public void stop(GVector<GTicket> activeTickets)
    {
        // save() writes through _storage, so it must run before the storage is stopped and
        // released.
        save(activeTickets);
        _storage.stop();
        _storage = null;
        _briroto = null;
    }


    public void setActive(boolean active, GVector<GTicket> activeTickets)
    {
        // Only deactivation saves; activation leaves storage untouched.
        if(!active) save(activeTickets);
    }


    ///// Behavior Methods ///////////////////////////////////////////

    public void syncInvitesState(GVector<GTicket> allTickets)
    {
        int num_tickets = allTickets.size();

        for (int i = 0; i < num_tickets; ++i)
        {
            GTicketPrivate t = (GTicketPrivate)allTickets.elementAt(i);
            // Stops at the first inactive ticket, so active tickets are expected at the front of
            // the list.
            if (!t.isActive()) break;

            GArray<GInvite> allInvites = t.getInvites();

            int num_invites = allInvites.length();

            for (int j = 0; j < num_invites; ++j)
            {
                GInvitePrivate invite = (GInvitePrivate)allInvites.at(j);

                // Invites in state 2 are moved to state 8 and pushed through the ticket protocol.
                if (2 == invite.getState())
                {
                    invite.setState(8);
                    _briroto.getTicketProtocol().updateInvite(invite);
                }
            }
        }

        _localExpireTime = 0;
        _synced = true; // synced is true when system state is in sync with master state
    }



    ///// Private Methods ///////////////////////////////////////////

    /** Persist all tickets on the system */
    private void save(GVector<GTicket> allTickets)
    {
        if(!_synced) return;

        updateTimings();

        // Holds the latest expire time among the leading active tickets, or 0 when there are none.
        // It is stored as LOCAL_EXPIRE_TIME.
        long m = 0;
        GPrimitive container = new Primitive(2);
        // Store the count
        int n = allTickets.length();
        //  Add the tickets
        if (n > 0)
        {
            GPrimitive ticketsSlot = new Primitive(1);
            // Work the list
            for (int i = 0; i < n; i++)
            {
                GTicketPrivate t = (GTicketPrivate)allTickets.elementAt(i);
                GPrimitive ticketSlot = new Primitive(2);
                // Encode (no links since these are terminated), put data
                t.encode(ticketSlot, 0);
                // If not active jet out this loop
                if (!t.isActive())
                {
                    // This relies on the same ordering rule as syncInvitesState: the scan ends at
                    // the first inactive ticket.
                    break;
                }
                // Ticket valid, include
                ticketsSlot.add(ticketSlot);
                m = Math.max(m, t.getExpireTime());
            }

            // The slot is written only when the list is non-empty, and load() treats a missing
            // slot as no tickets.
            container.put(Helpers.staticString(EXPIRED_TICKETS), ticketsSlot);
        }
        // Store the expire time
        container.put(Helpers.staticString(LOCAL_EXPIRE_TIME), m);
        // Persist
        _storage.save(container);
    }

    /** Attempt to load all active tickets into a coherent form the system can use. */
    private void load()
    {
        // Attempt to read in data
        GPrimitive container = _storage.load();
        // If there is not valid data then leave
        if (null == container)
        {
            return;
        }

        updateTimings();

        // Store the expire time
        _localExpireTime = container.getLong(Helpers.staticString(LOCAL_EXPIRE_TIME));
        // Clear out any old history.
        _expiredTickets.removeAllElements();

        // Get the tickets (if none present, the list is empty)
        GPrimitive ticketsSlot = container.get(Helpers.staticString(EXPIRED_TICKETS));
        // Tickets failing the recency window are skipped and do not affect _latestExpireTime.
        if (null != ticketsSlot)
        {
            // Rebuild the tickets; each one gets its id on decode().
            int n = ticketsSlot.size();
            // Work all
            for (int i = 0; i < n; i++)
            {
                // Slot
                GPrimitive ticketSlot = ticketsSlot.get(i);
                // Construct
                GTicketPrivate ticket = new Ticket(false);
                // Attempt to decode, it is in (0) since it was encoded that way.
                ticket.decode(ticketSlot);
                // Recent enough?
                if(!isTicketStillRecentEnough(ticket))
                    continue;

                // Valid ticket, toss into the list or whatever.
                _expiredTickets.addElement(ticket);
                _latestExpireTime = Math.max(_latestExpireTime, ticket.getExpireTime());
            }
        }
    }

    private void updateTimings()
    {
        long currentTime = _correctedTime.getTime();

        // For example, with the 30-day default and current time T, a ticket is kept when its
        // expire time lies between T minus 30 days and T minus 4 hours.
        _lookbackPoint = (currentTime - _lookbackInterval);
        // A ticket that expired less than 4 hours ago falls after this point and is excluded.
        _lookforwardPoint = (currentTime - FOUR_HOURS);
    }

    /**
    * Determines if the ticket suggested is actually still recent enough to be included
    * in the supplied history.
    *
    * @param t
    *         The ticket to test for recentness.
    *
    * @return  True if the ticket is recent enough, otherwise false.
    */
    private boolean isTicketStillRecentEnough(GTicket t)
    {
        long ticketTime = t.getExpireTime();

        // Both bounds are inclusive, and the ticket must also be completed.
        return t.isCompleted() && ((_lookbackPoint <= ticketTime) && (ticketTime <= _lookforwardPoint));
    }


    /**
     * Remove the cached set of tickets
     *
     * @param directory
     *            Directory to use
     * @param prefix
     *            Filename prefix
     */
    public static void wipe(GDirectory directory, String prefix)
    {
        // Uses the same file name as start(), so this deletes the file StorageUnit writes for the
        // given prefix.
        directory.deleteFile(StorageUnit.formatFilename(prefix, Helpers.staticString(FILENAME)));
    }


    ///// Constants //////////////////////////////////////////////////

    /** The name of the file to which we will write the history data */
    private static final String FILENAME = "history_v2";
    /** How much history to keep. */
    private static final long DEFAULT_LOOKBACK = 30 * 24 * 60 * 60 * 1000L;
    /** Minimum time since expiry for a ticket to be kept in history. */
    private static final long FOUR_HOURS = 4 * 60 * 60 * 1000L;

    // Local and sync info
    private static final String LOCAL_EXPIRE_TIME = "locExpTs";
    private static final String EXPIRED_TICKETS = "expired";
}
