/*
 * Sets up an InviteCreate that sends a request for a ticket to users/self/create_request, using
 * the invite's message as its text, and starts sending at once.
 */
package com.briroto.android.lib;

class RequestInviteCreate extends InviteCreate {
    //= Construction ===============================================================================

    public RequestInviteCreate(GBrirotoPrivate briroto, GTicketPrivate ticket, GInvitePrivate invite) {
        _sink           = ticket;
        _sinkType       = 4;
        _eventCreated   = 131072;
        _eventSent      = 262144;
        _eventFailed    = 524288;
        _ticket         = null;
        _invite         = invite;
        _briroto        = briroto;
        _text           = invite.getMessage();
        // Called last so that every field above is assigned before sending starts.
        initiateSend();
    }

    //= Overrides from InviteCreate ================================================================

    public void appendUrl(StringBuilder builder) {
        builder.append("users/self/create_request");
    }
}
