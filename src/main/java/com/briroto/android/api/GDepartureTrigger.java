package com.briroto.android.api;

import com.briroto.android.core.GPrimitive;

public interface GDepartureTrigger extends GTrigger
{
    GPlace getLocation();
    GPrimitive getConfig();
}
