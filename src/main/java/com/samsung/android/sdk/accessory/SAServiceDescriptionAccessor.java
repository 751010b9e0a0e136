/*
 * Abstract gateway through which this package reads and builds SAServiceDescription values,
 * reached through the static DEFAULT field. getDefault returns DEFAULT, first loading and
 * initializing SAServiceDescription if it is unset, and then asserting that DEFAULT is set.
 */
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceDescription;
import com.samsung.accessory.api.SAServiceDescription.SARole;

import java.util.List;

public abstract class SAServiceDescriptionAccessor {
    public static SAServiceDescriptionAccessor DEFAULT;
	
	public static SAServiceDescriptionAccessor getDefault() {
        if (DEFAULT != null) {
            return DEFAULT;
        }

        try {
            Class.forName(SAServiceDescription.class.getName(), true, SAServiceDescription.class.getClassLoader());
        } catch (ClassNotFoundException ignore) {
            assert false : ignore;
        }

        assert DEFAULT != null : "The DEFAULT field must be initialized";

        return DEFAULT;
    }

    protected abstract boolean validate(SAServiceDescription serviceDescription);
		
    protected abstract List<SAServiceChannelDescription> getChannelsSupported(SAServiceDescription serviceDescription);

    protected abstract SARole getRole(SAServiceDescription serviceDescription);
     
    protected abstract String getProviderId(SAServiceDescription serviceDescription);

    protected abstract int getTransportId(SAServiceDescription serviceDescription);

    /**
     * SAConfigUtil calls this at each serviceProfile end tag, passing in order the application
     * name, the version, a copied channel list, the role, the transport bit mask and the profile
     * id.
     */
    protected abstract SAServiceDescription makeServiceDescription(String applicationName, String serviceprofileVersion, List<SAServiceChannelDescription> channelList, SARole localprofileserviceConnectionTypeTemp, int transportType, String serviceProfileId);

    protected abstract void setContainerid(SAServiceDescription saServiceDescription, String containerId);
    
    protected abstract String getContainerId(SAServiceDescription saServiceDescription);

    /**
     * SAConfigUtil.getImplClassName compares this value using equals, together with getRole, to
     * find the class registered for a profile.
     */
    protected abstract String getServiceProfileId(SAServiceDescription serviceDescription);

    protected abstract String getFriendlyName(SAServiceDescription serviceDescription);
}
