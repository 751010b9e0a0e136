/*
 * Requests the user's tickets from users/self/tickets and passes a successful list to the history
 * manager. The constructor fixes the query inputs, url turns them into a query string, and process
 * runs once the parser has filled response13. shouldAdd returns 4 for another request with the
 * same invite flag and min end time, and cancel swaps in a fresh parser.
 */
package com.briroto.android.lib;

public class TicketsEndpoint extends BaseApiRequest
{
    public GBrirotoPrivate briroto;
    public TicketListParser response13;
    public boolean invitesIncluded;
    public boolean historyRestored;
    public boolean siblingTicketsAllowed;
    public boolean viewersTracked;
    public long minEndTime;

    /**
     * The three server-side flags are read once here, so later changes on briroto do not alter
     * this request's URL.
     */
    public TicketsEndpoint(GBrirotoPrivate briroto, boolean invitesIncluded, long minEndTime)
    {
        // Init
        this.briroto = briroto;
        this.invitesIncluded = invitesIncluded;
        this.minEndTime = minEndTime;
        historyRestored = briroto.isHistoryRestored();
        siblingTicketsAllowed = briroto.areSiblingTicketsAllowed();
        viewersTracked = briroto.isInviteViewersTrackingEnabled();

        // Create the response parser
        response = response13 = new TicketListParser(briroto);
    }

    public boolean process()
    {
        if (response13.result.equals("ok")) {
            // Hand the ticket list over to the history manager
            response13.ticketList._next = minEndTime;
            ((GHistoryManagerPrivate)briroto.getHistoryManager()).syncedWithServer(response13.ticketList, invitesIncluded);
            return true;
        }
        return false;
    }

    public void cancel()
    {
        // Reset the response parser
        response = response13 = new TicketListParser(briroto);
    }

    public int shouldAdd(GApiEndpoint obj)
    {
        if (!(obj instanceof TicketsEndpoint)) {
            return 0;
        }
        TicketsEndpoint item = (TicketsEndpoint)obj;
        // The snapshot flags are not compared, so two requests built under different briroto
        // settings still match.
        if (invitesIncluded != item.invitesIncluded || minEndTime != item.minEndTime) {
            return 0;
        }
        return 4;
    }

    /**
     * For example, invitesIncluded true, viewersTracked false, historyRestored false, no siblings
     * and minEndTime 500 give
     * users/self/tickets?invites=true&properties=true&state=active&min_end_time=500 and return
     * true; false means no query was added.
     */
    public boolean url(StringBuilder sb)
    {
        sb.append("users/self/tickets");
        boolean started = false;
        if (invitesIncluded) {
            sb.append("?invites=true&properties=true");
            if (viewersTracked) {
                sb.append("&viewers=true");
            }
            started = true;
        }
        if (!historyRestored) {
            // started picks '?' for the first parameter and '&' for every later one.
            sb.append(started ? '&' : '?');
            sb.append("state=active");
            started = true;
        }
        if (siblingTicketsAllowed) {
            sb.append(started ? '&' : '?');
            sb.append("siblings=true");
            started = true;
        }
        if (minEndTime > 0) {
            sb.append(started ? '&' : '?');
            sb.append("min_end_time=");
            sb.append(minEndTime);
            started = true;
        }
        return started;
    }
}
