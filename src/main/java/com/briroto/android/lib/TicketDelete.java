package com.briroto.android.lib;

import com.briroto.android.api.GTicket;

/**
 *     Ticket delete/post endpoint handler.
 *
 */
class TicketDelete extends ApiEndpointBasic
{
    private GBrirotoPrivate _briroto;
    private GTicketPrivate  _ticket;
    private ApiResponseParser _parser;

    /**
     * The ticket enters state 128 as soon as the request is built, before anything is sent.
     */
    public TicketDelete(GBrirotoPrivate briroto, GTicket ticket)
    {
        _briroto = briroto;
        _ticket = (GTicketPrivate)ticket;
        
        // Mark the ticket as being deleted.
        _ticket.setState(128);
        
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("tickets/");
        builder.append(_ticket.getId());
        builder.append("/delete");
        return false;
    }
    
    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }
    
    @Override
    public boolean process()
    {
        // Mark the ticket as deleted.
        _ticket.setState(256);
        
        // Only remove locally if the ticket is still attached to a Briroto instance.
        if (_ticket.getBriroto() != null)
        {
            // Removal goes through the instance given at construction, not the one the ticket
            // reports.
            GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();
            
            // Remove the ticket from the history.
            historyManager.removeTicket(_ticket);
        }
        
        // The response is ignored; deletion always counts as successful.
        return true;
    }
    
    /**
     * Only the parser is reset. The ticket keeps the state set in the constructor.
     */
    @Override
    public void cancel()
    {
        _parser = new ApiResponseParser();
        _handler = _parser;
    }
}
