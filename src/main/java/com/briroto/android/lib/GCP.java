package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Ticket source names (GTicket.setSource), at most BaseApiRequest.MAX_SOURCE_LENGTH characters.
 */
public class GCP
{
    public static String SOURCE_URL() { return Helpers.staticString("url"); }
    public static String SOURCE_NEW() { return Helpers.staticString("new"); }
    public static String SOURCE_NEW_VR() { return Helpers.staticString("new_vr"); }
    public static String SOURCE_FAVORITE() { return Helpers.staticString("fav"); }
    public static String SOURCE_FAVORITE_VR() { return Helpers.staticString("fav_vr"); }
    public static String SOURCE_HISTORY() { return Helpers.staticString("hist"); }
    public static String SOURCE_HISTORY_VR() { return Helpers.staticString("hist_vr"); }
    public static String SOURCE_CONTACT_ADDRESS() { return Helpers.staticString("contact"); }
    public static String SOURCE_WRU_SMS() { return Helpers.staticString("wru_sms"); }
}
