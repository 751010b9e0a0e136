/*
 * Posts the "Private groups discovered" event only on a call that finds the stored boolean
 * preference unset. The preference is set on that first run, so later calls do nothing while it
 * stays stored.
 */
package com.briroto.android.briroto.localytics;

import com.briroto.android.briroto.G;
import com.localytics.android.Localytics;

public class LocalyticsPrivateGroupDiscovery
{
    private static final String PREF_GROUP_DISCOVERY = "PrGrpDiscovery";
    private static LocalyticsPrivateGroupDiscovery _instance;

    public static LocalyticsPrivateGroupDiscovery instance()
    {
        if (null == _instance)
        {
            _instance = new LocalyticsPrivateGroupDiscovery();
        }

        return _instance;
    }

    public void sendIfFirstDiscovery()
    {
        boolean discovered = G.get().getBoolPref(PREF_GROUP_DISCOVERY, false);

        if (!discovered)
        {
            // The flag is written and committed before tagging, so even if tagging throws, later
            // calls will not try again.
            G.get().putPref(PREF_GROUP_DISCOVERY, true);
            G.get().commitPrefs();

            try
            {
                Localytics.tagEvent("Private groups discovered");
            }
            catch (Exception e)
            {
                // analytics failures are ignored
            }
        }
    }
}
