package com.briroto.android.briroto.partners.parrot;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * The app running on a Parrot car unit (an Android head unit): routes go to the unit's own
 * navigation through a geo: intent.
 */
public class ParrotUtils
{
    public static boolean runningOnParrot()
    {
        return "parrot".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the unit's navigation was started.
     */
    public static boolean routeTo(Context context, double lat, double lng)
    {
        String uri = String.format(Locale.US, "geo:%.7f,%.7f?q=%.7f,%.7f", lat, lng, lat, lng);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }
}
