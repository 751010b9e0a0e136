package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GSiteConfigurationManager;

public interface GSiteConfigurationManagerPrivate extends GSiteConfigurationManager
{
    /**
     * Started with the public GBriroto, not GBrirotoPrivate as most managers here are.
     */
    public void start(GBriroto briroto);
    public void stop();
    public void addAlert(String title, long createdTime);
}
