/*
 * Sends a POST asking the server to set a ticket's duration, then applies the server's reply to
 * the ticket. url builds the path from the ticket id and duration captured at construction.
 * ResponseParser collects the result, the start and end times and any error fields. process
 * applies non-zero times and raises events when the result is "ok". When the error is
 * "incorrect_state", it instead moves the ticket's expire time into the past.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

class TicketUpdate extends ApiEndpointBasic
{
    private static class ResponseParser extends ApiEndpointHandler
    {
        public ResponseParser()
        {
        }

        @Override
        public boolean primitive(int indent, GJsonPrimitive value)
        {
            // Keys are matched at any indent, so a nested key with one of these names would
            // overwrite the top-level value.
            if (_jsonKey.equals("result"))
            {
                _result = value.ownString(true);
            }
            else if (_jsonKey.equals("start_time"))
            {
                _startTime = value.getLong();
            }
            else if (_jsonKey.equals("end_time"))
            {
                _expireTime = value.getLong();
            }
            else if (_jsonKey.equals("time"))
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

        public long _startTime = 0L;
        public long _expireTime = 0L;
    };

    public TicketUpdate(GBrirotoPrivate briroto, GTicketPrivate ticket)
    {
        _briroto = briroto;
        _ticket = ticket;
        _id = ticket.getId();
        // The raw duration is narrowed to int when the request is built, so later changes to the
        // ticket do not alter the URL.
        _duration = (int)ticket.getDurationRaw();
        _parser = new ResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("tickets/");
        // A ticket without an id uses 0 in the path. For example, a null id with duration 3600
        // gives "tickets/0/update?duration=3600".
        if(null == _id)
        {
            url.append("0");
        }
        else
        {
            url.append(_id);
        }
        url.append("/update?duration=");
        url.append(_duration);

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
        boolean success = false;
        if (_parser._result.equals("ok")) {
            // A zero time means the field was not in the response, so the ticket's current value
            // is kept.
            if (0 != _parser._startTime) {
                _ticket.setStartTime(_parser._startTime);
            }
            if (0 != _parser._expireTime) {
                _ticket.setExpireTime(_parser._expireTime, true);
            }
            _ticket.eventsOccurred(_briroto, 4, 16, _ticket);
            _briroto.eventsOccurred(_briroto, 1, 524288, _ticket);
            success = true;
        } else if (_parser._error.equals("incorrect_state")) {
            // The expire time becomes one unit before the platform's current time, and success
            // stays false.
            _ticket.setExpireTime(_briroto.getTime() - 1, true);
        }
        return success;
    }

    @Override
    public void cancel()
    {
        // A fresh parser keeps a retry from starting with the previous attempt's result or error.
        _parser = new ResponseParser();
        _handler = _parser;
    }

    private GBrirotoPrivate _briroto;
    private GTicketPrivate _ticket;
    private String _id;
    private int _duration;
    private ResponseParser _parser;
}
