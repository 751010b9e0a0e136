/*
 * Declares activation with a GBrirotoPrivate, deactivation, and reading an SSID.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface HotspotMonitor extends GCommon {
    void activate(GBrirotoPrivate briroto);

    void deactivate();

    String getSSID();
}
