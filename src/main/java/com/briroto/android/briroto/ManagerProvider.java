package com.briroto.android.briroto;

import com.briroto.android.api.GGroupManager;

/**
 * Short ways to the core's group manager and the activity on top.
 */
public class ManagerProvider
{
    public static GGroupManager getGroupManager()
    {
        return G.get().getBriroto().getGroupManager();
    }

    public static GActivity getCurrentActivity()
    {
        return G.get().getWindowManager().getCurrentActivity();
    }
}
