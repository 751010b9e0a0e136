/*
 * Posts a request to set a ticket's ownership through a provider. On an ok reply, the returned
 * invite ticket is merged into the local ticket. The ticket id and the invite-viewers setting are
 * read once in the constructor, so url uses those captured values even if the ticket or the
 * setting changes later.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

public class TicketOwnershipRequest extends BaseApiRequest
{
    public String             body;
    public GBrirotoPrivate    briroto;
    public GTicketPrivate     ticket;
    public String             ticketId;
    public boolean            viewersEnabled;
    public String             provider;
    public GPrimitive         data;

    public ResponseJsonHandler ownershipResponse;

    public TicketOwnershipRequest(GBrirotoPrivate briroto, GTicketPrivate ticket, String provider, GPrimitive data)
    {
        this.briroto = briroto;
        this.ticket = ticket;

        ticketId = ((ticket != null) ? ticket.getId() : null);
        viewersEnabled = briroto.isInviteViewersTrackingEnabled();

        this.provider = provider;
        this.data = data;

        response = (ownershipResponse = new ResponseJsonHandler());
    }

    @Override
    public void cancel()
    {
        response = (ownershipResponse = new ResponseJsonHandler());
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public String post()
    {
        String result = body;
        if (Helpers.isEmpty(result)) {
            // The body is a two-entry object holding provider and data. It is serialised once,
            // with 128 passed to JsonSerializer.toString, and cached for later calls.
            GPrimitive key = new Primitive(2);
            key.put(Helpers.staticString("provider"), provider);
            key.put(Helpers.staticString("data"), data);
            result = JsonSerializer.toString(key, 128);
            body = result;
        }
        return result;
    }

    @Override
    public boolean process()
    {
        boolean success = false;
        if (ownershipResponse.result.equals("ok")) {
            success = true;
            // The merge runs only when the ticket has a parent. Without one, an ok reply still
            // counts as success but changes nothing locally.
            if (ticket.getParent() != null) {
                ticket.merge(ownershipResponse.responseHandler.inviteTicket, briroto, true, true);
            }
        }
        return success;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("tickets/");
        url.append(ticketId);
        // The query always asks for properties and invites, and adds viewers only when
        // invite-viewer tracking was enabled at construction.
        url.append("/set_ownership?properties=true&invites=true");
        if (viewersEnabled) {
            url.append("&viewers=true");
        }
        return true;
    }
}
