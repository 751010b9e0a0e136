package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

/**
 * Collector with only a start/stop lifecycle bound to a Briroto instance.
 */
public interface GConsumerStatsCollector extends GCommon {

    ///////////////////////////////////////////////////////////////////////////
    // Construction                                                          //
    ///////////////////////////////////////////////////////////////////////////

    void start(GBriroto briroto);

    void stop();

}
