package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

//! @brief TicketCreateRequest class
//!
//! Creates a ticket on the server and hands the result to the history manager.
public class TicketCreateRequest extends BaseApiRequest
{
    //! Constructor
    //!
    //! @param briroto The Briroto manager, which oversees the current user, history, events, updates, etc.
    //! @param ticket The ticket associated with the request
    public TicketCreateRequest(GBrirotoPrivate briroto, GTicketPrivate ticket)
    {
        // Initialize fields
        this.briroto    = briroto;
        this.ticket     = ticket;
        historyManager  = (GHistoryManagerPrivate)briroto.getHistoryManager();
        durationRaw     = ticket.getDurationRaw();
        source          = ticket.getSource();
        // The construction time is the baseline shouldRetry measures elapsed time from.
        startTime       = this.briroto.getTime();
        createResponse  = new ResponseJsonHandler();

        // Make sure we have a response
        response = createResponse;
    }

    // Finishes the sequence with the given state
    public final void finishWithState(int state)
    {
        // If the briroto is shutting down, just return
        if (!briroto.isStarted())
        {
            // While Briroto is stopped, the ticket state and history are left untouched.
            return;
        }

        // Set state and notify.
        ticket.setState(state);
        ticket.eventsOccurred(briroto, 4, 1048576, ticket);

        // Remove it from history manager (no history!)
        historyManager.removeTicket(ticket);
    }

    //--------------------------------------------------------------------------------------------
    // Overrides from BaseApiRequest
    //--------------------------------------------------------------------------------------------

    @Override
    public void cancel()
    {
        Debug.log(1, "[TicketCreate.cancel]");
        // Fails the ticket with 1024, then swaps in a fresh handler so nothing parsed so far is
        // kept.
        finishWithState(1024);
        createResponse = new ResponseJsonHandler();
        response = createResponse;
    }

    @Override
    public int methodType()
    {
        // Create is a POST
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public boolean process()
    {
        // Was it successful?
        if ((createResponse.result.equals("ok")) &&
            (null != createResponse.responseHandler) &&
            !Helpers.isEmpty(createResponse.responseHandler.inviteTicket.getId()))
        {
            // Get the created ticket.
            TicketImpl newTicket = createResponse.responseHandler.inviteTicket;
            long duration = ticket.getDurationRaw();

            // Now that we know, set it.
            ticket.setId(newTicket.getId());
            ticket.setStartTime(newTicket.getStartTime());
            ticket.setExpireTime(newTicket.getExpireTime(), true);
            ticket.setOwner(newTicket.getOwner());
            // The local properties are captured before the server's replace them, and it is the
            // old set that goes to sendTicketPhase2.
            GHashtable<Long, GHashtable<String,GDataRow>> properties = ticket.getProperties();
            ticket.setProperties(newTicket.getProperties());

            // Tell history manager that a new ticket has been created successfully.
            historyManager.sendTicketPhase2(ticket, duration, properties);
            return true;
        }

        // Nope. Mark the ticket as failed.
        finishWithState(512);
        return false;
    }

    @Override
    public boolean shouldRetry(boolean timeout, int code)
    {
        // With the timer enabled, retries stop once the elapsed time reaches the limit. For
        // example, a limit of 30000 with 31000 elapsed returns false.
        if (historyManager.isCancellationTimerEnabled())
        {
            // Stop retrying once the cancellation timeout has elapsed.
            long limit = historyManager.getCancellationTimeout();
            long elapsed = briroto.getTime() - startTime;
            return elapsed < limit;
        }

        return true;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("users/self/create_ticket?properties=true&duration=");
        builder.append(durationRaw);
        if (!Helpers.isEmpty(source))
        {
            builder.append("&source=");
            // The source is cut to MAX_SOURCE_LENGTH (8) before encoding, so "abcdefghij" is sent
            // as "abcdefgh". The field keeps the cut value for later builds.
            if (source.length() > MAX_SOURCE_LENGTH)
            {
                source = Helpers.substrlen(source, 0, MAX_SOURCE_LENGTH);
            }
            builder.append(Helpers.urlEncode(source));
        }
        // Returns true because the query string is already open, so appendUrl adds further
        // parameters with '&'.
        return true;
    }

    @Override
    public boolean userAgent()
    {
        return true;
    }

    // Create ticket response
    public ResponseJsonHandler createResponse;

    // Briroto manager
    public GBrirotoPrivate briroto;

    // History manager object
    public GHistoryManagerPrivate historyManager;

    // Ticket that represents this object
    public GTicketPrivate ticket;

    // Actual values used to build the URL, just in case we need them again
    public long durationRaw;
    public String source;
    public long startTime;
}
