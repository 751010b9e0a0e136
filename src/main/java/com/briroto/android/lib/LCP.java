package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Constants of the lite core (BrirotoLite): its build name and the config key that records that
 * the intro was shown.
 */
public class LCP
{
    public static String BUILD_NAME()
    {
        return Helpers.staticString("lite");
    }

    public static String CONFIG_INTRO_KEY()
    {
        return Helpers.staticString("lite_intro_presented");
    }
}
