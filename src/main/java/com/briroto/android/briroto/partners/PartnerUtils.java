/*
 * Starts turn-by-turn routing to a latitude and longitude. It tries the Parrot integration when
 * running on Parrot, then the navigation app the user selected, and falls back to a maps web URL
 * opened from the current activity when neither reports success.
 */
package com.briroto.android.briroto.partners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briroto.android.api.GLocationManager;
import com.briroto.android.core.GLatLng;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.navigation.Navigation;
import com.briroto.android.briroto.navigation.NavigationApp;
import com.briroto.android.briroto.partners.parrot.ParrotUtils;
import com.briroto.android.lib.GBrirotoPrivate;

import java.util.Locale;

public class PartnerUtils
{
    private static void defaultRouteTo(double lat, double lng)
    {
        GBrirotoPrivate briroto = G.get().getBriroto();
        GLocationManager locationMgr = briroto.getLocationManager();
        String maps_uri = "http://maps.google.com/maps?";
        if (locationMgr != null)
        {
            GLatLng loc = locationMgr.getLocation();
            if ((loc != null) && loc.hasLocation())
            {
                 // Locale.US keeps a dot as the decimal separator. For example, 51.5 becomes
                 // 51.5000000 even on a device set to a comma locale. The start address is added
                 // only when a current fix exists. Otherwise the maps service picks the start.
                 maps_uri += String.format(Locale.US, "saddr=%.7f,%.7f&", loc.getLatitude(), loc.getLongitude());
            }
        }
        maps_uri += String.format(Locale.US, "daddr=%.7f,%.7f", lat, lng);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(maps_uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is started from the activity the window manager reports as current, not from
        // a passed-in context.
        G.get().getWindowManager().getCurrentActivity().startActivity(intent);
    }

    public static void routeTo(Context context, double lat, double lng)
    {
        boolean handled = false;

        if (ParrotUtils.runningOnParrot())
        {
            handled = ParrotUtils.routeTo(context, lat, lng);
        }

        // A selected navigation app is consulted even after Parrot handled the request, and its
        // result replaces handled. With no app selected, the Parrot result stands.
        NavigationApp navAppSelected = Navigation.instance().getSelectedApp();
        if (navAppSelected != null)
        {
            if (navAppSelected.isNone())
            {
                // User has chosen not to launch a routing app
                handled = true;
            }
            else
            {
                handled = Navigation.instance().routeTo(navAppSelected, context, lat, lng);
            }
        }

        if (!handled)
        {
            // This runs when Parrot is not present or failed and no navigation app is selected, or
            // when the selected app's routeTo returned false.
            defaultRouteTo(lat, lng);
        }
    }
}
