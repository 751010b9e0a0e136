/*
 * Implements the SDK description accessor. makeServiceDescription builds a new
 * SAServiceDescription from the profile id, provider id, channels, role, transport id and friendly
 * name. The other hooks read or set fields on a given description, and every getter forwards
 * directly, so callers see whatever the description holds at call time.
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAServiceDescriptionAccessor;

import java.util.List;

public class SAServiceDescriptionAccessorImpl extends SAServiceDescriptionAccessor {

	@Override
	protected SAServiceDescription makeServiceDescription(
			String serviceProfileId, String providerId,
			List<SAServiceChannelDescription> channelsSupported,
			SAServiceDescription.SARole serviceRole, int transportId, String friendlyName) {
		// Arguments reach the constructor in the same order they are declared here.
		return new SAServiceDescription(serviceProfileId, providerId, channelsSupported, serviceRole, transportId, friendlyName);
	}

	/**
	 * The hook is spelled setContainerid but calls setContainerId; it keeps the lowercase spelling
	 * because it overrides the SDK method of that name.
	 */
	@Override
	protected void setContainerid(SAServiceDescription objectServiceDescription,
			String containerId) {
		objectServiceDescription.setContainerId(containerId);
	}

	@Override
	protected boolean validate(SAServiceDescription objectServiceDescription) {
		// Returns the description's own validity result; no checks are added here.
		return objectServiceDescription.validate();
	}

	@Override
	protected String getServiceProfileId(SAServiceDescription objectServiceDescription) {
		return objectServiceDescription.getServiceProfileId();
	}

	@Override
	protected String getProviderId(SAServiceDescription objectServiceDescription) {
		return objectServiceDescription.getProviderId();
	}

	@Override
	protected List<SAServiceChannelDescription> getChannelsSupported(SAServiceDescription objectServiceDescription) {
		return objectServiceDescription.getChannelsSupported();
	}

	@Override
	protected String getContainerId(SAServiceDescription objectServiceDescription) {
		return objectServiceDescription.getContainerId();
	}

	@Override
	protected SAServiceDescription.SARole getRole(SAServiceDescription objectServiceDescription) {		
		return objectServiceDescription.getRole();
	}

	@Override
	protected int getTransportId(SAServiceDescription objectServiceDescription) {
		return objectServiceDescription.getTransportId();
	}

	@Override
	protected String getFriendlyName(SAServiceDescription objectServiceDescription) {
		return objectServiceDescription.getFriendlyName();
	}

}
