package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.core.GPrimitive;

public interface GNetworkManagerPrivate extends GNetworkManager, GEventSink
{
    public void updatePushAvailability(int newStatus);
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void requestCompleted(boolean success);
    public boolean issueHttpRequest(GPrimitive info);
}
