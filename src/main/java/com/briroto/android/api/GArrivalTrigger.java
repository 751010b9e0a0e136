package com.briroto.android.api;

import com.briroto.android.core.GPrimitive;

public interface GArrivalTrigger extends GTrigger
{
    GTicket getMonitoredTicket();
    GPrimitive getConfig();
}
