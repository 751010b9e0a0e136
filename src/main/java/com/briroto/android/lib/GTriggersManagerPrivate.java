package com.briroto.android.lib;

import com.briroto.android.api.GTriggersManager;
import com.briroto.android.core.GProximityListener;

public interface GTriggersManagerPrivate extends GTriggersManager, GProximityListener
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
