package com.briroto.android.api;

public final class R {
    public static final class style {
        public static int NotificationText   = 2131952009;
        public static int NotificationTitle  = 2131952010;
    }

    public static final class string {
        public static int low_battey_warning = 2131887209;
        public static int eta_title = 2131886776;
        public static int click_to_view = 2131886499;
        public static int briroto_was_received = 2131886953;
        public static int group_invitation_was_received = 2131886988;
        public static int remaining_details = 2131887630;
        public static int reply_with_a_briroto = 2131887646;
        public static int remaining_title = 2131887631;
        public static int rate_limited = 2131887622;
        public static int click_to_expire = 2131886497;
        public static int arrived_at_destination = 2131886416;
        public static int request_was_received = 2131887660;
        public static int no_network_connection = 2131887469;
        public static int click_to_reply = 2131886498;
        public static int briroto_gdpr_message = 2131886937;
        public static int briroto_gdpr_accept = 2131886936;
        public static int remaining_title_briroto = 2131887632;
        public static int no_active_glympses = 2131887462;
    }

    public static final class plurals {
        public static int common_days_1d             = 2131755009;
    }

    public static final class drawable {
        public static int bg_wru = 2131230862;
        public static int glogo_v2 = 2131230992;
        public static int notification_low_battery = 2131231362;
        public static int notification_arrived = 2131231354;
        public static int notification_00 = 2131231343;
        public static int notification_01 = 2131231344;
        public static int notification_02 = 2131231345;
        public static int notification_03 = 2131231346;
        public static int notification_04 = 2131231347;
        public static int notification_05 = 2131231348;
        public static int notification_06 = 2131231349;
        public static int notification_07 = 2131231350;
        public static int notification_08 = 2131231351;
        public static int notification_09 = 2131231352;
        public static int notification_received = 2131231364;
        public static int notification_warning = 2131231368;
    }
}
