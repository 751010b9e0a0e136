package com.briroto.android.briroto;

/**
 * Briroto resources are accessed via this class.
 */
public final class R {

    /**
     * Predefined resource identifiers
     */
    public static final class id {
        public static int view_status = 2131297451;
        public static int view_tag = 2131297452;
        public static int view_animator_buttons = 2131297447;
        public static int view_animator_views = 2131297448;
        public static int view_group = 2131297449;
        public static int toggle_share_my_location = 2131297416;
        public static int toggle_quick_share = 2131297414;
        public static int toggle_notification_sounds = 2131297413;
        public static int toggle_developer_mode = 2131297409;
        public static int toggle_expire_on_arrival = 2131297410;
        public static int toggle_g_timer = 2131297411;
        public static int toggle_metric_units = 2131297412;
        public static int toggle_debug_mode = 2131297407;
        public static int toggle_auto_activity = 2131297405;
        public static int toggle_advertisements = 2131297404;
        public static int toggle_delete_after_expire = 2131297408;
        public static int toggle_wake_lock = 2131297417;
        public static int toggle_battery_mode = 2131297406;
        public static int toggle_settings_broadcast_speed = 2131297415;
        public static int title_bar = 2131297401;
        public static int tip_dismiss_target = 2131297397;
        public static int title = 2131297398;
        public static int toolbar = 2131297418;
        public static int transport_mode = 2131297434;
        public static int type = 2131297436;
        public static int url_preview = 2131297441;
        public static int user_display_card = 2131297443;
        public static int user_id = 2131297444;
        public static int viewer_notification_header = 2131297460;
        public static int viewer_notification_section = 2131297461;
        public static int viewer_notification_settings = 2131297462;
        public static int viewing = 2131297463;
        public static int walk = 2131297468;
        public static int webView = 2131297469;
        public static int timer_section = 2131297396;
        public static int timer_display = 2131297395;
        public static int visible_members_recycler_view = 2131297465;
        public static int visible_members_title = 2131297466;
        public static int xoa_toggle = 2131297481;

        private id() {}
    }

    public static final class integer {
        public static int bottom_sheet_peek_height = 2131361795;

        private integer() {}
    }

    /**
     * Predefined resource identifiers
     */
    public static final class layout {
        public static int activity_airbiquity_driver_distraction = 2131492892;
        public static int activity_create_account = 2131492893;
        public static int activity_crop_image = 2131492894;
        public static int activity_delete_account = 2131492895;
        public static int activity_briroto = 2131492896;
        public static int activity_intent_create = 2131492897;
        public static int activity_intent_view = 2131492898;
        public static int activity_pairing = 2131492899;
        public static int activity_partner_setup = 2131492900;
        public static int activity_sdl_lock_screen = 2131492902;
        public static int appwidget_provider = 2131492905;
        public static int contact_added_item = 2131492912;
        public static int contact_picker_header = 2131492913;
        public static int contact_picker_item = 2131492914;
        public static int destination_header = 2131492933;
        public static int destination_item = 2131492934;
        public static int dialog_about = 2131492935;
        public static int dialog_ask_to_add_members = 2131492936;
        public static int dialog_avatar_picker = 2131492937;
        public static int dialog_card_activity = 2131492938;
        public static int dialog_choose_group = 2131492939;
        public static int dialog_choose_image_source = 2131492940;
        public static int dialog_claim = 2131492941;
        public static int dialog_confirm_delete_route = 2131492942;
        public static int dialog_confirm_join_card = 2131492943;
        public static int dialog_create_card = 2131492944;
        public static int dialog_create_shortcut = 2131492945;
        public static int dialog_enter_group_password = 2131492946;
        public static int dialog_favorite_actions = 2131492947;
        public static int dialog_briroto_pro = 2131492948;
        public static int dialog_group_beacon = 2131492949;
        public static int dialog_invites = 2131492950;
        public static int dialog_manual_login = 2131492951;
        public static int dialog_message_actions = 2131492952;
        public static int dialog_navigation_app_selection = 2131492953;
        public static int dialog_pairing_code = 2131492954;
        public static int dialog_premium_share_member_invite = 2131492955;
        public static int dialog_rate = 2131492956;
        public static int dialog_remove_member = 2131492957;
        public static int dialog_rename_favorite = 2131492958;
        public static int dialog_request_from_card = 2131492959;
        public static int dialog_route_name = 2131492960;
        public static int dialog_save_favorite = 2131492961;
        public static int dialog_select_from_list = 2131492962;
        public static int dialog_select_members = 2131492963;
        public static int dialog_send_progress = 2131492964;
        public static int dialog_set_nickname = 2131492965;
        public static int dialog_share_prompt = 2131492966;
        public static int dialog_start_tag = 2131492967;
        public static int dialog_tell_a_friend = 2131492968;
        public static int dialog_test_send = 2131492969;
        public static int dialog_view_briroto = 2131492970;
        public static int dialog_view_tag = 2131492971;
        public static int dialog_viewer_notification_settings = 2131492972;
        public static int dialog_viewers = 2131492973;
        public static int dialog_whitelist_explain = 2131492974;
        public static int drawer_divider = 2131492975;
        public static int drawer_group = 2131492976;
        public static int drawer_header = 2131492977;
        public static int drawer_item = 2131492978;
        public static int drawer_sticky_item = 2131492979;
        public static int flat_button = 2131492981;
        public static int flat_button_divider = 2131492982;
        public static int ford_parking_on = 2131492983;
        public static int fragment_account_created = 2131492984;
        public static int fragment_calendar = 2131492985;
        public static int fragment_card_detail = 2131492986;
        public static int fragment_card_map = 2131492987;
        public static int fragment_configurator = 2131492988;
        public static int fragment_configure_premium_invite = 2131492989;
        public static int fragment_configure_premium_tag = 2131492990;
        public static int fragment_configure_route = 2131492991;
        public static int fragment_consent = 2131492992;
        public static int fragment_create = 2131492993;
        public static int fragment_create_account = 2131492994;
        public static int fragment_create_basic_tag = 2131492995;
        public static int fragment_create_or_join_tag = 2131492996;
        public static int fragment_create_premium_invite = 2131492997;
        public static int fragment_create_premium_tag = 2131492998;
        public static int fragment_debug = 2131492999;
        public static int fragment_destination = 2131493000;
        public static int fragment_duration = 2131493001;
        public static int fragment_edit_card = 2131493002;
        public static int fragment_eeadetection = 2131493003;
        public static int fragment_group_request_recipients = 2131493004;
        public static int fragment_join_basic_tag = 2131493005;
        public static int fragment_list = 2131493006;
        public static int fragment_manage_routes = 2131493007;
        public static int fragment_manage_tag_members = 2131493008;
        public static int fragment_map = 2131493009;
        public static int fragment_message = 2131493010;
        public static int fragment_message_received = 2131493011;
        public static int fragment_phone_number_entry = 2131493012;
        public static int fragment_places = 2131493013;
        public static int fragment_poi_details = 2131493014;
        public static int fragment_premium_tag_map = 2131493015;
        public static int fragment_privacy = 2131493016;
        public static int fragment_purchase_confirmation = 2131493017;
        public static int fragment_purchase_premium_feature = 2131493018;
        public static int fragment_recipients = 2131493019;
        public static int fragment_recycler_view = 2131493020;
        public static int fragment_request_configurator = 2131493021;
        public static int fragment_settings = 2131493022;
        public static int fragment_user_details = 2131493023;
        public static int fragment_verification_address = 2131493024;
        public static int fragment_verification_code = 2131493025;
        public static int fragment_verification_verified = 2131493026;
        public static int group_invite_item = 2131493035;
        public static int intent_create_recipient = 2131493042;
        public static int item_activity = 2131493043;
        public static int item_add_home = 2131493044;
        public static int item_assigned_tag = 2131493045;
        public static int item_calendar_event = 2131493046;
        public static int item_calendar_lookahead_label = 2131493047;
        public static int item_country = 2131493048;
        public static int item_defined_route = 2131493049;
        public static int item_favorite = 2131493050;
        public static int item_g_action = 2131493051;
        public static int item_linked_account = 2131493052;
        public static int item_manage_defined_route = 2131493053;
        public static int item_map_layers_dialog = 2131493054;
        public static int item_map_selection = 2131493055;
        public static int item_member_avatar = 2131493056;
        public static int item_member_detail = 2131493057;
        public static int item_member_simple = 2131493058;
        public static int item_member_viewer = 2131493059;
        public static int item_navigation_app = 2131493060;
        public static int item_not_signed_in_label = 2131493061;
        public static int item_owned_tag = 2131493062;
        public static int item_place = 2131493063;
        public static int item_route_stop = 2131493064;
        public static int item_share_member = 2131493065;
        public static int item_sign_in = 2131493066;
        public static int item_tag_member = 2131493067;
        public static int item_user_place = 2131493068;
        public static int message_item = 2131493096;
        public static int oauth_web_view = 2131493144;
        public static int progress_spinner = 2131493147;
        public static int quick_item_event = 2131493148;
        public static int recipient_item = 2131493149;
        public static int send_progress_invite_item = 2131493154;
        public static int smartbulletin_intro = 2131493155;
        public static int smartbulletin_list_row = 2131493156;
        public static int smartbulletin_provider = 2131493157;
        public static int sticky_divider = 2131493159;
        public static int ticket_invite_item = 2131493162;
        public static int toast = 2131493163;
        public static int user_page = 2131493164;
        public static int view_avatar_with_state = 2131493165;
        public static int view_branding_banner = 2131493166;
        public static int view_g_menu = 2131493167;
        public static int view_map_selector = 2131493168;
        public static int view_single_member = 2131493169;
        public static int view_user_display_card = 2131493170;
        public static int viewer_item = 2131493171;

        private layout() {}
    }

    public static final class menu {
        public static int bottom_navigation_menu = 2131623936;
        public static int card_details = 2131623937;
        public static int card_map = 2131623938;
        public static int debug = 2131623940;
        public static int drawer_create = 2131623941;
        public static int drawer_main_map_actions = 2131623942;
        public static int drawer_tag_actions = 2131623943;
        public static int edit_card = 2131623944;
        public static int preview = 2131623945;
        public static int save = 2131623946;
        public static int select_members = 2131623947;
        public static int settings = 2131623948;
        public static int share = 2131623949;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_background = 2131689473;
        public static int ic_launcher_foreground = 2131689474;
        public static int ic_launcher_monochrome = 2131689475;

        private mipmap() {}
    }

    public static final class plurals {
        public static int calendar_participants_1d = 2131755008;
        public static int common_days_1d = 2131755009;
        public static int common_hours_1d = 2131755010;
        public static int common_minutes_1d = 2131755011;
        public static int common_seconds_1d = 2131755012;

        private plurals() {}
    }

    public static final class raw {
        public static int arrival = 2131820544;
        public static int low_battery = 2131820549;
        public static int received = 2131820557;
        public static int tags_lottie = 2131820559;
        public static int tags_lottie_dark = 2131820560;
        public static int premium_share_lottie = 2131820551;
        public static int premium_share_lottie_dark = 2131820552;
        public static int premium_tags_lottie = 2131820553;
        public static int premium_tags_lottie_dark = 2131820554;
        public static int private_group_lottie = 2131820555;
        public static int private_group_lottie_dark = 2131820556;
        public static int wearable = 2131820561;

        private raw() {}
    }

    public static final class string {
        public static int GRI_FORD_DSP_ACTIVE_BRIROTO                  = 2131886080;
        public static int GRI_FORD_DSP_ACTIVE_GLYMPSES                 = 2131886081;
        public static int GRI_FORD_DSP_ADDING_15_MINUTES               = 2131886082;
        public static int GRI_FORD_DSP_ADD_15_MINUTES                  = 2131886083;
        public static int GRI_FORD_DSP_BOTH                            = 2131886084;
        public static int GRI_FORD_DSP_CHOOSE_FAVORITE                 = 2131886085;
        public static int GRI_FORD_DSP_CHOOSE_HISTORY                  = 2131886086;
        public static int GRI_FORD_DSP_CHOOSE_RECIPIENT                = 2131886087;
        public static int GRI_FORD_DSP_EMAIL                           = 2131886088;
        public static int GRI_FORD_DSP_EXPIRING                        = 2131886089;
        public static int GRI_FORD_DSP_FACEBOOK                        = 2131886090;
        public static int GRI_FORD_DSP_FAVES                           = 2131886091;
        public static int GRI_FORD_DSP_FAVORITES                       = 2131886092;
        public static int GRI_FORD_DSP_FAVORITES_FOUND                 = 2131886093;
        public static int GRI_FORD_DSP_FAVORITE_FOUND                  = 2131886094;
        public static int GRI_FORD_DSP_FAVORITE_NUMBERED               = 2131886095;
        public static int GRI_FORD_DSP_GLYMPSES_FOUND                  = 2131886096;
        public static int GRI_FORD_DSP_BRIROTO_SENT_TO                 = 2131886097;
        public static int GRI_FORD_DSP_HAS_BEEN_VIEWED                 = 2131886098;
        public static int GRI_FORD_DSP_HISTORY                         = 2131886099;
        public static int GRI_FORD_DSP_MOBILE                          = 2131886100;
        public static int GRI_FORD_DSP_MODIFY                          = 2131886101;
        public static int GRI_FORD_DSP_MULTIPLE_ACTIVE_GLYMPSES        = 2131886102;
        public static int GRI_FORD_DSP_NOT_SIGNED_IN                   = 2131886103;
        public static int GRI_FORD_DSP_NO_AVAILABLE                    = 2131886104;
        public static int GRI_FORD_DSP_NO_CORRESPONDING                = 2131886105;
        public static int GRI_FORD_DSP_NO_HISTORY                      = 2131886106;
        public static int GRI_FORD_DSP_NO_SOCIAL                       = 2131886107;
        public static int GRI_FORD_DSP_ONE_ACTIVE_BRIROTO              = 2131886108;
        public static int GRI_FORD_DSP_RECIPIENTS_FOUND                = 2131886109;
        public static int GRI_FORD_DSP_SENDING                         = 2131886110;
        public static int GRI_FORD_DSP_SENDING_TO                      = 2131886111;
        public static int GRI_FORD_DSP_SEND_FACEBOOK                   = 2131886112;
        public static int GRI_FORD_DSP_SEND_FAVORITE_NUMBERED          = 2131886113;
        public static int GRI_FORD_DSP_SEND_BRIROTO                    = 2131886114;
        public static int GRI_FORD_DSP_SEND_NAMED                      = 2131886115;
        public static int GRI_FORD_DSP_SEND_TWITTER                    = 2131886116;
        public static int GRI_FORD_DSP_SEND_WITH_PRESET                = 2131886117;
        public static int GRI_FORD_DSP_SENT_AT                         = 2131886118;
        public static int GRI_FORD_DSP_SHOULD_SEND_FACEBOOK            = 2131886119;
        public static int GRI_FORD_DSP_SHOULD_SEND_FAVORITE_NUMBERED   = 2131886120;
        public static int GRI_FORD_DSP_SHOULD_SEND_NAMED               = 2131886121;
        public static int GRI_FORD_DSP_SHOULD_SEND_TWITTER             = 2131886122;
        public static int GRI_FORD_DSP_SOCIAL                          = 2131886123;
        public static int GRI_FORD_DSP_SPECIFIED                       = 2131886124;
        public static int GRI_FORD_DSP_TWITTER                         = 2131886125;
        public static int GRI_FORD_DSP_TWITTER_FACEBOOK                = 2131886126;
        public static int GRI_FORD_DSP_UNABLE_TO_SEND                  = 2131886127;
        public static int GRI_FORD_DSP_VIEWERS                         = 2131886128;
        public static int GRI_FORD_DSP_VIEWER_REMAINING                = 2131886129;
        public static int GRI_FORD_DSP_VIEWER_STATS                    = 2131886130;
        public static int GRI_FORD_DSP_YES                             = 2131886131;
        public static int GRI_FORD_PS_TTS_CUSTOM_SENT                  = 2131886132;
        public static int GRI_FORD_PS_TTS_FACEBOOK_SENT                = 2131886133;
        public static int GRI_FORD_PS_TTS_FAVORITE_SENT_MINUTE         = 2131886134;
        public static int GRI_FORD_PS_TTS_FAVORITE_SENT_MINUTES        = 2131886135;
        public static int GRI_FORD_PS_TTS_GLOBAL_HELP                  = 2131886136;
        public static int GRI_FORD_PS_TTS_MODIFY                       = 2131886137;
        public static int GRI_FORD_PS_TTS_TWITTER_SENT                 = 2131886138;
        public static int GRI_FORD_SB_TTS_CUSTOM_SENT                  = 2131886139;
        public static int GRI_FORD_SB_TTS_FACEBOOK_SENT                = 2131886140;
        public static int GRI_FORD_SB_TTS_FAVORITE_SENT_MINUTE         = 2131886141;
        public static int GRI_FORD_SB_TTS_FAVORITE_SENT_MINUTES        = 2131886142;
        public static int GRI_FORD_SB_TTS_GLOBAL_HELP                  = 2131886143;
        public static int GRI_FORD_SB_TTS_MODIFY                       = 2131886144;
        public static int GRI_FORD_SB_TTS_TWITTER_SENT                 = 2131886145;
        public static int GRI_FORD_TTS_ADDING_15_MINUTES               = 2131886146;
        public static int GRI_FORD_TTS_APP_NAME                        = 2131886147;
        public static int GRI_FORD_TTS_CHOOSE_FAVORITE                 = 2131886148;
        public static int GRI_FORD_TTS_CHOOSE_HISTORY                  = 2131886149;
        public static int GRI_FORD_TTS_CHOOSE_RECIPIENT                = 2131886150;
        public static int GRI_FORD_TTS_CHOOSE_SOCIAL                   = 2131886151;
        public static int GRI_FORD_TTS_EXPIRING                        = 2131886152;
        public static int GRI_FORD_TTS_BRIROTO_VIEWED                  = 2131886153;
        public static int GRI_FORD_TTS_BRIROTO_VIEWED_BY               = 2131886154;
        public static int GRI_FORD_TTS_MULTIPLE_CONTACTS               = 2131886155;
        public static int GRI_FORD_TTS_NO_AVAILABLE_FAVORITES          = 2131886156;
        public static int GRI_FORD_TTS_NO_AVAILABLE_RECIPIENTS         = 2131886157;
        public static int GRI_FORD_TTS_NO_FAVORITE_FOUND               = 2131886158;
        public static int GRI_FORD_TTS_NO_HISTORICAL_GLYMPSES          = 2131886159;
        public static int GRI_FORD_TTS_NO_RECIPIENTS                   = 2131886160;
        public static int GRI_FORD_TTS_NO_SOCIAL_RECIPIENTS            = 2131886161;
        public static int GRI_FORD_TTS_SHOULD_SEND                     = 2131886162;
        public static int GRI_FORD_TTS_SHOULD_SEND_FACEBOOK            = 2131886163;
        public static int GRI_FORD_TTS_SHOULD_SEND_TWITTER             = 2131886164;
        public static int GRI_FORD_TTS_SIGN_INTO_FACEBOOK              = 2131886165;
        public static int GRI_FORD_TTS_SIGN_INTO_TWITTER               = 2131886166;
        public static int GRI_FORD_TTS_SIGN_INTO_TWITTER_FACEBOOK      = 2131886167;
        public static int GRI_FORD_TTS_VIEWER_STATS_MINUTE             = 2131886168;
        public static int GRI_FORD_TTS_VIEWER_STATS_MINUTES            = 2131886169;
        public static int GRI_FORD_VR_15_MINUTES                       = 2131886170;
        public static int GRI_FORD_VR_ADD_15                           = 2131886171;
        public static int GRI_FORD_VR_ADD_15_MINUTES                   = 2131886172;
        public static int GRI_FORD_VR_APP_NAME                         = 2131886173;
        public static int GRI_FORD_VR_BOTH                             = 2131886174;
        public static int GRI_FORD_VR_EMAIL                            = 2131886175;
        public static int GRI_FORD_VR_EXPIRE                           = 2131886176;
        public static int GRI_FORD_VR_FACEBOOK                         = 2131886177;
        public static int GRI_FORD_VR_FAVORITE_NAMED                   = 2131886178;
        public static int GRI_FORD_VR_FAVORITE_NUMBERED                = 2131886179;
        public static int GRI_FORD_VR_BRIROTO_TO                       = 2131886180;
        public static int GRI_FORD_VR_HISTORY                          = 2131886181;
        public static int GRI_FORD_VR_MOBILE                           = 2131886182;
    }
}
