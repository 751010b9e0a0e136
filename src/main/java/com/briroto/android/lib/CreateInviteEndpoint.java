package com.briroto.android.lib;

import android.net.Uri;

/**
 * Requests the creation of an invite for a group.
 */
public class CreateInviteEndpoint extends CreateInviteRequest {
    /**
     *  Name of the group the invite is created for
     */
    public String groupName;

    /**
     * Creates the request
     * @param briroto Instance of briroto
     * @param group Instance of group
     * @param invite Instance of invite
     */
    public CreateInviteEndpoint(GBrirotoPrivate briroto, GGroupPrivate group, GInvitePrivate invite) {
        // The group receives this request's outcome events.
        listener = group;
        this.eventType = 10;
        this.eventSuccess2 = 2;
        this.eventSuccess = 4;
        this.eventFailure = 8;
        this.invite = invite;
        this.briroto = briroto;
        groupName = group.getName();
        text = invite.getMessage();
        // Called last, after invite, briroto and text have been assigned.
        loadFromInvite();
    }

    /**
     * Appends the group invite path to the url
     * @param sb url being built
     */
    @Override
    public void appendBaseParams(StringBuilder sb) {
        sb.append("groups/");
        // The group name is escaped before it is appended to the path.
        sb.append(Uri.encode(groupName));
        sb.append("/create_invite");

    }
}
