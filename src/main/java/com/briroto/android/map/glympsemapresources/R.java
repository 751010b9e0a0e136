package com.briroto.android.map.glympsemapresources;

public final class R {
    public static final class drawable {
        public static int bike = 2131230863;
        public static int bubble_default = 2131230892;
        public static int bus = 2131230893;
        public static int car = 2131230906;
        public static int empty = 2131230959;
        public static int briroto_logo_blue = 2131230996;
        public static int ic_baseline_person_72 = 2131231025;
        public static int ic_user_marker_active = 2131231162;
        public static int ic_user_marker_foreground = 2131231163;
        public static int ic_user_marker_inactive = 2131231164;
        public static int marker_arrow_plain = 2131231246;
        public static int marker_destination_plain = 2131231247;
        public static int marker_dot_plain = 2131231248;
        public static int marker_inflight_plain = 2131231249;
        public static int plane = 2131231382;
        public static int user_bubble = 2131231465;
        public static int walk = 2131231466;
    }

    public static final class id {
        public static int imageViewDestinationImage = 2131296812;
        public static int imageViewTransportMode = 2131296813;
        public static int imageViewUserIcon = 2131296814;
        public static int layoutDestinationBubble = 2131296865;
        public static int layoutHereDestinationBubble = 2131296866;
        public static int layoutHereUserBubble = 2131296867;
        public static int layoutUserBubble = 2131296868;
        public static int layoutUserBubbleText = 2131296869;
        public static int textViewAnnotationUserTitle = 2131297341;
        public static int textViewDestinationTitle = 2131297342;
        public static int textViewHereDestinationTitle = 2131297343;
        public static int textViewHereUserSubtitle = 2131297344;
        public static int textViewHereUserTitle = 2131297345;
        public static int textViewUserSubtitle = 2131297346;
        public static int textViewUserTitle = 2131297347;
    }

    public static final class layout {
        public static int annotation_user = 2131492904;
        public static int google_bubble_destination = 2131493032;
        public static int google_bubble_user = 2131493033;
        public static int google_marker_destination = 2131493034;
        public static int here_bubble_destination = 2131493036;
        public static int here_bubble_user = 2131493037;
    }

    public static final class string {
        public static int app_name = 2131886410;
        public static int google_map_key_not_provided = 2131886975;
        public static int google_maps_not_initialized = 2131886976;
        public static int google_maps_not_installed = 2131886977;
        public static int google_maps_ok = 2131886978;
        public static int google_play_services_out_of_date = 2131886979;
        public static int google_play_services_unavailable = 2131886980;
        public static int opengl_out_of_date = 2131887515;
    }

    public static final class style {
        public static int AppBaseTheme = 2131951629;
        public static int AppTheme = 2131951630;
    }
}
