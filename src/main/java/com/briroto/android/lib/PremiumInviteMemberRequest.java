/*
 * DELETE request for one member of a premium invite. Its path is built from inviteId, the invite
 * object's own id and memberId.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPremiumInvite;

public class PremiumInviteMemberRequest extends JsonCommand
{
    public GPremiumInvite invite;
    public String inviteId;
    public String memberId;

    public PremiumInviteMemberRequest(HandoffSink listener, GPremiumInvite invite, String inviteId, String memberId)
    {
        this.listener = listener;
        this.invite = invite;
        this.inviteId = inviteId;
        this.memberId = memberId;
    }

    @Override
    public boolean url(final StringBuilder builder)
    {
        // For inviteId a, invite id b and memberId c the path is premium/invites/a/b/members/c;
        // values are appended without URL encoding.
        builder.append("premium/invites/");
        builder.append(this.inviteId);
        builder.append("/");
        builder.append(this.invite.getId());
        builder.append("/members/");
        builder.append(this.memberId);
        return false;
    }

    @Override
    public int methodType()
    {
        return METHOD_DELETE;
    }
}
