package com.briroto.android.lib;

/**
 * Creates an invite on a ticket through that ticket's create_invite path, with the ticket as the
 * listener.
 */
public class CreateInviteJob extends CreateInviteRequest
{
    public CreateInviteJob(GTicketPrivate ticket, GInvitePrivate invite, GBrirotoPrivate briroto)
    {
        listener = ticket;
        successEvent = 4;
        createOnlyEvent = 4096;
        serverEvent = 8192;
        failureEvent = 65536;

        // Remember objects
        m_ticket = ticket;
        m_invite = invite;
        m_briroto = briroto;

        // Load the additional parameters
        text = m_ticket.getMessage();
        // The id is captured once, so the request path uses the ticket's id as it was at
        // construction.
        m_ticketId = m_ticket.getId();

        // Set up the base parameters
        loadFromInvite();
    }

    @Override
    public void appendBaseParams(StringBuilder request)
    {
        // Append path for creating the invite
        request.append("tickets/");
        request.append(m_ticketId);
        request.append("/create_invite");
    }

    @Override
    public void onInviteCreated()
    {
        // Notify the ticket's parent
        GTicketParent parent = m_ticket.getParent();
        // A ticket without a parent skips the inviteCreated notice.
        if (null != parent)
        {
            parent.inviteCreated(m_ticket, m_invite);
        }

        // Auto-watch public groups if configured
        if ((7 == type) && m_briroto.isStarted() && m_briroto.getConfig().isPublicGroupAutoWatched())
        {
            m_briroto.getGroupManager().viewGroup(address);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------
    // Member variables

    public String m_ticketId;
}
