/*
 * Creates a group invite on the server. The constructor fills the inherited sink, event codes,
 * invite and text, then starts the send; appendUrl supplies the group's path.
 */
package com.briroto.android.lib;

class GroupInviteCreate extends InviteCreate
{
    private String _id;

    public GroupInviteCreate(GBrirotoPrivate briroto, GGroupPrivate group, GInvitePrivate invite)
    {
        //  Basic events.
        _sink = group;
        _sinkType = 10;
        _eventCreated = 2;
        _eventSent = 4;
        _eventFailed = 8;

        //  Cache
        _invite = invite;
        _briroto = briroto;

        //  Get information from the group.
        _id = group.getId();
        _text = invite.getMessage();

        //  Kick off the send.
        initiateSend();
    }

    @Override
    public void appendUrl(StringBuilder sb)
    {
        sb.append("groups/");
        sb.append(_id);
        // For group id g1 the path reads groups/g1/create_invite.
        sb.append("/create_invite");
    }
}
