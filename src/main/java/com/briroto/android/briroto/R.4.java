package com.briroto.android.briroto;

public final class R {

    public static final class style {
        public static int ActionBarDark = 2131951616;
        public static int ActionBarLight = 2131951617;
        public static int Button_Dark = 2131951932;
        public static int FlatGreenButton = 2131951940;
        public static int FlatOrangeButton = 2131951941;
        public static int BrirotoEditTextEx = 2131951945;
        public static int BrirotoTheme = 2131951946;
        public static int BrirotoTheme11 = 2131951965;
        public static int BrirotoTheme19 = 2131951966;
        public static int BrirotoTheme21 = 2131951967;
        public static int BrirotoThemeBase = 2131951968;
        public static int BrirotoThemeBase_Dark = 2131951969;
        public static int BrirotoThemeParent = 2131951970;
        public static int BrirotoThemeParent_Dark = 2131951971;
        public static int BrirotoTheme_Create = 2131951947;
        public static int BrirotoTheme_Dark = 2131951948;
        public static int BrirotoTheme_DeleteActivity = 2131951949;
        public static int BrirotoTheme_DialogActivity = 2131951951;
        public static int BrirotoTheme_Main = 2131951952;
        public static int BrirotoTheme_Main11 = 2131951954;
        public static int BrirotoTheme_Main11_Dark = 2131951955;
        public static int BrirotoTheme_Main19 = 2131951956;
        public static int BrirotoTheme_Main19_Dark = 2131951957;
        public static int BrirotoTheme_Main21 = 2131951958;
        public static int BrirotoTheme_Main21_Dark = 2131951959;
        public static int BrirotoTheme_MainBase = 2131951960;
        public static int BrirotoTheme_MainBase_Dark = 2131951961;
        public static int BrirotoTheme_Main_Dark = 2131951953;
        public static int BrirotoTheme_PartnerSetup = 2131951962;
        public static int BrirotoTheme_Transparent = 2131951963;
        public static int BrirotoTheme_View = 2131951964;
        public static int TextAppearance_DialogMessage = 2131952248;
        public static int ThemeOverlay_App_BottomNavigationView = 2131952532;
        public static int Theme_App_Splash = 2131952335;
        public static int Widget_App_BottomNavigationView = 2131952694;
        public static int circleImageView = 2131953199;
        public static int fab_square_rounded = 2131953200;

        private style() {
        }
    }

    public static final class styleable {

        public static int CurvedGTimer_circle_color = 0;
        public static int CurvedGTimer_circle_fill = 1;
        public static int CurvedGTimer_circle_progress_color = 2;
        public static int CurvedGTimer_circle_stroke_width = 3;
        public static int CurvedGTimer_circle_x_radius = 4;
        public static int CurvedGTimer_circle_y_radius = 5;
        public static int CurvedGTimer_end_angle = 6;
        public static int CurvedGTimer_lock_enabled = 7;
        public static int CurvedGTimer_maintain_equal_circle = 8;
        public static int CurvedGTimer_max = 9;
        public static int CurvedGTimer_move_outside_circle = 10;
        public static int CurvedGTimer_pointer_alpha_ontouch = 11;
        public static int CurvedGTimer_pointer_color = 12;
        public static int CurvedGTimer_pointer_halo_border_width = 13;
        public static int CurvedGTimer_pointer_radius = 14;
        public static int CurvedGTimer_progress = 15;
        public static int CurvedGTimer_start_angle = 16;
        public static int CurvedGTimer_use_custom_radii = 17;
        public static int[] CurvedGTimer = {R.attr.circle_color, R.attr.circle_fill,
                R.attr.circle_progress_color, R.attr.circle_stroke_width, R.attr.circle_x_radius,
                R.attr.circle_y_radius, R.attr.end_angle, R.attr.lock_enabled,
                R.attr.maintain_equal_circle, R.attr.max, R.attr.move_outside_circle,
                R.attr.pointer_alpha_ontouch, R.attr.pointer_color, R.attr.pointer_halo_border_width,
                R.attr.pointer_radius, R.attr.progress, R.attr.start_angle, R.attr.use_custom_radii};

        public static int GAppTheme_activeShareBackgroundColor = 0;
        public static int GAppTheme_appBarBackgroundColor = 1;
        public static int GAppTheme_backgroundAccentColor = 2;
        public static int GAppTheme_backgroundCardColor = 3;
        public static int GAppTheme_backgroundPrimaryColor = 4;
        public static int GAppTheme_blueTextColor = 5;
        public static int GAppTheme_floatingButtonBackgroundColor = 6;
        public static int GAppTheme_primaryTextColor = 7;
        public static int GAppTheme_secondaryTextColor = 8;
        public static int GAppTheme_statusBarBackgroundColor = 9;
        public static int GAppTheme_tertiaryTextColor = 10;
        public static int[] GAppTheme = {
                R.attr.activeShareBackgroundColor, R.attr.appBarBackgroundColor,
                R.attr.backgroundAccentColor, R.attr.backgroundCardColor,
                R.attr.backgroundPrimaryColor, R.attr.blueTextColor,
                R.attr.floatingButtonBackgroundColor, R.attr.primaryTextColor,
                R.attr.secondaryTextColor, R.attr.statusBarBackgroundColor,
                R.attr.tertiaryTextColor};

        public static int BrirotoBusyImage_brirotoBusyImageStyle = 0;
        public static int[] BrirotoBusyImage = {R.attr.brirotoBusyImageStyle};

        public static int BrirotoEditTextEx_brirotoEditTextExStyle = 0;
        public static int[] BrirotoEditTextEx = {R.attr.brirotoEditTextExStyle};

        public static int BrirotoImageViewEx_background_color = 0;
        public static int BrirotoImageViewEx_border_color = 1;
        public static int BrirotoImageViewEx_border_width = 2;
        public static int BrirotoImageViewEx_brirotoImageViewEx = 3;
        public static int[] BrirotoImageViewEx = {R.attr.background_color, R.attr.border_color,
                R.attr.border_width, R.attr.brirotoImageViewEx};

        public static int BrirotoTimer_android_maxWidth = 0;
        public static int BrirotoTimer_android_maxHeight = 1;
        public static int BrirotoTimer_brirotoTimerStyle = 2;
        public static int[] BrirotoTimer = {android.R.attr.maxWidth, android.R.attr.maxHeight,
                R.attr.brirotoTimerStyle};

        public static int MapSelectionMenu_cancelView = 0;
        public static int[] MapSelectionMenu = {R.attr.cancelView};

        public static int ScrimInsetsView_brirotoInsetForeground = 0;
        public static int[] ScrimInsetsView = {R.attr.brirotoInsetForeground};

        private styleable() {
        }
    }

    public static final class xml {
        public static int appwidget_provider = 2132082688;
        public static int locales_config = 2132082692;
        public static int smartbulletin_provider = 2132082698;
        public static int static_app_shortcuts = 2132082699;
        public static int wearconfig = 2132082700;

        private xml() {
        }
    }

    public static final class string {
        public static int rn_feature_title_33_1 = 2131887670;
        public static int rn_feature_title_33_2 = 2131887671;
        public static int rn_title_33 = 2131887672;
        public static int route_is_assigned = 2131887673;
        public static int route_name = 2131887674;
        public static int route_name_conflict_1s = 2131887675;
        public static int route_not_assigned = 2131887676;
        public static int route_select_two_points = 2131887677;
        public static int routes_requires_premium_msg = 2131887678;
        public static int routes_tip = 2131887679;
        public static int santa_banner_subtitle = 2131887687;
        public static int santa_banner_title = 2131887688;
        public static int santa_tracker = 2131887689;
        public static int save_colors = 2131887690;
        public static int save_favorite_button = 2131887691;
        public static int save_favorite_desktop_shortcut = 2131887692;
        public static int save_favorite_prompt = 2131887693;
        public static int save_favorite_title = 2131887694;
        public static int save_route = 2131887695;
        public static int sdl_no_location_permission = 2131887696;
        public static int sdl_tts_you_can_say = 2131887697;
        public static int secondary_color = 2131887702;
        public static int secondary_tip = 2131887703;
        public static int see_plans = 2131887704;
        public static int select = 2131887705;
        public static int select_a_duration = 2131887706;
        public static int select_an_image = 2131887707;
        public static int select_category = 2131887708;
        public static int select_contacts = 2131887709;
        public static int select_email = 2131887710;
        public static int select_phone = 2131887711;
        public static int select_premium_share = 2131887712;
        public static int select_premium_share_message = 2131887713;
        public static int send_favorite = 2131887715;
        public static int send_invitation_to_view = 2131887716;
        public static int send_no_recipients = 2131887717;
        public static int send_progress_status_creating_briroto = 2131887718;
        public static int send_progress_status_creating_group = 2131887719;
        public static int send_progress_status_failed = 2131887720;
        public static int send_progress_status_modifying_briroto = 2131887721;
        public static int send_progress_status_sending_briroto = 2131887722;
        public static int send_progress_status_sending_group_invites = 2131887723;
        public static int send_progress_status_success = 2131887724;
        public static int sending_location_rationale = 2131887725;
        public static int service_name = 2131887726;
        public static int set = 2131887727;
        public static int set_nickname_button = 2131887728;
        public static int set_nickname_prompt = 2131887729;
        public static int set_nickname_title = 2131887730;
        public static int set_password = 2131887731;
        public static int set_share_time_to_eta = 2131887732;
        public static int setting_show_quick_share = 2131887733;
        public static int settings_battery_mode = 2131887734;
        public static int settings_battery_mode_help = 2131887735;
        public static int settings_broadcast_speed = 2131887736;
        public static int settings_broadcast_speed_help = 2131887737;
        public static int settings_dark_mode = 2131887738;
        public static int settings_data_privacy = 2131887739;
        public static int settings_delete_after_expire = 2131887740;
        public static int settings_delete_after_expire_help = 2131887741;
        public static int settings_evernote_help = 2131887742;
        public static int settings_expire_on_arrival = 2131887743;
        public static int settings_expire_on_arrival_help = 2131887744;
        public static int settings_facebook_help = 2131887745;
        public static int settings_feedback = 2131887746;
        public static int settings_fit_shortcut = 2131887747;
        public static int settings_fit_shortcut_help = 2131887748;
        public static int settings_g_timer = 2131887749;
        public static int settings_g_timer_help = 2131887750;
        public static int settings_help = 2131887751;
        public static int settings_language_debug = 2131887752;
        public static int settings_language_preview = 2131887753;
        public static int settings_metric_units = 2131887754;
        public static int settings_metric_units_help = 2131887755;
        public static int settings_nickname_hint = 2131887756;
        public static int settings_notification_sounds = 2131887757;
        public static int settings_notification_sounds_help = 2131887758;
        public static int settings_quick_share_help = 2131887759;
        public static int settings_rate_html = 2131887760;
        public static int settings_replay_intro = 2131887761;
        public static int settings_reset_intro = 2131887762;
        public static int settings_sdl_integration = 2131887763;
        public static int settings_sdl_integration_help = 2131887764;
        public static int settings_share_my_location = 2131887765;
        public static int settings_share_my_location_help = 2131887766;
        public static int settings_title = 2131887767;
        public static int settings_twitter_help = 2131887768;
        public static int settings_wru = 2131887769;
        public static int settings_wru_help = 2131887770;
        public static int setup_complete = 2131887771;
        public static int share_avatar_tip = 2131887772;
        public static int share_for = 2131887773;
        public static int share_header_tip = 2131887774;

        public static int share_location = 2131887775;
        public static int share_name_tip = 2131887776;
        public static int share_prices_1s_2s = 2131887777;
        public static int share_prompt_button = 2131887778;
        public static int share_prompt_duration_1s = 2131887779;
        public static int share_prompt_briroto_user = 2131887780;
        public static int share_prompt_briroto_user_1s = 2131887781;
        public static int share_prompt_requested_location = 2131887782;
        public static int share_prompt_requested_location_recipient_1s = 2131887783;
        public static int share_prompt_title = 2131887784;
        public static int share_prompt_unknown_user = 2131887785;
        public static int share_time = 2131887786;
        public static int share_to_group = 2131887787;
        public static int share_to_group_msg = 2131887788;
        public static int share_to_tag = 2131887789;
        public static int share_username_tip = 2131887790;
        public static int shares = 2131887791;
        public static int shares_prompt = 2131887792;
        public static int show_full_trail = 2131887793;
        public static int show_whats_new = 2131887794;
        public static int sign_in_message = 2131887797;
        public static int sign_in_to_create_group = 2131887798;
        public static int sign_out = 2131887799;
        public static int signin_help = 2131887800;
        public static int signin_import_from_facebook = 2131887801;
        public static int signin_import_from_twitter = 2131887802;

        public static int signin_nickname_hint = 2131887803;
        public static int single_user_description = 2131887804;
        public static int single_user_plan = 2131887805;
        public static int smartbulletin_intro = 2131887806;
        public static int smartbulletin_manage_favorites = 2131887807;
        public static int smartbulletin_prompt = 2131887808;
        public static int speed_setting_changed = 2131887810;
        public static int splash_paragraph1_common = 2131887811;

        public static int splash_paragraph2_common_1s = 2131887812;
        public static int splash_phone_details = 2131887813;
        public static int splash_phone_instructions = 2131887814;
        public static int start_a_tag = 2131887815;
        public static int start_using_now = 2131887816;
        public static int starting_at_1s = 2131887817;
        public static int status_1s = 2131887821;
        public static int stop_sharing = 2131887823;
        public static int submit = 2131887824;
        public static int subscription_has_been_updated = 2131887825;
        public static int subscription_unavailable = 2131887826;
        public static int subscriptions = 2131887827;
        public static int success = 2131887828;
        public static int tag_already_exists = 2131887831;
        public static int tag_available_1s = 2131887832;
        public static int tag_does_not_exist = 2131887833;
        public static int tag_members = 2131887834;
        public static int tag_members_tip = 2131887835;
        public static int tag_msg1 = 2131887836;
        public static int tag_name = 2131887837;
        public static int tag_prompt = 2131887838;
        public static int tag_specific_user_name = 2131887839;
        public static int tag_unavailable_1s = 2131887840;
        public static int tag_updated = 2131887841;
        public static int tags_prompt = 2131887842;
        public static int tap_to_edit = 2131887843;
        public static int tap_to_reconfirm = 2131887844;
        public static int tap_to_select = 2131887845;
        public static int tell_a_friend = 2131887846;
        public static int tell_a_friend_message = 2131887847;
        public static int tell_others_about_tag = 2131887848;
        public static int terms_of_use = 2131887850;
        public static int tertiary_color = 2131887851;
        public static int tertiary_tip = 2131887852;
        public static int test_send_count = 2131887853;
        public static int test_send_interval = 2131887854;
        public static int test_send_start = 2131887855;
        public static int test_send_stop = 2131887856;
        public static int test_send_title = 2131887857;
        public static int thirty_day_views_1s = 2131887858;
        public static int ticket_details = 2131887859;
        public static int ticket_no_name = 2131887860;
        public static int time_remaining_1s = 2131887861;
        public static int timer_button_modify = 2131887862;
        public static int timer_button_set = 2131887863;
        public static int timer_check_in = 2131887864;
        public static int timer_expire_now = 2131887865;
        public static int timer_expires_at = 2131887866;
        public static int timer_hour = 2131887867;
        public static int timer_hours = 2131887868;
        public static int timer_minute = 2131887869;
        public static int timer_minutes = 2131887870;
        public static int timer_modify_help = 2131887871;
        public static int timer_set_help = 2131887872;
        public static int timer_slide_to_set = 2131887873;
        public static int tip_another_favorite = 2131887874;
        public static int tip_demo_share = 2131887875;
        public static int tip_example_favorite = 2131887876;
        public static int tip_g_menu_open = 2131887877;
        public static int tip_left_nav_open = 2131887878;
        public static int toast_arrival = 2131887879;
        public static int toast_eta_failed = 2131887880;
        public static int toast_low_battery = 2131887881;
        public static int toast_received_glynpse = 2131887882;
        public static int toast_received_group = 2131887883;
        public static int toast_received_request = 2131887884;
        public static int toggle_off = 2131887885;
        public static int toggle_on = 2131887886;
        public static int too_many_attempts = 2131887887;

        public static int toyota_app_name = 2131887890;
        public static int toyota_brand = 2131887891;
        public static int try_customization_tools = 2131887892;
        public static int try_it_out = 2131887893;
        public static int twitter = 2131887894;
        public static int twitter_1s = 2131887895;
        public static int twitter_button = 2131887896;
        public static int twitter_channel = 2131887897;
        public static int twitter_error_generic = 2131887898;
        public static int twitter_error_generic_1d = 2131887899;
        public static int twitter_error_invalid_name_or_password = 2131887900;
        public static int twitter_key = 2131887901;
        public static int twitter_logging_in = 2131887902;
        public static int twitter_login_failed = 2131887903;
        public static int twitter_password = 2131887904;
        public static int twitter_secret = 2131887905;
        public static int twitter_title = 2131887906;
        public static int twitter_username = 2131887907;
        public static int unable_to_confirm = 2131887908;
        public static int unable_to_create_tag = 2131887909;
        public static int unable_to_send_sms = 2131887910;
        public static int unable_to_set_password = 2131887911;
        public static int unable_to_update = 2131887912;
        public static int unable_to_update_tag = 2131887913;
        public static int units_setting_changed = 2131887914;
        public static int unknown_aspect_button1 = 2131887915;
        public static int unknown_aspect_button2 = 2131887916;
        public static int unknown_aspect_message_1s = 2131887917;
        public static int unknown_aspect_title = 2131887918;
        public static int until_i_arrive = 2131887919;
        public static int update_password = 2131887920;
        public static int update_required = 2131887921;
        public static int update_required_text = 2131887922;
        public static int update_the_plan_for_your_tag = 2131887923;
        public static int updated = 2131887924;
        public static int upgrade = 2131887925;
        public static int upgrade_message = 2131887926;
        public static int upload_ad = 2131887927;
        public static int upload_avatar = 2131887928;
        public static int upload_logo = 2131887929;
        public static int url_link_for_ad = 2131887930;
        public static int user_details = 2131887931;
        public static int user_details_altitude_feet = 2131887932;
        public static int user_details_altitude_meters = 2131887933;
        public static int user_details_copy_location_1s = 2131887934;
        public static int user_details_duration = 2131887935;
        public static int user_details_eta = 2131887936;
        public static int user_details_leave_group = 2131887937;
        public static int user_details_live = 2131887938;
        public static int user_details_no_duration = 2131887939;
        public static int user_details_no_message = 2131887940;
        public static int user_details_reply_to_1s = 2131887941;
        public static int user_details_route_to_1s = 2131887942;
        public static int user_details_speed_kmh = 2131887943;
        public static int user_details_speed_mph = 2131887944;
        public static int user_details_stop_watching = 2131887945;
        public static int user_details_street_view = 2131887946;
        public static int user_details_this_person = 2131887947;
        public static int user_details_this_place = 2131887948;
        public static int user_details_view_tweet = 2131887949;
        public static int user_id_1s = 2131887950;
        public static int verification_message_email = 2131887951;
        public static int verification_message_phone = 2131887952;
        public static int verified = 2131887953;
        public static int verify = 2131887954;
        public static int verify_your_phone_number = 2131887955;
        public static int view_all = 2131887956;
        public static int view_briroto_button = 2131887957;
        public static int view_briroto_hint = 2131887958;
        public static int view_briroto_prompt = 2131887959;
        public static int view_briroto_title = 2131887960;
        public static int view_history = 2131887961;
        public static int viewer_notification_arrival_1s = 2131887962;
        public static int viewer_notification_arriving_soon_1s = 2131887963;
        public static int viewer_notification_idle_1s = 2131887964;
        public static int viewer_notification_msg1 = 2131887965;
        public static int viewer_notification_msg2 = 2131887966;
        public static int viewer_notification_off_route_1s = 2131887967;
        public static int viewer_notifications = 2131887968;
        public static int viewers_empty = 2131887969;
        public static int viewers_evernote_in_progress = 2131887970;
        public static int viewers_evernote_saved = 2131887971;
        public static int viewers_evernote_saving = 2131887972;
        public static int viewers_never_viewed = 2131887973;
        public static int viewers_title_empty = 2131887974;
        public static int viewers_viewed = 2131887975;

        public static int viewing_viewed_1d_2d = 2131887976;
        public static int visible_members_title = 2131887977;
        public static int visit_pro = 2131887978;
        public static int visit_site = 2131887979;
        public static int wake_lock_help = 2131887980;
        public static int wake_lock_on_map = 2131887981;
        public static int warning_connect_to_power = 2131887982;
        public static int we_sent_sms_to = 2131887984;
        public static int welcome = 2131887985;
        public static int widget_history = 2131887986;
        public static int widget_send = 2131887987;
        public static int work = 2131887988;
        public static int would_you_like_to_resend_invite = 2131887989;
        public static int you_are_signed_in = 2131887990;
        public static int you_have_been_removed_from_1s = 2131887991;

        public static int you_have_been_removed_from_a_group_1s = 2131887992;

        private string() {
        }
    }
}
