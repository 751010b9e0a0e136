package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Handles take ownership operations
 */
public class TakeOwnershipRequest extends BaseApiRequest
{
    //-------------------------------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------------------------------

    public GBrirotoPrivate briroto;
    public GTicketPrivate ticket;

    public String ticketId;
    public boolean inviteViewersTracking;

    /**
     * Always the same object as the inherited response, because the constructor and cancel() set
     * both together.
     */
    public ResponseJsonHandler response14;

    public TakeOwnershipRequest(GBrirotoPrivate briroto, GTicketPrivate ticket)
    {
        // Cache API fields
        this.briroto = briroto;
        this.ticket = ticket;
        // Ticket id and the invite-viewers setting are snapshotted, so later changes do not reach
        // url().
        this.ticketId = ticket.getId();
        inviteViewersTracking = this.briroto.isInviteViewersTrackingEnabled();

        // Attach new handler
        response14 = new ResponseJsonHandler();
        response = response14;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel()
    {
        // Clear out the old response handler
        response14 = new ResponseJsonHandler();
        // Whatever the old handler parsed is never read by process().
        response = response14;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean process()
    {
        // Any result other than ok leaves the ticket untouched and reports failure.
        if (!response14.result.equals("ok"))
        {
            return false;
        }

        // Get our response processor
        ResponseJsonHandler responseHandler14 = response14;

        // Merge in our API data
        ticket.merge(responseHandler14.responseHandler.inviteTicket, briroto, true, true);

        // Check if we are processing a self event
        if (ticket.isMine())
        {
            // Check if we contain a property called route
            if (ticket.getProperty(0, Helpers.staticString("route")) != null)
            {
                // Remove the route property
                ticket.updateRoute(null);
            }

            // Check if we contain a property called travel mode
            if (ticket.getProperty(0, Helpers.staticString("travel_mode")) != null)
            {
                // Remove the travel mode property
                ticket.updateTravelMode(null);
            }

            // Grab our history manager
            GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)briroto.getHistoryManager();

            // Update the view time
            historyManager.setLastViewTime(responseHandler14.responseHandler.lastActivityTime);
            historyManager.orderChanged();

            // Update ticket watching state
            ticket.updateWatchingState();

            // Allow posting
            briroto.okToPost();
        }
        else
        {
            // Notify that a change was made to this ticket
            ticket.eventsOccurred(briroto,
                                  4,
                                  33554432,
                                  ticket);
        }

        // Reached for both own and others' tickets once the merge ran.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean url(StringBuilder url)
    {
        // Append ticket path
        url.append("tickets/");
        url.append(ticketId);
        // For ticket t1 with viewer tracking:
        // tickets/t1/take_ownership?properties=true&invites=true&viewers=true.
        url.append("/take_ownership?properties=true&invites=true");

        // If we are supporting invite viewer tracking
        if (inviteViewersTracking)
        {
            // We request the new viewer data
            url.append("&viewers=true");
        }

        return true;
    }
}
