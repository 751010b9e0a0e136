package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Persists completed tickets whose expire time falls inside a lookback window, so history survives
 * restarts.
 */
public class ExpiredTicketStore implements GCommon
{
    /**@constructor*/
    public ExpiredTicketStore()
    {
    }

    public void start(GBrirotoPrivate briroto)
    {
        // Initialize
        m_briroto = briroto;
        m_correctedTime = briroto.getCorrectedTime();

        long interval = briroto.getHistoryLookback();
        // A lookback of -1 selects the default of 2,592,000,000 ms (30 days).
        if (-1 == interval) {
            interval = DEFAULT_LOOKBACK_MS;
        }
        m_historyLookback = interval;

        // Start up storage
        m_store = new FileStorageUnit();
        m_store.startFromBriroto(briroto, null, Helpers.staticString("history_v2"));

        // Load up previous expired ticket information
        GPrimitive configInfo = m_store.load();
        // The window is computed before isInWindow is used. With no stored data nothing is loaded.
        if (null != configInfo) {
            // Update window
            updateWindow();

            // Load up timestamp for next location expiration (if any)
            m_lastExpireTs = configInfo.getLong(Helpers.staticString("locExpTs"));

            // Grab all stored expired tickets
            m_expiredTickets.removeAllElements();
            GPrimitive expiredTickets = configInfo.get(Helpers.staticString("expired"));
            if (null != expiredTickets) {
                int numExpired = expiredTickets.size();
                for (int i = 0; i < numExpired; ++i) {
                    // Grab next ticket
                    GPrimitive ticketInfo = expiredTickets.get(i);
                    TicketImpl expiredTicket = new TicketImpl(false);
                    expiredTicket.decode(ticketInfo, m_briroto);

                    // See if it still fits within our window
                    if (isInWindow(expiredTicket)) {
                        m_expiredTickets.addElement(expiredTicket);
                        // Only tickets kept in the window raise m_maxExpireTime.
                        m_maxExpireTime = Math.max(m_maxExpireTime, expiredTicket.getExpireTime());
                    }
                }
            }
        }
    }

    /**
     * Saves before stopping storage. saveExpired must not be called after this, because m_store is
     * then null.
     */
    public void shutdown(GVector<GTicket> allTickets)
    {
        // Make sure it's all saved
        saveExpired(allTickets);

        // Shut down storage
        m_store.stop();
        m_store = null;

        // Free member vars
        m_briroto = null;
    }

    /**
     * Must use the same "history_v2" key as start so that the same file name is built.
     */
    public static void deleteHistory(GDirectory dir, String accountId)
    {
        // Build the unique file name
        String filename = FileStorageUnit.buildFileName(accountId, Helpers.staticString("history_v2"));

        // Delete if it exists
        dir.deleteFile(filename);
    }

    public void saveIfInactive(boolean isActive, GVector<GTicket> allTickets)
    {
        // Save expired if we just went inactive
        if (!isActive) {
            // Just re-save the info (all expired tickets)
            saveExpired(allTickets);
        }
    }

    /**
     * Assumes active tickets come first in allTickets, since scanning ends at the first inactive
     * one. Sets m_ready, so saves are skipped until this has run once.
     */
    public void expireInvites(GVector<GTicket> allTickets)
    {
        // Run through all tickets up to the first inactive one
        for (int i = 0, size = allTickets.size(); i < size; ++i) {
            // Grab next ticket
            GTicketPrivate ticket = (GTicketPrivate)allTickets.elementAt(i);

            // Have we reached the end?
            if (!ticket.isActive()) {
                break;
            }

            // Make sure this ticket doesn't have any pending invites
            GArray<GInvite> invites = ticket.getInvites();
            for (int j = 0, len = invites.length(); j < len; ++j) {
                // Grab the invite
                GInvitePrivate invite = (GInvitePrivate)invites.at(j);

                // If invite is still pending, expire it
                if (2 == invite.getState()) {
                    invite.setState(8);

                    // Update invite with server
                    m_briroto.getTicketProtocol().updateInvite(invite);
                }
            }
        }

        // Reset next location expire timer
        m_lastExpireTs = 0;

        // We're ready to get to work
        m_ready = true;
    }

    /**
     * Does nothing until expireInvites has set m_ready.
     */
    public final void saveExpired(GVector<GTicket> allTickets)
    {
        // Only save if we've initialized
        if (!m_ready) {
            return;
        }

        // Begin by updating window
        updateWindow();

        // Keep track of time that next location payload expires (if any)
        long nextExpireTs = 0;

        GPrimitive tosave = new Primitive(2);
        int numTickets = allTickets.length();
        if (numTickets > 0) {
            // Create array to hold all expired tickets
            GPrimitive allExpired = new Primitive(1);

            // Go through each ticket
            for (int i = 0, size = numTickets; i < size; ++i) {
                // Grab next ticket
                GTicketPrivate ticket = (GTicketPrivate)allTickets.elementAt(i);

                // Encode it to a primitive
                GPrimitive ticketInfo = new Primitive(2);
                ticket.encode(ticketInfo, 0);

                // Inactive tickets are stored if they fall inside the window
                if (!ticket.isActive()) {
                    if (isInWindow(ticket)) {
                        allExpired.put(ticketInfo);
                    }
                    continue;
                }

                // Keep track of max expire time
                nextExpireTs = Math.max(nextExpireTs, ticket.getExpireTime());
            }

            // Store the list
            tosave.put(Helpers.staticString("expired"), allExpired);
        }

        // Add on last expired ts for locations
        tosave.put(Helpers.staticString("locExpTs"), nextExpireTs);

        // Save to file
        m_store.save(tosave);
    }

    /**
     * Only completed tickets count, and both window bounds are inclusive.
     */
    public final boolean isInWindow(GTicket ticket)
    {
        long expire = ticket.getExpireTime();
        return ticket.isCompleted()
               && (m_windowStart <= expire)
               && (expire <= m_windowEnd);
    }

    /**
     * e.g. with now = T the window is [T - lookback, T - 4 hours]. A ticket must have expired at
     * least 14,400,000 ms ago to count.
     */
    public final void updateWindow()
    {
        // Grab current corrected time
        long now = m_correctedTime.getTime();

        // Update our storage window
        m_windowStart = now - m_historyLookback;
        m_windowEnd = now - ENDED_MIN_SPAN;
    }

    /** The Briroto object **/
    public GBrirotoPrivate m_briroto;

    /** Is this store ready to be used? **/
    public boolean m_ready = false;

    /** Corrected time **/
    public GCorrectedTime m_correctedTime;

    /** Flexible storage container to use **/
    public FileStorageUnit m_store;

    /** Tickets considered expired **/
    public GVector<GTicketPrivate> m_expiredTickets = new GVector<GTicketPrivate>();

    /** Timestamp for next location expiration **/
    public long m_lastExpireTs = 0;

    /** Maximum expire time in expired tickets **/
    public long m_maxExpireTime = 0;

    /** Our lookback from current corrected time **/
    public long m_historyLookback;

    /** Our current window start **/
    public long m_windowStart = 0;

    /** Our current window end **/
    public long m_windowEnd = 0;

    /** Number of milliseconds for default lookback **/
    private static final long DEFAULT_LOOKBACK_MS = 2592000000L;

    /** Minimum number of milliseconds before a ticket is considered completely expired **/
    private static final long ENDED_MIN_SPAN = 14400000L;
}
