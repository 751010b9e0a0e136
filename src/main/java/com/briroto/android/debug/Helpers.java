package com.briroto.android.debug;

import android.content.Context;
import android.content.res.Resources;

/**
 * Size helpers of the debug screens: dp to pixels with the display density recorded by
 * initScale (the system density until then).
 */
public class Helpers
{
    private static float _density = Resources.getSystem().getDisplayMetrics().density;

    public static void initScale(Context context)
    {
        _density = context.getResources().getDisplayMetrics().density;
    }

    public static int getDip(int dp)
    {
        return (int)(dp * _density + 0.5f);
    }
}
