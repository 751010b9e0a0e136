package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.core.GCommon;

public interface GDefinedRouteStorage extends GCommon
{
    public void invalidateCache(String path);
    public void extract(GDefinedRoute definedRoute, String path);
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
