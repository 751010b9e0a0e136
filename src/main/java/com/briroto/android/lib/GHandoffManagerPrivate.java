package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GHandoffManager;
import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.core.GPrimitive;

public interface GHandoffManagerPrivate extends GHandoffManager, GEventSink
{
    public boolean disableHandoffProvider();
    public boolean forceHandoffProvider(String providerId, GPrimitive profile);
    public void overrideProviderConfig(String providerId, GPrimitive newConfig);
    public void setActive(boolean active);
    public void setHandoffProvider(GHandoffProviderPrivate provider);
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
