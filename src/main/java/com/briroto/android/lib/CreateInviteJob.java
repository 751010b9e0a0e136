/*
 * Creates an invite under a ticket. The constructor records the ticket, invite and briroto object
 * and sets the event codes. It copies the ticket's message and id, then calls loadFromInvite.
 * appendBaseParams builds the request path, and onInviteCreated notifies the ticket's parent and
 * may start viewing a group.
 */
package com.briroto.android.lib;

public class CreateInviteJob extends CreateInviteRequest
{
    public CreateInviteJob(GTicketPrivate ticket, GInvitePrivate invite, GBrirotoPrivate briroto)
    {
        listener = ticket;
        this.eventType = 4;
        this.eventSuccess2 = 4096;
        this.eventSuccess = 8192;
        this.eventFailure = 65536;

        // Remember objects
        this.ticket = ticket;
        this.invite = invite;
        this.briroto = briroto;

        // Load the additional parameters
        text = this.ticket.getMessage();
        m_ticketId = this.ticket.getId();

        // Set up the base parameters
        loadFromInvite();
    }

    @Override
    public void appendBaseParams(StringBuilder request)
    {
        // Append path for creating the invite
        request.append("tickets/");
        // Example: ticket id "abc" produces the path "tickets/abc/create_invite".
        request.append(m_ticketId);
        request.append("/create_invite");
    }

    @Override
    public void onInviteCreated()
    {
        // Notify the ticket's parent
        GTicketParent parent = this.ticket.getParent();
        if (null != parent)
        {
            parent.inviteCreated(this.ticket, this.invite);
        }

        // Auto-watch public groups if configured
        if ((7 == type) && this.briroto.isStarted() && this.briroto.getConfig().isPublicGroupAutoWatched())
        {
            // Runs only when type is 7, briroto is started and its config enables auto-watching
            // public groups; the invite's address is passed to viewGroup.
            this.briroto.getGroupManager().viewGroup(address);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------
    // Member variables

    public String m_ticketId;
}
