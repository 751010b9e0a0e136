package com.briroto.android.lib;

public class CreateRequest extends CreateInviteRequest
{
    public CreateRequest(GBrirotoPrivate briroto, GTicketPrivate ticket, GInvitePrivate invite)
    {
        m_handler = ticket;
        m_success_event = 4;
        m_create_only_event = 131072;
        m_server_event = 262144;
        m_failure_event = 524288;
        // The ticket only receives the results as m_handler; m_ticket stays null for this request.
        m_ticket = null;
        m_invite = invite;
        m_briroto = briroto;
        m_text = invite.getMessage();

        // Runs last, so it sees the invite, briroto and text set above.
        loadFromInvite();
    }

    @Override
    public void appendBaseParams(StringBuilder buffer)
    {
        buffer.append("users/self/create_request");
    }
}
