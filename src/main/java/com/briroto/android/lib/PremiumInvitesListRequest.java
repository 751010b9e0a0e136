package com.briroto.android.lib;

public class PremiumInvitesListRequest extends JsonCommand
{
	public PremiumInvitesListRequest(HandoffSink listener, String userId)
	{
		// Initialize the member variables.
		this.listener = listener;
		_userId = userId;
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
		// The user id is appended as-is, without URL encoding.
		builder.append(_userId);

		return false;
	}

	public String _userId;
}
