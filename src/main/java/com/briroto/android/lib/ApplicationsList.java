/*
 * Builds the fixed list of external applications offered on the current platform. generate asks
 * Platform for the OS name and fills a new vector with two entries for iOS or two for Android; any
 * other name gives an empty list. Both platforms share subtypes, names and icon images, so ids
 * match across platforms. Install and launch data differ: iOS entries launch by URI templates, and
 * Android entries launch by explicit activity intents.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GApplication;
import com.briroto.android.api.GImage;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Platform;

class ApplicationsList implements GCommon
{
    public static GVector<GApplication> generate(GBrirotoPrivate briroto)
    {
        GVector<GApplication> results = new GVector<GApplication>();

        // create applications appropriate to the current platform
        String os = Platform.getOsName();
        // Names are compared case-sensitively, so only these exact lower-case strings select a
        // platform.
        if (os.equals("ios"))
        {
            populateiOSApps(briroto, results);
        }
        else
        if (os.equals("android"))
        {
            populateAndroidApps(briroto, results);
        }

        return results;
    }

    private static void populateiOSApps(GBrirotoPrivate briroto, GVector<GApplication> results)
    {
        {
            GApplicationPrivate application = new Application();
            application.setSubtype(str("chaton"));
            application.setName(str("ChatOn"));
            // iOS entries use launch mode uri. The install scheme is a URL scheme, and the launch
            // URI carries placeholders such as %TEXT% and %URL% as literal text.
            application.setIcon(image(briroto, str("https://d2qgdsybzkcpgh.cloudfront.net/icons/chaton.png")));
            application.setInstallScheme(str("chaton:"));
            application.setInstallUri(str("http://itunes.com/apps/chaton"));
            application.setLaunchMode(str("uri"));            
            application.setLaunchUri(str("ChatON://sendTextMessage?text=%TEXT%&url=%URL%"));
            results.addElement(application);
        }

        {
            GApplicationPrivate application = new Application();
            application.setSubtype(str("kik"));
            application.setName(str("Kik Messenger"));
            application.setIcon(image(briroto, str("https://d2qgdsybzkcpgh.cloudfront.net/icons/kik.png")));
            application.setInstallScheme(str("card:"));
            application.setInstallUri(str("http://itunes.com/apps/kikmessenger"));
            application.setLaunchMode(str("uri"));
            application.setLaunchUri(str("card://kik.briroto.com#%GLY_ARGS%"));
            results.addElement(application);
        }
    }

    private static void populateAndroidApps(GBrirotoPrivate briroto, GVector<GApplication> results)
    {
        // ChatOn
        {
            GApplicationPrivate application = new Application();
            application.setSubtype(str("chaton"));
            application.setName(str("ChatOn"));
            application.setIcon(image(briroto, str("https://d2qgdsybzkcpgh.cloudfront.net/icons/chaton.png")));
            application.setInstallPackage(str("com.sec.chaton"));
            // Android entries use launch mode activity, with an explicit package and class, the
            // SEND action with text/plain, and a new-task flag.
            application.setLaunchMode(str("activity"));
            application.setLaunchPackage(str("com.sec.chaton"));
            application.setLaunchClassName(str("com.sec.chaton.BootstrapActivity"));
            application.setLaunchAction(str("android.intent.action.SEND"));
            application.setLaunchMimeType(str("text/plain"));
            application.setLaunchFlags(FLAG_ACTIVITY_NEW_TASK);
            // The same %TEXT% placeholder is passed under two extra names, each with argument type
            // 1.
            application.addLaunchArgument(1, str("android.intent.extra.TEXT"), str("%TEXT%"));
            application.addLaunchArgument(1, str("sms_body"), str("%TEXT%"));
            results.addElement(application);
        }

        // Kik
        {
            GApplicationPrivate application = new Application();
            application.setSubtype(str("kik"));
            application.setName(str("Kik Messenger"));
            application.setIcon(image(briroto, str("https://d2qgdsybzkcpgh.cloudfront.net/icons/kik.png")));
            application.setInstallPackage(str("kik.android"));
            application.setLaunchMode(str("activity"));
            application.setLaunchPackage(str("kik.android"));
            application.setLaunchClassName(str("kik.android.chat.activity.KikPlatformLanding"));
            application.setLaunchAction(str("android.intent.action.SEND"));
            application.setLaunchMimeType(str("text/plain"));
            application.setLaunchFlags(FLAG_ACTIVITY_NEW_TASK);
            application.addLaunchArgument(1, str("android.intent.extra.TEXT"), str("%TEXT%"));
            application.addLaunchArgument(1, str("sms_body"), str("%TEXT%"));
            results.addElement(application);
        }
    }

    public static GImage image(GBrirotoPrivate briroto, String url)
    {
        // Each call makes a new Image for the URL and attaches the image cache of the given
        // instance, so every generate call creates fresh icon objects.
        GImagePrivate image = new Image(url, null);
        image.attachCache(briroto.getImageCache());
        return image;
    }

    public static String str(String s)
    {
        // Returns its argument unchanged. Every string this class sets on an application goes
        // through it.
        return s;
    }

    /**
     * Same bit value as Android's Intent.FLAG_ACTIVITY_NEW_TASK, written here as a literal.
     */
    public static final int FLAG_ACTIVITY_NEW_TASK = 0x10000000;
}
