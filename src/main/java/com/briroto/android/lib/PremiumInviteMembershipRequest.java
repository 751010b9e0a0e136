/*
 * Builds a POST to premium/invites/ownerId/invite id/membership, keeping the listener on the
 * inherited field; url returns false since no query string is added.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPremiumInvite;

public class PremiumInviteMembershipRequest extends JsonCommand
{
    public PremiumInviteMembershipRequest(HandoffSink listener, GPremiumInvite invite, final String ownerId)
    {
        super();
        this.listener = listener;
		_invite = invite;
        _ownerId = ownerId;
	}

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean url(final StringBuilder url)
    {
        url.append("premium/invites/");
        url.append(_ownerId);
        url.append("/");
        // The invite must be non-null when url is called, as its id is read here.
        url.append(_invite.getId());
        url.append("/membership");
        return false;
    }

    public GPremiumInvite _invite;
    public String _ownerId;
}
