/*
 * Contract for a monitor that is started with a Briroto and a proximity callback, watches regions
 * added or removed, and is stopped.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GRegion;

public interface RegionMonitor extends GCommon
{
    void start(GBrirotoPrivate briroto, GProximityListener callback);

    void stop();

    void startMonitoring(GRegion region);

    void stopMonitoring(GRegion region);
}
