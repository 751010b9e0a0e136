package com.briroto.android.map;

import com.briroto.android.hal.Helpers;

/**
 * Keys and values of the map configuration and style primitives, the stock drawable names a
 * provider resolves (resource names of the map resources) and the path z-indexes.
 */
public class MapConstants
{
    //  Configuration keys and values.
    public static String CONFIGURATION_SPEED_KEY() { return Helpers.staticString("speed"); }
    public static String CONFIGURATION_SPEED_KPH() { return Helpers.staticString("kph"); }
    public static String CONFIGURATION_SPEED_MPH() { return Helpers.staticString("mph"); }
    public static String CONFIGURATION_SPEED_HIDDEN() { return Helpers.staticString("hidden"); }
    public static String CONFIGURATION_LOGO_KEY() { return Helpers.staticString("logo"); }
    public static String CONFIGURATION_TEXT_SIZE_KEY() { return Helpers.staticString("text_size"); }
    public static String CONFIGURATION_MINIMUM_SPAN_KEY() { return Helpers.staticString("minimum_span"); }
    public static double CONFIGURATION_MINIMUM_SPAN_DEFAULT() { return 0.005; }
    public static String CONFIGURATION_STALE_USER_MODE_KEY() { return Helpers.staticString("stale_user_mode"); }
    public static String CONFIGURATION_HYBRID_MODE_KEY() { return Helpers.staticString("hybrid_mode"); }

    //  Logo keys (sizes and paddings are packed as width * 1000 + height).
    public static String LOGO_POSITION_KEY() { return Helpers.staticString("logo_position"); }
    public static String LOGO_PACKED_SIZE_KEY() { return Helpers.staticString("logo_packed_size"); }
    public static String LOGO_PACKED_PADDING_KEY() { return Helpers.staticString("logo_packed_padding"); }
    public static String LOGO_ALPHA_KEY() { return Helpers.staticString("logo_alpha"); }

    //  Padding keys (dips) inside the "padding" configuration entry.
    public static String PADDING_TOP_KEY() { return Helpers.staticString("padding_top"); }
    public static String PADDING_RIGHT_KEY() { return Helpers.staticString("padding_right"); }
    public static String PADDING_BOTTOM_KEY() { return Helpers.staticString("padding_bottom"); }
    public static String PADDING_LEFT_KEY() { return Helpers.staticString("padding_left"); }

    //  Style keys.
    public static String STYLE_ALLOW_BRANDING_KEY() { return Helpers.staticString("allow_branding"); }
    public static String STYLE_BUBBLE_TEXT_COLOR_KEY() { return Helpers.staticString("bubble_text_color"); }
    public static String STYLE_PRIMARY_COLOR_KEY() { return Helpers.staticString("primary_color"); }
    public static String STYLE_SECONDARY_COLOR_KEY() { return Helpers.staticString("secondary_color"); }
    public static String STYLE_DESTINATION_VISIBLE_KEY() { return Helpers.staticString("destination_visible"); }
    public static String STYLE_DESTINATION_BUBBLE_VISIBLE_KEY() { return Helpers.staticString("destination_bubble_visible"); }
    public static String STYLE_DESTINATION_COLOR_KEY() { return Helpers.staticString("destination_color"); }
    public static String STYLE_DESTINATION_CUSTOM_LABEL_KEY() { return Helpers.staticString("destination_custom_label"); }
    public static String STYLE_SELF_DESTINATION_COLOR_KEY() { return Helpers.staticString("self_destination_color"); }
    public static String STYLE_EXPIRED_COLOR_KEY() { return Helpers.staticString("expired_color"); }
    public static String STYLE_SELF_EXPIRED_COLOR_KEY() { return Helpers.staticString("self_expired_color"); }
    public static String STYLE_ROUTE_VISIBLE_KEY() { return Helpers.staticString("route_visible"); }
    public static String STYLE_ROUTE_COLOR_KEY() { return Helpers.staticString("route_color"); }
    public static String STYLE_SELF_ROUTE_COLOR_KEY() { return Helpers.staticString("self_route_color"); }
    public static String STYLE_ROUTE_WIDTH_KEY() { return Helpers.staticString("route_width"); }
    public static String STYLE_TRAIL_VISIBLE_KEY() { return Helpers.staticString("trail_visible"); }
    public static String STYLE_TRAIL_COLOR_KEY() { return Helpers.staticString("trail_color"); }
    public static String STYLE_SELF_TRAIL_COLOR_KEY() { return Helpers.staticString("self_trail_color"); }
    public static String STYLE_TRAIL_WIDTH_KEY() { return Helpers.staticString("trail_width"); }
    public static String STYLE_SELF_TRAIL_WIDTH_KEY() { return Helpers.staticString("self_trail_width"); }
    public static String STYLE_USER_ICON_VISIBLE_KEY() { return Helpers.staticString("user_icon_visible"); }
    public static String STYLE_USER_ICON_COLOR_KEY() { return Helpers.staticString("user_icon_color"); }
    public static String STYLE_SELF_USER_ICON_COLOR_KEY() { return Helpers.staticString("self_user_icon_color"); }
    public static String STYLE_USER_BUBBLE_VISIBLE_KEY() { return Helpers.staticString("user_bubble_visible"); }
    public static String STYLE_USER_AVATAR_VISIBLE_KEY() { return Helpers.staticString("user_avatar_visible"); }
    public static String STYLE_USER_TRAVEL_MODE_VISIBLE_KEY() { return Helpers.staticString("user_travel_mode_visible"); }

    //  Stock drawables (names of the map resource drawables).
    public static String DRAWABLE_DEFAULT_DOT_COLORABLE() { return Helpers.staticString("marker_dot_plain"); }
    public static String DRAWABLE_DEFAULT_ARROW_COLORABLE() { return Helpers.staticString("marker_arrow_plain"); }
    public static String DRAWABLE_DEFAULT_AIRPLANE_COLORABLE() { return Helpers.staticString("marker_inflight_plain"); }
    public static String DRAWABLE_DEFAULT_DESTINATION_COLORABLE() { return Helpers.staticString("marker_destination_plain"); }
    public static String DRAWABLE_DEFAULT_BUBBLE() { return Helpers.staticString("bubble_default"); }

    //  Path z-indexes: highlighted paths over the others.
    public static float Z_INDEX_BACKGROUND() { return 0.0f; }
    public static float Z_INDEX_FOREGROUND() { return 1.0f; }
}
