package com.briroto.android.briroto.firebase.analytics;

import android.os.Bundle;

import com.briroto.android.briroto.G;

/**
 * Class specifically for tracking user discovery of Private Groups
 */
public class PrivateGroupDiscovery {

    private final static String PREF_GROUP_DISCOVERY = "PrGrpDiscovery";

    // Singleton referent to object
    private static PrivateGroupDiscovery _instance;

    /**
     * Returns the one and only instance of this class in existence.
     *
     * @return Our only instance.
     */
    public static PrivateGroupDiscovery instance()
    {
        // Do we have one yet? If not, make one!
        if ( null == _instance )
        {
            _instance = new PrivateGroupDiscovery();
        }

        return _instance;
    }

    /**
     * Checks if it's the first time the user discovers private groups. If so, we send the private_groups_discovered event
     */
    public void sendIfFirstDiscovery() {
        // The pref defaults to false, so a fresh install counts as undiscovered.
        boolean prGrpDiscovered = G.get().getBoolPref(PREF_GROUP_DISCOVERY,false);
        if(!prGrpDiscovered) {
            // The pref is committed before logging. This stops the event from being attempted
            // again even if logging throws, and a failed send is not retried.
            G.get().putPref(PREF_GROUP_DISCOVERY, true);
            G.get().commitPrefs();

            try {
                Bundle bundle = new Bundle();
                FirebaseAnalyticsManager.instance().logEvent("private_groups_discovered", bundle);
            } catch (Exception e) {
            }
        }
    }
}
