/*
 * Builds a POST request that sets a ticket's location visibility. The constructor reads the
 * visibility and an optional context from the given primitive, and url() writes them as query
 * parameters on the ticket's path. process() reports success only when the parsed result equals
 * "ok".
 */
package com.briroto.android.lib;

import com.briroto.android.api.GC;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/* package */ class SetVisibility extends ApiEndpointBasic
{
    private GBrirotoPrivate     _briroto;
    private GTicketPrivate      _ticket;
    private String              _visibility;
    private String              _context;
    private ApiResponseParser   _parser;
    
    public SetVisibility(GBrirotoPrivate briroto, GTicket ticket, GPrimitive visibility)
    {
        _briroto = briroto;
        _ticket = (GTicketPrivate)ticket;
        _visibility = visibility.getString(GC.TICKET_VISIBILITY_KEY_LOCATION());
        _context = visibility.getString(GC.TICKET_VISIBILITY_KEY_CONTEXT());

        _parser = new ApiResponseParser();
        // The inherited _handler points at the same parser that process() reads, so the parsed
        // response reaches it.
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder out)
    {
        out.append("tickets/");
        out.append(_ticket.getId());
        out.append("/set_visibility?location=");
        out.append(_visibility);

        // The context parameter is added only when present and is URL-encoded.
        if (_context != null)
        {
            out.append("&context=");
            out.append(Helpers.urlEncode(_context));
        }
        return true;
    }

    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public boolean process()
    {
        return (_parser.result.equals("ok"));
    }

    @Override
    public void cancel()
    {
        // A fresh parser replaces the old one and _handler is repointed to it, so any partially
        // parsed result is discarded.
        _parser = new ApiResponseParser();
        _handler = _parser;
    }
}
