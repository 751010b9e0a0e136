package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;

public interface GPersonList extends GEventSink
{
    public GArray<GPerson> getPeople();
    public int getPercentage();
}
