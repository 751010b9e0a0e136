package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

interface GWifiService extends GCommon
{
	/**
	 * activate binds to a Briroto instance and deactivate undoes it. getSSID reads the Wi-Fi
	 * network name.
	 */
	void activate(GBrirotoPrivate briroto);
	void deactivate();
	String getSSID();
}
