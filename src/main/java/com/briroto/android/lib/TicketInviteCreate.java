package com.briroto.android.lib;

class TicketInviteCreate extends InviteCreate
{
    public TicketInviteCreate(GTicketPrivate ticket, GInvitePrivate invite, GBrirotoPrivate briroto)
    {
        _sink = ticket;
        _sinkType = 4;
        _eventCreated = 4096;
        _eventSent = 8192;
        _eventFailed = 65536;

        _ticket = ticket;
        _invite = invite;
        _briroto = briroto;

        // Save these first.
        _text = ticket.getMessage();
        // Message and id are taken before initiateSend, so the URL uses the id as it was at
        // construction.
        _id = ticket.getId();

        // Initiate sending this invite.
        initiateSend();
    }

    @Override
    public void appendUrl(StringBuilder builder)
    {
        builder.append("tickets/");
        builder.append(_id);
        builder.append("/create_invite");
    }

    @Override
    public void postProcess()
    {
        GHistoryManagerPrivate historyManager = (GHistoryManagerPrivate)_briroto.getHistoryManager();

        // Update the last view time with the invite's creation time.
        historyManager.setLastViewTime(_invite.getCreatedTime());

        // Tell the parent about this new invite.
        GTicketParent parent = _ticket.getParent();
        // The ticket must have a parent here; a null parent throws.
        parent.inviteCreated(_ticket, _invite);

        // Auto watch the public group once a new public ticket has been sent
        if ((_recipientType == 7) && (_briroto.getConfig().isPublicGroupAutoWatched()))
        {
            // Auto-watch applies only to recipient type 7 with the config flag set. The recipient
            // address is used as the group to view.
            _briroto.getGroupManager().viewGroup(_recipientAddress);
        }
    }

    private String _id;
}
