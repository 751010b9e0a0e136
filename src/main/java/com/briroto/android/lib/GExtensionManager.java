package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GExtensionManager extends GCommon
{
    public GArray<GExtension> getExtensions();
    public void add(GExtension extension);
    public void enable(GExtension extension, boolean enable);
    public void start(GBriroto briroto);
    public void stop();
    public void setActive(boolean active);
    public void setBrand(String brand);
}
