package com.briroto.android.lib;

public class CreateRequest extends CreateInviteRequest
{
    public CreateRequest(GBrirotoPrivate briroto, GTicketPrivate ticket, GInvitePrivate invite)
    {
        this.listener = ticket;
        this.eventType = 4;
        this.eventSuccess2 = 131072;
        this.eventSuccess = 262144;
        this.eventFailure = 524288;
        // The ticket only receives the results as m_handler; this.ticket stays null for this request.
        this.ticket = null;
        this.invite = invite;
        this.briroto = briroto;
        this.text = invite.getMessage();

        // Runs last, so it sees the invite, briroto and text set above.
        loadFromInvite();
    }

    @Override
    public void appendBaseParams(StringBuilder buffer)
    {
        buffer.append("users/self/create_request");
    }
}
