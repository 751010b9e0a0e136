/*
 * Handles the reply to a completion call sent through DataAppend under the ticket's id. After the
 * base processing, the ticket is marked completed only when the parsed result is "ok", and process
 * returns true either way.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

/**
 * Complete event endpoint handler.
 *
 */
class TicketComplete extends DataAppend
{
    public TicketComplete(GBrirotoPrivate briroto, GTicketPrivate ticket, GPrimitive data)
    {
        super(briroto, ticket.getId(), data);
        _ticket = ticket;
    }

    protected GTicketPrivate _ticket;

    @Override
    public int shouldAdd(GApiEndpoint pending)
    {
        return 0;
    }

    @Override
    public boolean process()
    {
        super.process();
        
        if (_parser.result.equals("ok"))
        {
            _ticket.setCompleted();
        }
        
        return true;
    }
}
