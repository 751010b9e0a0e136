package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GExtensionListener extends GCommon
{
    public void activated(GExtension extension);
    public void deactivated(GExtension extension);
}
