package com.briroto.android.api;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GCommon;

public interface GRoutingConfigProvider extends GCommon
{
    long getEtaIntervalForTicket(GTicket ticket);
    boolean hasRoutingConfig(GTicket ticket);
    boolean isRoutingEnabledForTicket(GTicket ticket);
    GPrimitive getDirectionsProviderForTicket(GTicket ticket);
}
