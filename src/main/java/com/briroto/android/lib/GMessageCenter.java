package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;

public interface GMessageCenter extends GEventSink
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
