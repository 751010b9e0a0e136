/*
 * Handoff provider whose name and id both return the same MOJIO_PROVIDER_ID constant.
 */
package com.briroto.android.lib;

/* package */ class MojioService extends ForceableHandoffProvider
{
	public MojioService() {
	}

	public String getProviderName() {
		return HandoffConstants.MOJIO_PROVIDER_ID();
	}

	public String getProviderId() {
		return HandoffConstants.MOJIO_PROVIDER_ID();
	}
}
