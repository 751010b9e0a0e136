package com.briroto.android.lib;

import com.briroto.android.api.GTicket;

/**
 * Request for deleting a ticket.
 */
public class DeleteTicketRequest extends BaseApiRequest
{
    public DeleteTicketRequest(GBrirotoPrivate briroto, GTicket ticket)
    {   
        m_briroto = briroto;
        m_ticket = (GTicketPrivate)ticket;
        // The ticket's state changes as soon as the request is constructed, before anything is
        // sent.
        m_ticket.setState(128);

        // Initialize this before anything else happens
        m_current = new ResponseParser();
        response = m_current;
    }

    //------------------------------------------------------------- 
    // Public Methods
    //------------------------------------------------------------- 

    @Override
    public void cancel()
    {
        // Just reset the response so that we ignore anything else
        m_current = new ResponseParser();
        response = m_current;
    }

    //------------------------------------------------------------- 
    // GJsonCommand Interface
    //------------------------------------------------------------- 
 
    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean process()
    {
        // Sets the second state, removes the ticket from history only if it is still attached to a
        // Briroto instance, and always reports success.
        m_ticket.setState(256);

        if (null != m_ticket.getBriroto())
        {
            // The history manager comes from this request's m_briroto, not from the ticket.
            GHistoryManagerPrivate historyPr = (GHistoryManagerPrivate)m_briroto.getHistoryManager();
            historyPr.removeTicket(m_ticket);
        }
        
        return true;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        // The address has the form tickets/ID/delete.
        builder.append("tickets/").append(m_ticket.getId()).append("/delete");
        return false;
    }

    //------------------------------------------------------------- 
    // Private Data
    //------------------------------------------------------------- 

    public GBrirotoPrivate m_briroto; 
    public GTicketPrivate m_ticket;
    public ResponseParser m_current;
}
