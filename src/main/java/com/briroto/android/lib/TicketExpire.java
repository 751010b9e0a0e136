/*
 * Ends a ticket early with a request to tickets/<id>/expire and applies the reply. A private
 * parser reads result, end_time, time, error and error_detail, and pops itself off the handler
 * stack when the top-level object closes. On "ok" the ticket takes the server's end time if one
 * was given. On the incorrect_state error it is marked expired one unit in the past, yet process
 * still reports failure. Any other outcome is a plain failure.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Expire ticket endpoint handler.
 *
 */
class TicketExpire extends ApiEndpointBasic
{
    private GBrirotoPrivate _briroto;
    private GTicketPrivate  _ticket;
    private ResponseParser  _parser;

    public TicketExpire(GBrirotoPrivate briroto, GTicket ticket)
    {
        _briroto = briroto;
        _ticket = (GTicketPrivate)ticket;
        _parser = new ResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("tickets/");
        builder.append(_ticket.getId());
        builder.append("/expire");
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
        boolean result = true;
        
        if (_parser._result.equals("ok"))
        {
            // An end_time of 0, or one missing from the reply, leaves the local expire time
            // unchanged while the call still counts as success.
            if (_parser._expireTime != 0)
            {
                // Use the end time reported by the server.
                _ticket.setExpireTime(_parser._expireTime, true);
            }
        }
        else if (_parser._error.equals("incorrect_state"))
        {
            // Example: at time 5000 the ticket gets expire time 4999, so locally it already reads
            // as expired.
            _ticket.setExpireTime(_briroto.getTime() - 1, true);
            result = false;
        }
        else
        {
            // Failed to expire ticket.
            result = false;
        }
        
        return result;
    }
    
    @Override
    public void cancel()
    {
        _parser = new ResponseParser();
        _handler = _parser;
    }

    private static class ResponseParser extends ApiEndpointHandler
    {
        public ResponseParser()
        {
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive value)
        {
            // Keys are matched by name at any depth. Unknown keys are skipped, and returning true
            // lets parsing go on.
            if (_jsonKey.equals("result"))
            {
                _result = value.ownString(true);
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
        public boolean endObject(int depth)
        {
            // Depth 1 closes the top-level object; once it closes, no more fields are needed from
            // this handler.
            if (1 == depth)
            {
                // No longer need this handler.  Release it.
                _handlerStack.popHandler();
            }
            
            return true;
        }
        
        public long _expireTime = 0;
    }
}
