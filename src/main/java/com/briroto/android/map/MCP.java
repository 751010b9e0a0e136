package com.briroto.android.map;

import com.briroto.android.hal.Helpers;

/**
 * Map constants used inside the map package: logo type key, alternate view keys and the
 * default colours ("#RRGGBB").
 */
public class MCP
{
    public static String LOGO_TYPE_KEY() { return Helpers.staticString("logo_type"); }

    public static String ALT_VIEW_KEY_URL() { return Helpers.staticString("url"); }
    public static String ALT_VIEW_KEY_INVITE_CODE() { return Helpers.staticString("invite_code"); }

    public static String COLOR_BRIROTO_BLACK() { return Helpers.staticString("#000000"); }
    public static String COLOR_BRIROTO_DARK_GREY() { return Helpers.staticString("#636363"); }
    public static String COLOR_BRIROTO_GREY() { return Helpers.staticString("#999999"); }
    public static String COLOR_BRIROTO_GREEN() { return Helpers.staticString("#4CAF50"); }
    public static String COLOR_BRIROTO_LIGHT_BLUE() { return Helpers.staticString("#64B5F6"); }
    public static String COLOR_BRIROTO_ORANGE() { return Helpers.staticString("#FF9800"); }
}
