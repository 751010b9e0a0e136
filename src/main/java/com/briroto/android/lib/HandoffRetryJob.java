package com.briroto.android.lib;

import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.core.GPrimitive;

public class HandoffRetryJob extends TicketOwnershipRequest
{
	public HandoffRetryJob(GBrirotoPrivate briroto, GTicketPrivate ticket, String handoffId, GPrimitive payload, String providerId)
	{
		super(briroto, ticket, handoffId, payload);

		// Store the provider id.
		_providerId = providerId;
	}

	/**
	 * Retries only while Briroto is started and the current handoff provider is enabled and has
	 * the id captured at creation. isConnected and wait are not consulted.
	 */
	@Override
	public boolean shouldRetry(boolean isConnected, int wait)
	{
		// Don't retry if Briroto stopped.
		if (!this.briroto.isStarted())
		{
			return false;
		}

		// Only retry while the same handoff provider is still present and enabled.
		GHandoffProvider provider = this.briroto.getHandoffManager().getHandoffProvider();
		if(provider == null) {
			return false;
		}

		if(!(provider.getProviderId().equals(_providerId))) {
			return false;
		}

		return provider.isEnabled();
	}

	public String _providerId;
}
