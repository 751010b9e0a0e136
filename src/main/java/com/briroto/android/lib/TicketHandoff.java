/*
 * Moves a ticket's ownership with a method-type 2 request to tickets/<id>/set_ownership, sending a
 * JSON body that pairs a provider profile name with its data. On an "ok" reply, the returned
 * ticket is merged into the local one only if the local ticket still has a parent. Any other
 * result reports failure.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

class TicketHandoff extends ApiEndpointBasic
{
    public TicketHandoff(GBrirotoPrivate briroto, GTicketPrivate ticket, String profileName, GPrimitive profileData)
    {
        _briroto = briroto;
        _ticket = ticket;
        // The id is read once here, so the URL always uses the id the ticket had at construction.
        _ticketId = null == ticket ? null : ticket.getId();
        _profile = profileName;
        _data = profileData;

        _parser = new TicketView.ResponseParser();
        _handler = _parser;
    }

    @Override
    public boolean url(StringBuilder builder)
    {
        builder.append("tickets/");
        builder.append(_ticketId);
        builder.append("/set_ownership?properties=true&invites=true");
        return true;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public String post()
    {
        // The body is built once and cached in _post, so every later call, such as a retry,
        // returns the same string. Only a null or empty cache causes a rebuild.
        if (!Helpers.isEmpty(_post))
            return _post;

        GPrimitive postData = new Primitive(2);
        postData.put(Helpers.staticString("provider"), _profile);
        postData.put(Helpers.staticString("data"), _data);
        _post = JsonSerializer.toString(postData, 128);
        return _post;
    }

    @Override
    public boolean process()
    {
        boolean result = true;

        if (_parser._result.equals("ok"))
        {
            // Without a parent the reply is not merged, but the call still counts as success.
            if (_ticket.getParent() != null)
                _ticket.merge(_parser._ticketParser._ticket, _briroto, true, true);
        }
        else
        {
            result = false;
        }

        return result;
    }

    @Override
    public void cancel()
    {
        _parser = new TicketView.ResponseParser();
        _handler = _parser;
    }

    protected GBrirotoPrivate _briroto;

    private GTicketPrivate _ticket;
    private String _ticketId;
    private String _post;
    private TicketView.ResponseParser _parser;
    private String _profile;
    private GPrimitive _data;
}
