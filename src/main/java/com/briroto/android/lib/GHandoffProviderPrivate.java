package com.briroto.android.lib;

import com.briroto.android.api.GHandoffProvider;
import com.briroto.android.core.GPrimitive;

public interface GHandoffProviderPrivate extends GHandoffProvider
{
    public void activateProvider();
    public void deactivateProvider();
    public GPrimitive getConfig();
    public boolean isForceable();
    public void setActive(boolean active);
    public void setProfile(GPrimitive profile);
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
