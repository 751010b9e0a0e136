package com.briroto.android.lib;

public class PremiumInvitesListRequest extends JsonCommand
{
	public PremiumInvitesListRequest(HandoffSink listener, String inviteId)
	{
		// Initialize the member variables.
		this.listener = listener;
		_inviteId = inviteId;
	}

	@Override
	public int methodType()
	{
		return METHOD_GET;
	}

	@Override
	public boolean url(StringBuilder builder)
	{
		builder.append("premium/invites/");
		// The invite id is appended as-is, without URL encoding.
		builder.append(_inviteId);

		return false;
	}

	public String _inviteId;
}
