/*
 * Posts a new duration for an existing ticket and applies the server's answer to the local ticket.
 * The id and raw duration are read in the constructor, so later changes to the ticket don't alter
 * the request.
 */
package com.briroto.android.lib;

///////////////////////////////////////////////////////////////////////////////////////////
// TicketUpdateRequest
///////////////////////////////////////////////////////////////////////////////////////////

public class TicketUpdateRequest
    extends BaseApiRequest
{
    /**
     * Constructor.
     */
    public TicketUpdateRequest( GBrirotoPrivate briroto, GTicketPrivate ticketPriv )
    {
        this.ticketResponse = new TicketUpdateResponseHandler();
        this.briroto = briroto;
        this.ticket = ticketPriv;
        this.ticketId = ticketPriv.getId();
        this.durationRaw = ticketPriv.getDurationRaw();
        response = ticketResponse;
    }

    //-----------------------------------
    // BaseApiRequest Overrides
    //-----------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel()
    {
        // Replaces the handler in both fields, so process() reads a fresh one.
        response = ticketResponse = new TicketUpdateResponseHandler();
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
    public boolean url( StringBuilder buffer )
    {
        // A null id is sent as 0. Example: a null id and durationRaw 3600 give
        // tickets/0/update?duration=3600.
        buffer.append( "tickets/" );
        if ( null == ticketId )
        {
            buffer.append( "0" );
        }
        else
        {
            buffer.append( ticketId );
        }
        buffer.append( "/update?duration=" );
        buffer.append( durationRaw );
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean process()
    {
        // On ok, a zero start or end time in the response counts as absent and leaves the ticket's
        // value alone. The ticket's own event (family 4, mask 16) fires before the briroto-wide
        // one (family 1, mask 131072).
        if ( ticketResponse.result.equals( "ok" ) )
        {
            if ( ticketResponse.startTime != 0 )
            {
                ticket.setStartTime( ticketResponse.startTime );
            }
            if ( ticketResponse.endTime != 0 )
            {
                ticket.setExpireTime( ticketResponse.endTime, true );
            }
            ticket.eventsOccurred( briroto, 4, 16, ticket );
            briroto.eventsOccurred( briroto, 1, 131072, ticket );
            return true;
        }

        // An incorrect_state error sets the expire time to one less than the current briroto time,
        // so the ticket reads as already expired, and the request still reports failure.
        if ( ticketResponse.error.equals( "incorrect_state" ) )
        {
            ticket.setExpireTime( briroto.getTime() - 1, true );
        }
        return false;
    }

    public GBrirotoPrivate briroto;
    public GTicketPrivate ticket;
    public TicketUpdateResponseHandler ticketResponse;
    public String ticketId;
    public long durationRaw;
}
