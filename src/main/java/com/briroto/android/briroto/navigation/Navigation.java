/*
 * Keeps the list of installed apps that can open map locations and starts routing in the one the
 * user picked. The lazily created instance builds the list from apps that answer a geo VIEW
 * intent, skipping this app and appending a "None" entry. It also registers a package receiver
 * that rebuilds the list whenever packages are added, removed or changed. The choice is stored as
 * a package name in preferences, and getSelectedApp resolves it against the list, falling back to
 * Google Maps or the first entry. routeTo then picks the URL format by package name.
 */
package com.briroto.android.briroto.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.briroto.android.briroto.G;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Navigation
{
    /**
     * Packages left out of the list, so the app does not offer itself as a navigation target.
     */
    private static final String[] PACKAGE_SKIP_LIST = {"com.briroto.android.briroto"};
    private static final String KEY_PREF_NAV_APP = "pref_nav_app";
    private static final String GOOGLE_MAPS_PACKAGE_NAME = "com.google.android.apps.maps";
    private static final String WAZE_PACKAGE_NAME = "com.waze";

    private static Navigation _instance;
    private List<NavigationApp> _navigationApps;

    public static Navigation instance()
    {
        if (_instance == null)
        {
            _instance = new Navigation();
        }

        return _instance;
    }

    private Navigation()
    {
        initAvailableApps();

        registerForUninstallBroadcastEvent();
    }

    private void initAvailableApps()
    {
        // Each call assigns a fresh list, so a list returned earlier by getAvailableNavigationApps
        // keeps its old entries after a refresh.
        _navigationApps = new ArrayList<>();

        PackageManager pm = G.get().getPackageManager();
        // The coordinates do not matter; the intent only asks which activities can view a geo URI.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
        List<ResolveInfo> list = pm.queryIntentActivities(mapIntent, 0);

        if (list != null && list.size() > 0)
        {
            for (ResolveInfo info : list)
            {
                boolean toBeSkipped = false;
                for (String packageName : PACKAGE_SKIP_LIST)
                {
                    if (Helpers.safeEquals(info.activityInfo.packageName, packageName))
                    {
                        toBeSkipped = true;
                        break;
                    }
                }

                if (!toBeSkipped)
                {
                    _navigationApps.add(new NavigationApp(pm, info));
                }
            }
        }

        // add the "None" option
        _navigationApps.add(new NavigationApp(pm, null));
    }

    public List<NavigationApp> getAvailableNavigationApps()
    {
        return _navigationApps;
    }

    public NavigationApp getSelectedApp()
    {
        NavigationApp selectedApp;
        // With no stored choice, the Google Maps package name is the one looked for.
        String selectedAppPackageName = G.get().getStringPref(KEY_PREF_NAV_APP, GOOGLE_MAPS_PACKAGE_NAME);
        for (NavigationApp currApp : _navigationApps)
        {
            if (Helpers.safeEquals(currApp.getPackageName(), selectedAppPackageName))
            {
                return currApp;
            }
        }

        // Reached when the stored package is not in the list; the fallback is saved so later calls
        // match it directly.
        selectedApp = getDefaultApp();
        if (selectedApp != null)
        {
            setSelectedApp(selectedApp); // store the default as a selected value in preferences
        }

        return selectedApp;
    }

    /**
     * Returns google maps app in the available apps list or
     * the 1st available app if google maps is not available
     */
    private NavigationApp getDefaultApp()
    {
        for (NavigationApp currApp : _navigationApps)
        {
            if (Helpers.safeEquals(currApp.getPackageName(), GOOGLE_MAPS_PACKAGE_NAME))
            {
                return currApp;
            }
        }

        // The "None" entry is always appended, so the list has at least one entry and this get
        // does not fail. With no map apps installed, it returns "None".
        return _navigationApps.get(0);
    }

    public void setSelectedApp(NavigationApp app)
    {
        G.get().putPref(KEY_PREF_NAV_APP, app.getPackageName());
        G.get().commitPrefs();
    }

    public boolean routeTo(NavigationApp app, Context context, double latitude, double longitude)
    {
        boolean result;
        // Only Google Maps and Waze get their own URL formats. Every other package, including the
        // empty name of the "None" entry, goes to defaultRoute, and every branch returns true.
        switch (app.getPackageName())
        {
            case GOOGLE_MAPS_PACKAGE_NAME:
                result = googleMapsRoute(context, latitude, longitude);
                break;
            case WAZE_PACKAGE_NAME:
                result = wazeRoute(context, latitude, longitude);
                break;
            default:
                result = defaultRoute(app, context, latitude, longitude);
        }

        return result;
    }

    private boolean googleMapsRoute(Context context, double latitude, double longitude)
    {
        String urlText = "https://www.google.com/maps/dir/?api=1&";

        // Locale.US keeps a dot as the decimal separator whatever the device locale; for example,
        // 48.8584 is written as "48.8584000".
        String destination = String.format(Locale.US, "destination=%.7f,%.7f", latitude, longitude);
        urlText += destination;

        Uri urlUri = Uri.parse(urlText);

        Intent intent = new Intent(Intent.ACTION_VIEW, urlUri);
        context.startActivity(intent);
        return true;
    }

    private boolean wazeRoute(Context context, double latitude, double longitude)
    {
        String urlText = String.format(Locale.US, "https://www.waze.com/ul?ll=%.7f,%.7f&navigate=yes&zoom=17", latitude, longitude);
        Uri urlUri = Uri.parse(urlText);

        Intent intent = new Intent(Intent.ACTION_VIEW, urlUri);
        // Restricts resolution to Waze instead of letting the system pick any handler for the
        // link.
        intent.setPackage(WAZE_PACKAGE_NAME);
        context.startActivity(intent);
        return true;
    }

    private boolean defaultRoute(NavigationApp selectedApp, Context context, double latitude, double longitude)
    {
        String uri = String.format(Locale.US, "geo:%f,%f", latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(selectedApp.getPackageName());
        // Required when starting an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static void refreshAvailableApps(Navigation instance)
    {
        instance.initAvailableApps();
    }

    private void registerForUninstallBroadcastEvent()
    {
        BroadcastReceiver receiver = new AppUninstallReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addDataScheme("package");
        // Registered once per instance on the application context; this class has no matching
        // unregister call.
        G.get().getApplicationContext().registerReceiver(receiver, filter);
    }

    public class AppUninstallReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Navigation.refreshAvailableApps(Navigation.this);
        }
    }
}
