/*
 * POSTs a visibility change for one ticket. The constructor reads location and context from the
 * visibility primitive and installs a fresh ResponseParser as the response. url builds the
 * set_visibility path, and process reports whether the parsed result is ok.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class VisibilityJob extends BaseApiRequest {

    public String context;
    public GBrirotoPrivate briroto;
    public String location;
    public GTicketPrivate ticket;
    public ResponseParser m_response;

    public VisibilityJob(GBrirotoPrivate briroto, GTicket ticket, GPrimitive visibility) {
        this.briroto = briroto;
        this.ticket = ((GTicketPrivate) ticket);
        this.location = visibility.getString(BrirotoConstants.TICKET_VISIBILITY_KEY_LOCATION());
        this.context = visibility.getString(BrirotoConstants.TICKET_VISIBILITY_KEY_CONTEXT());
        // m_response and the inherited response field refer to the same parser, so process reads
        // what the request machinery parsed.
        this.response = (this.m_response = new ResponseParser());
    }

    @Override
    public int methodType() {
        return METHOD_POST;
    }

    @Override
    public boolean url(StringBuilder url) {
        url.append("tickets/");
        url.append(this.ticket.getId());
        url.append("/set_visibility?");
        url.append("location=");
        // location is appended exactly as read, while context is url-encoded and left out entirely
        // when null.
        url.append(this.location);
        if (this.context != null) {
            url.append("&context=");
            url.append(Helpers.urlEncode(this.context));
        }
        return true;
    }

    @Override
    public boolean process() {
        return this.m_response.result.equals("ok");
    }

    @Override
    public void cancel() {
        // Cancelling swaps in a new parser for both fields, discarding anything the old one
        // collected.
        this.response = (this.m_response = new ResponseParser());
    }
}
