/*
 * Posts ticket data to tickets/append_data: url adds the ticket ids as a query, post serializes
 * the properties once and caches the JSON, process checks the parser's result for ok, and
 * shouldAdd lets a caller ask whether another append can stand in for this one.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

class DataAppend extends ApiEndpointBasic
{
    /**
     * Without an index, shouldAdd on this object returns 0 for every candidate.
     */
    public DataAppend(GBrirotoPrivate briroto, String ticketId, GPrimitive properties)
    {
        _briroto = briroto;
        _ticketId = ticketId;
        _properties = properties;
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    public DataAppend(GBrirotoPrivate briroto,
                      String ticketId,
                      GPrimitive properties,
                      GHashtable<String, GPrimitive> index)
    {
        _briroto = briroto;
        _ticketId = ticketId;
        _properties = properties;
        _index = index;
        _parser = new ApiResponseParser();
        _handler = _parser;
    }

    public int shouldAdd(GApiEndpoint endpointApi)
    {
        int rc = 0;

        // Returns 3 only when the candidate is a DataAppend for the same ticket id, both carry an
        // index, and the candidate's index holds every key of ours; for example our keys {a,b}
        // against a candidate's {a,b,c} give 3, but against {a} give 0.
        if (endpointApi instanceof DataAppend)
        {
            DataAppend candidate = (DataAppend) endpointApi;
            if (Helpers.safeEquals(_ticketId, candidate._ticketId))
            {
                // If there are keys to be checked, make sure that the candidate covers all of them
                if (_index != null && candidate._index != null)
                {
                    Enumeration<String> iter = _index.keys();
                    boolean foundMissing = false;
                    for (; iter.hasMoreElements();)
                    {
                        String localKey = iter.nextElement();

                        if (!candidate._index.containsKey(localKey))
                        {
                            foundMissing = true;
                            break;
                        }
                    }

                    // If the candidate contains all of our keys then it is a worthy replacement
                    if (!foundMissing)
                    {
                        rc = 3;
                    }
                }
            }
        }

        return rc;
    }

    //--------------------------------------------------------------------------
    // ApiEndpoint Interface
    //--------------------------------------------------------------------------

    public boolean url(StringBuilder url)
    {
        url.append("tickets/append_data");

        // Add in ticket IDs to append data to if we have them
        boolean hasTicketIds = !Helpers.isEmpty(_ticketId);
        if (hasTicketIds)
        {
            url.append("?ids=");
            url.append(_ticketId);
        }

        // The return value tells whether ids were appended to the URL.
        return hasTicketIds;
    }

    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    public String post()
    {
        // A later call reuses the cached JSON; the initial capacity guess is 128 characters per
        // property.
        if (!Helpers.isEmpty(_post))
        {
            return _post;
        }
        // Guess at how big this is going to be up front to reduce reallocation impact
        _post = JsonSerializer.toString(_properties, _properties.size() * 128);

        return _post;
    }

    public boolean process()
    {
        boolean success = false;

        // Success depends only on the parser's result being ok, which also triggers
        // rememberEvents(4096) on the server post.
        if (_parser.result.equals("ok"))
        {
            success = true;

            _briroto.getServerPost().rememberEvents(4096);
        }

        return success;
    }

    public void cancel()
    {
        // A fresh parser replaces the old one, and _handler is reset with it so both fields refer
        // to the same new parser.
        _parser = new ApiResponseParser();
        _handler = _parser;
    }


    protected GBrirotoPrivate _briroto;
    protected String _ticketId;
    protected GPrimitive _properties;
    protected GHashtable<String, com.briroto.android.core.GPrimitive> _index;

    protected ApiResponseParser _parser;

    private String _post;
}
