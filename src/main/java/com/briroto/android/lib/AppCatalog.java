/*
 * Builds the list of launchable app entries for the current OS, each an AppLaunchInfo with a
 * subtype, name, cached icon and install and launch settings. getAppCatalog checks the platform
 * name: "ios" gets two entries, "android" gets one, and any other name gets an empty vector. Icons
 * are CachedImage objects tied to the briroto image cache, so every builder needs the caller's
 * briroto.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GApplication;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Platform;

//-----------------------------------------------------------------------------------------------
// CLASS DEFINITION
//-----------------------------------------------------------------------------------------------

/**
 * AppCatalog defines a hard-coded list of supported apps per platform.
 */
public class  AppCatalog implements GCommon
{
    // Constants
    public static final int FLAG_BIT = 0x10000000;

    //-------------------------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------------------------
    public static void addMessagesApp(GBrirotoPrivate briroto, GVector<GApplication> apps)
    {
        // Entry with launch mode "none": the install scheme, install URI and launch URI all stay
        // null.
        AppLaunchInfo messagext = new AppLaunchInfo();
        messagext.setSubtype(staticString("messagext"));
        messagext.setName(staticString("iMessage App Extension"));
        messagext.setIcon(createIcon(briroto, staticString("http://cdn.iconhost.example/icons/imessage.png")));
        messagext.setInstallScheme(null);
        messagext.setInstallUri(null);
        messagext.setLaunchMode(staticString("none"));
        messagext.setLaunchUri(null);
        apps.addElement(messagext);
    }

    //-------------------------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------------------------
    public static void addIosApps(GBrirotoPrivate briroto, GVector<GApplication> apps)
    {
        // Same first entry as addMessagesApp, built again here so the iOS list also starts with
        // it.
        AppLaunchInfo messagext = new AppLaunchInfo();
        messagext.setSubtype(staticString("messagext"));
        messagext.setName(staticString("iMessage App Extension"));
        messagext.setIcon(createIcon(briroto, staticString("http://cdn.iconhost.example/icons/imessage.png")));
        messagext.setInstallScheme(null);
        messagext.setInstallUri(null);
        messagext.setLaunchMode(staticString("none"));
        messagext.setLaunchUri(null);
        apps.addElement(messagext);

        // Entry with launch mode "uri": it sets an install scheme but leaves the install URI null.
        // Its launchUri is a template holding a %TEXT% placeholder, which is not filled in here.
        AppLaunchInfo whatsapp = new AppLaunchInfo();
        whatsapp.setSubtype(staticString("whatsapp"));
        whatsapp.setName(staticString("WhatsApp Messenger"));
        whatsapp.setIcon(createIcon(briroto, staticString("https://www.whatsappbrand.com/apple-icon-180x180.png")));
        whatsapp.setInstallScheme(staticString("whatsapp:"));
        whatsapp.setInstallUri(null);
        whatsapp.setLaunchMode(staticString("uri"));
        whatsapp.setLaunchUri(staticString("whatsapp://send?text=%TEXT%"));
        apps.addElement(whatsapp);
    }

    // Returns the given string unchanged
    public static String staticString(String s)
    {
        return s;
    }

    public static GImage createIcon(GBrirotoPrivate briroto, String uri)
    {
        // Each call makes a new image object, so every entry gets its own icon even when two share
        // a URI. Attaching the cache is what links the icon to briroto's image cache.
        GImagePrivate icon = new CachedImage(uri, null);
        icon.attachCache(briroto.getImageCache());
        return icon;
    }

    public static GVector<GApplication> getAppCatalog(GBrirotoPrivate briroto)
    {
        // A new vector is built on every call, so a caller can change it without affecting later
        // calls.
        GVector<GApplication> apps = new GVector<GApplication>();
        // The name is compared exactly, so a value in any other case, such as "iOS", falls through
        // to the empty list.
        String os = Platform.getOsName();
        if (os.equals("ios"))
        {
            addIosApps(briroto, apps);
        }
        else if (os.equals("android"))
        {
            addMessagesApp(briroto, apps);
        }

        return apps;
    }
}
