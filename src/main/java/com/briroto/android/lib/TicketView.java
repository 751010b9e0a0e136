/*
 * Fetches one ticket together with its properties and invites, then reconciles the result with the
 * history manager's cache. ResponseParser reads the result and error fields and hands the
 * "response" object to TicketParsers.TicketParser. On "ok", process merges the parsed ticket into
 * a cached ticket with the same id, or adds it to the cache if none exists and addIfNew was
 * requested. On any other result, it removes the cached ticket with that id.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

class TicketView extends ApiEndpointBasic
{
    public TicketView(GBrirotoPrivate briroto, GTicketPrivate ticket, boolean addIfNew)
    {
        _briroto = briroto;
        _ticket = ticket;
        _addIfNew = addIfNew;
        // The id is captured once; the URL and both cache lookups use it rather than the ticket
        // object passed in.
        _id = ticket.getId();
        _parser = new ResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("tickets/");
        // For example, id "abc" yields "tickets/abc?properties=true&invites=true".
        url.append(_id);

        // Request properties and invites as well.
        url.append("?properties");
        url.append("=true&invites=true");
        return true;
    }

    @Override
    public boolean process()
    {
        boolean success;
        if (_parser._result.equals("ok"))
        {
            success = true;

            // Check whether we already have the ticket in our cache.
            GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();
            // This replaces the constructor's ticket with the cached one, so the ticket passed in
            // serves only to supply the id.
            _ticket = (GTicketPrivate)historyManager.findTicketByTicketId(_id);
            if (null == _ticket)
            {
                // Even when addIfNew is false, the freshly parsed ticket becomes _ticket without
                // being cached.
                _ticket = _parser._ticketParser._ticket;
                if (_addIfNew)
                {
                    // Add the ticket to our cache.
                    historyManager.addTicket(_ticket);
                }
            }
            else
            {
                // Merge the pulled ticket into the cached one.
                _ticket.merge(_parser._ticketParser._ticket, _briroto, true, true);
            }
        }
        else
        {
            // The ticket could not be refreshed; drop any local instance of it.
            GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();
            // The id is looked up again because _ticket may not be the cached instance.
            GTicketPrivate ticket = (GTicketPrivate)historyManager.findTicketByTicketId(_id);
            if (null != ticket)
            {
                historyManager.removeTicket(ticket);
            }
            success = false;
        }
        return success;
    }

    @Override
    public void cancel()
    {
        // A fresh parser discards a partly parsed ticket and result before any retry.
        _parser = new ResponseParser();
        _handler = _parser;
    }

    public static class ResponseParser extends ApiEndpointHandler
    {
        @Override
        public boolean startObject(int indent)
        {
            // The ticket object under "response" is handed to TicketParser, which pops itself when
            // that object closes, returning control here.
            if ((2 == indent) && _jsonKey.equals("response"))
            {
                _ticketParser = new TicketParsers.TicketParser(_handlerStack);
                _handlerStack.pushHandler(_ticketParser, 1);
            }
            return true;
        }

        @Override
        public boolean endObject(int indent)
        {
            if (1 == indent)
            {
                _handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean primitive(int indent, GJsonPrimitive value)
        {
            // "result" is read only at indent 1, while "time" and the error fields are read only
            // at indent 2.
            switch (indent)
            {
            case 1:
                if (_jsonKey.equals("result"))
                {
                    _result = value.ownString(true);
                }
                break;

            case 2:
                if (_jsonKey.equals("time"))
                {
                    _time = value.getLong();
                }
                else if (_jsonKey.equals("error"))
                {
                    _error = value.ownString(true);
                }
                else if (_jsonKey.equals("error_detail"))
                {
                    _errorDetail = value.ownString(true);
                }
                break;
            }
            return true;
        }

        public TicketParsers.TicketParser _ticketParser;
    };

    private GBrirotoPrivate _briroto;
    private GTicketPrivate _ticket;
    private String _id;
    private boolean _addIfNew;
    private ResponseParser _parser;
}
