/*
 * Implements the SDK's SAAccessory accessor hooks by forwarding both calls to the matching method
 * on the accessory passed in, with no state of its own.
 */
package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAAccessoryAccessor;

import java.util.List;

public class SAAccessoryAccessorImpl extends SAAccessoryAccessor {

	@Override
	protected List<SAServiceDescription> getServicesSupported(
			SAAccessory accessory) {
		return accessory.getServicesSupported();
	}

	@Override
	protected String getVendorId(SAAccessory accessory) {
		return accessory.getVendorId();
	}

}
