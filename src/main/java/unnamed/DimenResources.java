/*
 * Mirrors the app's dimension resource identifiers as plain static int fields, each copied from
 * the same-named entry of R.dimen. The copy happens once, when the class is first initialized, and
 * the fields hold no other state. Callers read a field to get a resource ID and pass it to
 * Android's resource lookup, such as Resources.getDimensionPixelSize, which returns the actual
 * value for the current configuration. The class has no methods and only the implicit constructor,
 * and being abstract it cannot be instantiated directly, so it is used only through its static
 * fields.
 */
package unnamed;

/**
 * Resource class containing Dimension Resources of the application
 */
public abstract class DimenResources {
    /**
     * The fields are static but not final, so none of them is a compile-time constant. Each use
     * reads the field at run time instead of having a value inlined, a field cannot be a case
     * label in a switch, and any code in the program can reassign it. A reassignment changes the
     * ID seen by every later reader. The initializers run once, top to bottom, on the first access
     * to any field of this class, and each copies whatever R.dimen holds at that moment.
     */
    public static int appcompat_dialog_background_inset = R.dimen.appcompat_dialog_background_inset;
    /**
     * Each value is a resource identifier, not a measurement in pixels or dp. To get a usable
     * size, pass it through a Resources lookup. That lookup applies the current density and
     * configuration, so the same ID can give different pixel values on different devices.
     */
    public static int clock_face_margin_start = R.dimen.clock_face_margin_start;
    /**
     * Each field name is the R.dimen entry name copied verbatim. If the R entry is renamed or
     * removed, this class no longer compiles. If only the field here is renamed, it still
     * compiles, but every caller using the old field name breaks. Keep the two names in step.
     */
    public static int default_navigation_active_text_size = R.dimen.default_navigation_active_text_size;
    public static int default_navigation_text_size = R.dimen.default_navigation_text_size;
    /**
     * Fields with the design_ prefix form one run, and m3_, m3_comp_, m3_sys_, m3e_,
     * m3expressive_, material_ and mtrl_ follow as separate runs. Within the shown runs, names
     * rise by character code. For example, design_appbar comes before design_bottom because 'a'
     * sorts before 'b', and m3_ sorts before m3e_ because '_' (0x5F) is below 'e' (0x65). Placing
     * a new entry by the same rule keeps it next to its relatives.
     */
    public static int design_appbar_elevation = R.dimen.design_appbar_elevation;
    public static int design_bottom_navigation_active_item_max_width = R.dimen.design_bottom_navigation_active_item_max_width;
    public static int design_bottom_navigation_active_item_min_width = R.dimen.design_bottom_navigation_active_item_min_width;
    /**
     * Similar-sounding entries here, default_navigation_active_text_size and
     * design_bottom_navigation_active_text_size, are separate fields. Each is bound to its own
     * R.dimen entry, so changing one field or one entry leaves the other untouched.
     */
    public static int design_bottom_navigation_active_text_size = R.dimen.design_bottom_navigation_active_text_size;
    public static int design_bottom_navigation_elevation = R.dimen.design_bottom_navigation_elevation;
    public static int design_bottom_navigation_height = R.dimen.design_bottom_navigation_height;
    public static int design_bottom_navigation_icon_size = R.dimen.design_bottom_navigation_icon_size;
    public static int design_bottom_navigation_item_max_width = R.dimen.design_bottom_navigation_item_max_width;
    public static int design_bottom_navigation_item_min_width = R.dimen.design_bottom_navigation_item_min_width;
    public static int design_bottom_navigation_label_padding = R.dimen.design_bottom_navigation_label_padding;
    public static int design_bottom_navigation_margin = R.dimen.design_bottom_navigation_margin;
    public static int design_bottom_navigation_shadow_height = R.dimen.design_bottom_navigation_shadow_height;
    public static int design_bottom_navigation_text_size = R.dimen.design_bottom_navigation_text_size;
    public static int design_bottom_sheet_elevation = R.dimen.design_bottom_sheet_elevation;
    public static int design_bottom_sheet_modal_elevation = R.dimen.design_bottom_sheet_modal_elevation;
    public static int design_bottom_sheet_peek_height_min = R.dimen.design_bottom_sheet_peek_height_min;
    public static int design_fab_border_width = R.dimen.design_fab_border_width;
    public static int design_fab_elevation = R.dimen.design_fab_elevation;
    public static int design_fab_image_size = R.dimen.design_fab_image_size;
    public static int design_fab_size_mini = R.dimen.design_fab_size_mini;
    public static int design_fab_size_normal = R.dimen.design_fab_size_normal;
    public static int design_fab_translation_z_hovered_focused = R.dimen.design_fab_translation_z_hovered_focused;
    public static int design_fab_translation_z_pressed = R.dimen.design_fab_translation_z_pressed;
    public static int design_navigation_elevation = R.dimen.design_navigation_elevation;
    public static int design_navigation_icon_padding = R.dimen.design_navigation_icon_padding;
    public static int design_navigation_icon_size = R.dimen.design_navigation_icon_size;
    public static int design_navigation_item_horizontal_padding = R.dimen.design_navigation_item_horizontal_padding;
    public static int design_navigation_item_icon_padding = R.dimen.design_navigation_item_icon_padding;
    public static int design_navigation_item_vertical_padding = R.dimen.design_navigation_item_vertical_padding;
    public static int design_navigation_max_width = R.dimen.design_navigation_max_width;
    public static int design_navigation_padding_bottom = R.dimen.design_navigation_padding_bottom;
    public static int design_navigation_separator_vertical_padding = R.dimen.design_navigation_separator_vertical_padding;
    public static int design_snackbar_action_inline_max_width = R.dimen.design_snackbar_action_inline_max_width;
    /**
     * The field carries only an ID, even though its name refers to an alpha. Whether the entry is
     * read as a size or as a plain number is decided by the call that resolves the ID, not by
     * anything in this class.
     */
    public static int design_snackbar_action_text_color_alpha = R.dimen.design_snackbar_action_text_color_alpha;
    public static int design_snackbar_background_corner_radius = R.dimen.design_snackbar_background_corner_radius;
    public static int design_snackbar_elevation = R.dimen.design_snackbar_elevation;
    public static int design_snackbar_extra_spacing_horizontal = R.dimen.design_snackbar_extra_spacing_horizontal;
    public static int design_snackbar_max_width = R.dimen.design_snackbar_max_width;
    public static int design_snackbar_min_width = R.dimen.design_snackbar_min_width;
    public static int design_snackbar_padding_horizontal = R.dimen.design_snackbar_padding_horizontal;
    public static int design_snackbar_padding_vertical = R.dimen.design_snackbar_padding_vertical;
    public static int design_snackbar_padding_vertical_2lines = R.dimen.design_snackbar_padding_vertical_2lines;
    public static int design_snackbar_text_size = R.dimen.design_snackbar_text_size;
    public static int design_tab_max_width = R.dimen.design_tab_max_width;
    public static int design_tab_scrollable_min_width = R.dimen.design_tab_scrollable_min_width;
    public static int design_tab_text_size = R.dimen.design_tab_text_size;
    public static int design_tab_text_size_2line = R.dimen.design_tab_text_size_2line;
    public static int design_textinput_caption_translate_y = R.dimen.design_textinput_caption_translate_y;
    /**
     * The m3_ run starts here and continues up to the m3_comp_ entries. Although the names look
     * alike across runs, the fields are independent: each copies its own R.dimen entry and has no
     * link to fields with similar names in the design_ or mtrl_ runs.
     */
    public static int m3_alert_dialog_action_bottom_padding = R.dimen.m3_alert_dialog_action_bottom_padding;
    public static int m3_alert_dialog_action_top_padding = R.dimen.m3_alert_dialog_action_top_padding;
    public static int m3_alert_dialog_corner_size = R.dimen.m3_alert_dialog_corner_size;
    public static int m3_alert_dialog_elevation = R.dimen.m3_alert_dialog_elevation;
    public static int m3_alert_dialog_icon_margin = R.dimen.m3_alert_dialog_icon_margin;
    public static int m3_alert_dialog_icon_size = R.dimen.m3_alert_dialog_icon_size;
    public static int m3_alert_dialog_title_bottom_margin = R.dimen.m3_alert_dialog_title_bottom_margin;
    public static int m3_appbar_expanded_title_margin_bottom = R.dimen.m3_appbar_expanded_title_margin_bottom;
    public static int m3_appbar_expanded_title_margin_horizontal = R.dimen.m3_appbar_expanded_title_margin_horizontal;
    public static int m3_appbar_scrim_height_trigger = R.dimen.m3_appbar_scrim_height_trigger;
    public static int m3_appbar_scrim_height_trigger_large = R.dimen.m3_appbar_scrim_height_trigger_large;
    public static int m3_appbar_scrim_height_trigger_medium = R.dimen.m3_appbar_scrim_height_trigger_medium;
    public static int m3_appbar_size_compact = R.dimen.m3_appbar_size_compact;
    public static int m3_appbar_size_large = R.dimen.m3_appbar_size_large;
    public static int m3_appbar_size_large_with_subtitle = R.dimen.m3_appbar_size_large_with_subtitle;
    public static int m3_appbar_size_medium = R.dimen.m3_appbar_size_medium;
    public static int m3_appbar_size_medium_with_subtitle = R.dimen.m3_appbar_size_medium_with_subtitle;
    public static int m3_back_progress_bottom_container_max_scale_x_distance = R.dimen.m3_back_progress_bottom_container_max_scale_x_distance;
    public static int m3_back_progress_bottom_container_max_scale_y_distance = R.dimen.m3_back_progress_bottom_container_max_scale_y_distance;
    public static int m3_back_progress_main_container_max_translation_y = R.dimen.m3_back_progress_main_container_max_translation_y;
    public static int m3_back_progress_main_container_min_edge_gap = R.dimen.m3_back_progress_main_container_min_edge_gap;
    public static int m3_back_progress_side_container_max_scale_x_distance_grow = R.dimen.m3_back_progress_side_container_max_scale_x_distance_grow;
    public static int m3_back_progress_side_container_max_scale_x_distance_shrink = R.dimen.m3_back_progress_side_container_max_scale_x_distance_shrink;
    public static int m3_back_progress_side_container_max_scale_y_distance = R.dimen.m3_back_progress_side_container_max_scale_y_distance;
    public static int m3_badge_horizontal_offset = R.dimen.m3_badge_horizontal_offset;
    public static int m3_badge_offset = R.dimen.m3_badge_offset;
    public static int m3_badge_size = R.dimen.m3_badge_size;
    public static int m3_badge_vertical_offset = R.dimen.m3_badge_vertical_offset;
    public static int m3_badge_with_text_horizontal_offset = R.dimen.m3_badge_with_text_horizontal_offset;
    public static int m3_badge_with_text_offset = R.dimen.m3_badge_with_text_offset;
    public static int m3_badge_with_text_size = R.dimen.m3_badge_with_text_size;
    public static int m3_badge_with_text_vertical_offset = R.dimen.m3_badge_with_text_vertical_offset;
    public static int m3_badge_with_text_vertical_padding = R.dimen.m3_badge_with_text_vertical_padding;
    public static int m3_bottom_nav_item_active_indicator_height = R.dimen.m3_bottom_nav_item_active_indicator_height;
    public static int m3_bottom_nav_item_active_indicator_margin_horizontal = R.dimen.m3_bottom_nav_item_active_indicator_margin_horizontal;
    public static int m3_bottom_nav_item_active_indicator_width = R.dimen.m3_bottom_nav_item_active_indicator_width;
    public static int m3_bottom_nav_item_expanded_active_indicator_height = R.dimen.m3_bottom_nav_item_expanded_active_indicator_height;
    public static int m3_bottom_nav_item_padding_bottom = R.dimen.m3_bottom_nav_item_padding_bottom;
    public static int m3_bottom_nav_item_padding_top = R.dimen.m3_bottom_nav_item_padding_top;
    public static int m3_bottom_nav_min_height = R.dimen.m3_bottom_nav_min_height;
    public static int m3_bottom_sheet_drag_handle_bottom_padding = R.dimen.m3_bottom_sheet_drag_handle_bottom_padding;
    public static int m3_bottom_sheet_elevation = R.dimen.m3_bottom_sheet_elevation;
    public static int m3_bottom_sheet_modal_elevation = R.dimen.m3_bottom_sheet_modal_elevation;
    public static int m3_bottomappbar_fab_cradle_margin = R.dimen.m3_bottomappbar_fab_cradle_margin;
    public static int m3_bottomappbar_fab_cradle_rounded_corner_radius = R.dimen.m3_bottomappbar_fab_cradle_rounded_corner_radius;
    public static int m3_bottomappbar_fab_cradle_vertical_offset = R.dimen.m3_bottomappbar_fab_cradle_vertical_offset;
    public static int m3_bottomappbar_fab_end_margin = R.dimen.m3_bottomappbar_fab_end_margin;
    public static int m3_bottomappbar_height = R.dimen.m3_bottomappbar_height;
    public static int m3_bottomappbar_horizontal_padding = R.dimen.m3_bottomappbar_horizontal_padding;
    public static int m3_btn_dialog_btn_min_width = R.dimen.m3_btn_dialog_btn_min_width;
    public static int m3_btn_dialog_btn_spacing = R.dimen.m3_btn_dialog_btn_spacing;
    public static int m3_btn_disabled_elevation = R.dimen.m3_btn_disabled_elevation;
    public static int m3_btn_disabled_translation_z = R.dimen.m3_btn_disabled_translation_z;
    public static int m3_btn_elevated_translation_z_hovered = R.dimen.m3_btn_elevated_translation_z_hovered;
    public static int m3_btn_elevation = R.dimen.m3_btn_elevation;
    public static int m3_btn_group_overflow_item_icon_horizontal_padding = R.dimen.m3_btn_group_overflow_item_icon_horizontal_padding;
    public static int m3_btn_icon_btn_padding_left = R.dimen.m3_btn_icon_btn_padding_left;
    public static int m3_btn_icon_btn_padding_right = R.dimen.m3_btn_icon_btn_padding_right;
    public static int m3_btn_icon_only_default_padding = R.dimen.m3_btn_icon_only_default_padding;
    public static int m3_btn_icon_only_default_size = R.dimen.m3_btn_icon_only_default_size;
    public static int m3_btn_icon_only_icon_padding = R.dimen.m3_btn_icon_only_icon_padding;
    public static int m3_btn_icon_only_min_width = R.dimen.m3_btn_icon_only_min_width;
    public static int m3_btn_inset = R.dimen.m3_btn_inset;
    public static int m3_btn_max_width = R.dimen.m3_btn_max_width;
    public static int m3_btn_padding_bottom = R.dimen.m3_btn_padding_bottom;
    public static int m3_btn_padding_left = R.dimen.m3_btn_padding_left;
    public static int m3_btn_padding_right = R.dimen.m3_btn_padding_right;
    public static int m3_btn_padding_top = R.dimen.m3_btn_padding_top;
    public static int m3_btn_stroke_size = R.dimen.m3_btn_stroke_size;
    public static int m3_btn_text_btn_icon_padding_left = R.dimen.m3_btn_text_btn_icon_padding_left;
    public static int m3_btn_text_btn_icon_padding_right = R.dimen.m3_btn_text_btn_icon_padding_right;
    public static int m3_btn_text_btn_padding_left = R.dimen.m3_btn_text_btn_padding_left;
    public static int m3_btn_text_btn_padding_right = R.dimen.m3_btn_text_btn_padding_right;
    public static int m3_btn_translation_z_base = R.dimen.m3_btn_translation_z_base;
    public static int m3_btn_translation_z_hovered = R.dimen.m3_btn_translation_z_hovered;
    public static int m3_card_disabled_z = R.dimen.m3_card_disabled_z;
    public static int m3_card_dragged_z = R.dimen.m3_card_dragged_z;
    public static int m3_card_elevated_disabled_z = R.dimen.m3_card_elevated_disabled_z;
    public static int m3_card_elevated_dragged_z = R.dimen.m3_card_elevated_dragged_z;
    public static int m3_card_elevated_elevation = R.dimen.m3_card_elevated_elevation;
    public static int m3_card_elevated_hovered_z = R.dimen.m3_card_elevated_hovered_z;
    public static int m3_card_elevation = R.dimen.m3_card_elevation;
    public static int m3_card_hovered_z = R.dimen.m3_card_hovered_z;
    public static int m3_card_stroke_width = R.dimen.m3_card_stroke_width;
    public static int m3_carousel_debug_keyline_width = R.dimen.m3_carousel_debug_keyline_width;
    public static int m3_carousel_extra_small_item_size = R.dimen.m3_carousel_extra_small_item_size;
    public static int m3_carousel_gone_size = R.dimen.m3_carousel_gone_size;
    public static int m3_carousel_small_item_default_corner_size = R.dimen.m3_carousel_small_item_default_corner_size;
    public static int m3_carousel_small_item_size_max = R.dimen.m3_carousel_small_item_size_max;
    public static int m3_carousel_small_item_size_min = R.dimen.m3_carousel_small_item_size_min;
    public static int m3_chip_checked_hovered_translation_z = R.dimen.m3_chip_checked_hovered_translation_z;
    public static int m3_chip_corner_size = R.dimen.m3_chip_corner_size;
    public static int m3_chip_disabled_translation_z = R.dimen.m3_chip_disabled_translation_z;
    public static int m3_chip_dragged_translation_z = R.dimen.m3_chip_dragged_translation_z;
    public static int m3_chip_elevated_elevation = R.dimen.m3_chip_elevated_elevation;
    public static int m3_chip_hovered_translation_z = R.dimen.m3_chip_hovered_translation_z;
    public static int m3_chip_icon_size = R.dimen.m3_chip_icon_size;
    /**
     * The m3_comp_ run starts here. Because fields are sorted by name, variants of one component
     * appear as consecutive blocks. For example, the button sizes xlarge, xsmall, large, medium
     * and small do not follow size order, so a field's position says nothing about its magnitude.
     */
    public static int m3_comp_app_bar_container_elevation = R.dimen.m3_comp_app_bar_container_elevation;
    public static int m3_comp_app_bar_large_container_height = R.dimen.m3_comp_app_bar_large_container_height;
    public static int m3_comp_app_bar_large_flexible_container_height = R.dimen.m3_comp_app_bar_large_flexible_container_height;
    public static int m3_comp_app_bar_medium_container_height = R.dimen.m3_comp_app_bar_medium_container_height;
    public static int m3_comp_app_bar_medium_flexible_container_height = R.dimen.m3_comp_app_bar_medium_flexible_container_height;
    public static int m3_comp_app_bar_on_scroll_container_elevation = R.dimen.m3_comp_app_bar_on_scroll_container_elevation;
    public static int m3_comp_app_bar_search_leading_space = R.dimen.m3_comp_app_bar_search_leading_space;
    public static int m3_comp_app_bar_search_trailing_space = R.dimen.m3_comp_app_bar_search_trailing_space;
    public static int m3_comp_app_bar_small_container_height = R.dimen.m3_comp_app_bar_small_container_height;
    public static int m3_comp_app_bar_small_search_container_height = R.dimen.m3_comp_app_bar_small_search_container_height;
    public static int m3_comp_assist_chip_container_height = R.dimen.m3_comp_assist_chip_container_height;
    public static int m3_comp_assist_chip_elevated_container_elevation = R.dimen.m3_comp_assist_chip_elevated_container_elevation;
    public static int m3_comp_assist_chip_flat_container_elevation = R.dimen.m3_comp_assist_chip_flat_container_elevation;
    public static int m3_comp_assist_chip_flat_outline_width = R.dimen.m3_comp_assist_chip_flat_outline_width;
    public static int m3_comp_assist_chip_with_icon_icon_size = R.dimen.m3_comp_assist_chip_with_icon_icon_size;
    public static int m3_comp_badge_large_size = R.dimen.m3_comp_badge_large_size;
    public static int m3_comp_badge_size = R.dimen.m3_comp_badge_size;
    public static int m3_comp_bottom_app_bar_container_elevation = R.dimen.m3_comp_bottom_app_bar_container_elevation;
    public static int m3_comp_bottom_app_bar_container_height = R.dimen.m3_comp_bottom_app_bar_container_height;
    public static int m3_comp_button_elevated_container_elevation = R.dimen.m3_comp_button_elevated_container_elevation;
    public static int m3_comp_button_elevated_disabled_container_elevation = R.dimen.m3_comp_button_elevated_disabled_container_elevation;
    public static int m3_comp_button_filled_container_elevation = R.dimen.m3_comp_button_filled_container_elevation;
    public static int m3_comp_button_filled_disabled_container_elevation = R.dimen.m3_comp_button_filled_disabled_container_elevation;
    public static int m3_comp_button_group_connected_small_between_space = R.dimen.m3_comp_button_group_connected_small_between_space;
    public static int m3_comp_button_group_standard_small_between_space = R.dimen.m3_comp_button_group_standard_small_between_space;
    public static int m3_comp_button_large_icon_label_space = R.dimen.m3_comp_button_large_icon_label_space;
    public static int m3_comp_button_large_icon_size = R.dimen.m3_comp_button_large_icon_size;
    public static int m3_comp_button_large_leading_space = R.dimen.m3_comp_button_large_leading_space;
    public static int m3_comp_button_large_outlined_outline_width = R.dimen.m3_comp_button_large_outlined_outline_width;
    public static int m3_comp_button_large_trailing_space = R.dimen.m3_comp_button_large_trailing_space;
    public static int m3_comp_button_medium_icon_label_space = R.dimen.m3_comp_button_medium_icon_label_space;
    public static int m3_comp_button_medium_icon_size = R.dimen.m3_comp_button_medium_icon_size;
    public static int m3_comp_button_medium_leading_space = R.dimen.m3_comp_button_medium_leading_space;
    public static int m3_comp_button_medium_outlined_outline_width = R.dimen.m3_comp_button_medium_outlined_outline_width;
    public static int m3_comp_button_medium_trailing_space = R.dimen.m3_comp_button_medium_trailing_space;
    /**
     * This is one of several fields named as state-layer opacities. Each holds only the ID of its
     * R.dimen entry. Reading them as fractions rather than pixel sizes depends on the lookup call
     * the caller chooses.
     */
    public static int m3_comp_button_outlined_focused_state_layer_opacity = R.dimen.m3_comp_button_outlined_focused_state_layer_opacity;
    public static int m3_comp_button_outlined_hovered_state_layer_opacity = R.dimen.m3_comp_button_outlined_hovered_state_layer_opacity;
    public static int m3_comp_button_outlined_pressed_state_layer_opacity = R.dimen.m3_comp_button_outlined_pressed_state_layer_opacity;
    public static int m3_comp_button_small_icon_label_space = R.dimen.m3_comp_button_small_icon_label_space;
    public static int m3_comp_button_small_icon_size = R.dimen.m3_comp_button_small_icon_size;
    public static int m3_comp_button_small_leading_space = R.dimen.m3_comp_button_small_leading_space;
    public static int m3_comp_button_small_outlined_outline_width = R.dimen.m3_comp_button_small_outlined_outline_width;
    public static int m3_comp_button_small_trailing_space = R.dimen.m3_comp_button_small_trailing_space;
    public static int m3_comp_button_text_focused_state_layer_opacity = R.dimen.m3_comp_button_text_focused_state_layer_opacity;
    public static int m3_comp_button_text_hovered_state_layer_opacity = R.dimen.m3_comp_button_text_hovered_state_layer_opacity;
    public static int m3_comp_button_text_pressed_state_layer_opacity = R.dimen.m3_comp_button_text_pressed_state_layer_opacity;
    public static int m3_comp_button_tonal_container_elevation = R.dimen.m3_comp_button_tonal_container_elevation;
    public static int m3_comp_button_xlarge_icon_label_space = R.dimen.m3_comp_button_xlarge_icon_label_space;
    public static int m3_comp_button_xlarge_icon_size = R.dimen.m3_comp_button_xlarge_icon_size;
    public static int m3_comp_button_xlarge_leading_space = R.dimen.m3_comp_button_xlarge_leading_space;
    public static int m3_comp_button_xlarge_outlined_outline_width = R.dimen.m3_comp_button_xlarge_outlined_outline_width;
    public static int m3_comp_button_xlarge_trailing_space = R.dimen.m3_comp_button_xlarge_trailing_space;
    public static int m3_comp_button_xsmall_icon_label_space = R.dimen.m3_comp_button_xsmall_icon_label_space;
    public static int m3_comp_button_xsmall_icon_size = R.dimen.m3_comp_button_xsmall_icon_size;
    public static int m3_comp_button_xsmall_leading_space = R.dimen.m3_comp_button_xsmall_leading_space;
    public static int m3_comp_button_xsmall_outlined_outline_width = R.dimen.m3_comp_button_xsmall_outlined_outline_width;
    public static int m3_comp_button_xsmall_trailing_space = R.dimen.m3_comp_button_xsmall_trailing_space;
    public static int m3_comp_checkbox_selected_disabled_container_opacity = R.dimen.m3_comp_checkbox_selected_disabled_container_opacity;
    public static int m3_comp_date_picker_modal_date_today_container_outline_width = R.dimen.m3_comp_date_picker_modal_date_today_container_outline_width;
    public static int m3_comp_date_picker_modal_header_container_height = R.dimen.m3_comp_date_picker_modal_header_container_height;
    public static int m3_comp_date_picker_modal_range_selection_header_container_height = R.dimen.m3_comp_date_picker_modal_range_selection_header_container_height;
    public static int m3_comp_divider_thickness = R.dimen.m3_comp_divider_thickness;
    public static int m3_comp_elevated_card_container_elevation = R.dimen.m3_comp_elevated_card_container_elevation;
    public static int m3_comp_elevated_card_icon_size = R.dimen.m3_comp_elevated_card_icon_size;
    public static int m3_comp_extended_fab_large_container_height = R.dimen.m3_comp_extended_fab_large_container_height;
    public static int m3_comp_extended_fab_large_icon_label_space = R.dimen.m3_comp_extended_fab_large_icon_label_space;
    public static int m3_comp_extended_fab_large_icon_size = R.dimen.m3_comp_extended_fab_large_icon_size;
    public static int m3_comp_extended_fab_large_leading_space = R.dimen.m3_comp_extended_fab_large_leading_space;
    public static int m3_comp_extended_fab_large_trailing_space = R.dimen.m3_comp_extended_fab_large_trailing_space;
    public static int m3_comp_extended_fab_medium_container_height = R.dimen.m3_comp_extended_fab_medium_container_height;
    public static int m3_comp_extended_fab_medium_icon_label_space = R.dimen.m3_comp_extended_fab_medium_icon_label_space;
    public static int m3_comp_extended_fab_medium_icon_size = R.dimen.m3_comp_extended_fab_medium_icon_size;
    public static int m3_comp_extended_fab_medium_leading_space = R.dimen.m3_comp_extended_fab_medium_leading_space;
    public static int m3_comp_extended_fab_medium_trailing_space = R.dimen.m3_comp_extended_fab_medium_trailing_space;
    public static int m3_comp_extended_fab_primary_container_container_elevation = R.dimen.m3_comp_extended_fab_primary_container_container_elevation;
    public static int m3_comp_extended_fab_primary_container_focused_container_elevation = R.dimen.m3_comp_extended_fab_primary_container_focused_container_elevation;
    public static int m3_comp_extended_fab_primary_container_focused_state_layer_opacity = R.dimen.m3_comp_extended_fab_primary_container_focused_state_layer_opacity;
    public static int m3_comp_extended_fab_primary_container_hovered_container_elevation = R.dimen.m3_comp_extended_fab_primary_container_hovered_container_elevation;
    public static int m3_comp_extended_fab_primary_container_hovered_state_layer_opacity = R.dimen.m3_comp_extended_fab_primary_container_hovered_state_layer_opacity;
    public static int m3_comp_extended_fab_primary_container_pressed_container_elevation = R.dimen.m3_comp_extended_fab_primary_container_pressed_container_elevation;
    public static int m3_comp_extended_fab_primary_container_pressed_state_layer_opacity = R.dimen.m3_comp_extended_fab_primary_container_pressed_state_layer_opacity;
    public static int m3_comp_extended_fab_small_container_height = R.dimen.m3_comp_extended_fab_small_container_height;
    public static int m3_comp_extended_fab_small_icon_label_space = R.dimen.m3_comp_extended_fab_small_icon_label_space;
    public static int m3_comp_extended_fab_small_icon_size = R.dimen.m3_comp_extended_fab_small_icon_size;
    public static int m3_comp_extended_fab_small_leading_space = R.dimen.m3_comp_extended_fab_small_leading_space;
    public static int m3_comp_extended_fab_small_trailing_space = R.dimen.m3_comp_extended_fab_small_trailing_space;
    public static int m3_comp_fab_container_height = R.dimen.m3_comp_fab_container_height;
    public static int m3_comp_fab_icon_size = R.dimen.m3_comp_fab_icon_size;
    public static int m3_comp_fab_large_container_height = R.dimen.m3_comp_fab_large_container_height;
    public static int m3_comp_fab_large_icon_size = R.dimen.m3_comp_fab_large_icon_size;
    public static int m3_comp_fab_medium_container_height = R.dimen.m3_comp_fab_medium_container_height;
    public static int m3_comp_fab_medium_icon_size = R.dimen.m3_comp_fab_medium_icon_size;
    public static int m3_comp_fab_primary_container_container_elevation = R.dimen.m3_comp_fab_primary_container_container_elevation;
    public static int m3_comp_fab_primary_container_focused_container_elevation = R.dimen.m3_comp_fab_primary_container_focused_container_elevation;
    public static int m3_comp_fab_primary_container_focused_state_layer_opacity = R.dimen.m3_comp_fab_primary_container_focused_state_layer_opacity;
    public static int m3_comp_fab_primary_container_hovered_container_elevation = R.dimen.m3_comp_fab_primary_container_hovered_container_elevation;
    public static int m3_comp_fab_primary_container_hovered_state_layer_opacity = R.dimen.m3_comp_fab_primary_container_hovered_state_layer_opacity;
    public static int m3_comp_fab_primary_container_pressed_container_elevation = R.dimen.m3_comp_fab_primary_container_pressed_container_elevation;
    public static int m3_comp_fab_primary_container_pressed_state_layer_opacity = R.dimen.m3_comp_fab_primary_container_pressed_state_layer_opacity;
    public static int m3_comp_fab_small_container_height = R.dimen.m3_comp_fab_small_container_height;
    public static int m3_comp_fab_small_icon_size = R.dimen.m3_comp_fab_small_icon_size;
    public static int m3_comp_filled_autocomplete_menu_container_elevation = R.dimen.m3_comp_filled_autocomplete_menu_container_elevation;
    public static int m3_comp_filled_card_container_elevation = R.dimen.m3_comp_filled_card_container_elevation;
    public static int m3_comp_filled_card_dragged_state_layer_opacity = R.dimen.m3_comp_filled_card_dragged_state_layer_opacity;
    public static int m3_comp_filled_card_focus_state_layer_opacity = R.dimen.m3_comp_filled_card_focus_state_layer_opacity;
    public static int m3_comp_filled_card_hover_state_layer_opacity = R.dimen.m3_comp_filled_card_hover_state_layer_opacity;
    public static int m3_comp_filled_card_icon_size = R.dimen.m3_comp_filled_card_icon_size;
    public static int m3_comp_filled_card_pressed_state_layer_opacity = R.dimen.m3_comp_filled_card_pressed_state_layer_opacity;
    public static int m3_comp_filled_text_field_disabled_active_indicator_opacity = R.dimen.m3_comp_filled_text_field_disabled_active_indicator_opacity;
    public static int m3_comp_filter_chip_container_height = R.dimen.m3_comp_filter_chip_container_height;
    public static int m3_comp_filter_chip_elevated_container_elevation = R.dimen.m3_comp_filter_chip_elevated_container_elevation;
    public static int m3_comp_filter_chip_flat_container_elevation = R.dimen.m3_comp_filter_chip_flat_container_elevation;
    public static int m3_comp_filter_chip_flat_unselected_outline_width = R.dimen.m3_comp_filter_chip_flat_unselected_outline_width;
    public static int m3_comp_filter_chip_with_icon_icon_size = R.dimen.m3_comp_filter_chip_with_icon_icon_size;
    public static int m3_comp_icon_button_large_default_leading_space = R.dimen.m3_comp_icon_button_large_default_leading_space;
    public static int m3_comp_icon_button_large_default_trailing_space = R.dimen.m3_comp_icon_button_large_default_trailing_space;
    public static int m3_comp_icon_button_large_icon_size = R.dimen.m3_comp_icon_button_large_icon_size;
    public static int m3_comp_icon_button_large_narrow_leading_space = R.dimen.m3_comp_icon_button_large_narrow_leading_space;
    public static int m3_comp_icon_button_large_narrow_trailing_space = R.dimen.m3_comp_icon_button_large_narrow_trailing_space;
    public static int m3_comp_icon_button_large_outlined_outline_width = R.dimen.m3_comp_icon_button_large_outlined_outline_width;
    public static int m3_comp_icon_button_large_wide_leading_space = R.dimen.m3_comp_icon_button_large_wide_leading_space;
    public static int m3_comp_icon_button_large_wide_trailing_space = R.dimen.m3_comp_icon_button_large_wide_trailing_space;
    public static int m3_comp_icon_button_medium_default_leading_space = R.dimen.m3_comp_icon_button_medium_default_leading_space;
    public static int m3_comp_icon_button_medium_default_trailing_space = R.dimen.m3_comp_icon_button_medium_default_trailing_space;
    public static int m3_comp_icon_button_medium_icon_size = R.dimen.m3_comp_icon_button_medium_icon_size;
    public static int m3_comp_icon_button_medium_narrow_leading_space = R.dimen.m3_comp_icon_button_medium_narrow_leading_space;
    public static int m3_comp_icon_button_medium_narrow_trailing_space = R.dimen.m3_comp_icon_button_medium_narrow_trailing_space;
    public static int m3_comp_icon_button_medium_outlined_outline_width = R.dimen.m3_comp_icon_button_medium_outlined_outline_width;
    public static int m3_comp_icon_button_medium_wide_leading_space = R.dimen.m3_comp_icon_button_medium_wide_leading_space;
    public static int m3_comp_icon_button_medium_wide_trailing_space = R.dimen.m3_comp_icon_button_medium_wide_trailing_space;
    public static int m3_comp_icon_button_small_default_leading_space = R.dimen.m3_comp_icon_button_small_default_leading_space;
    public static int m3_comp_icon_button_small_default_trailing_space = R.dimen.m3_comp_icon_button_small_default_trailing_space;
    public static int m3_comp_icon_button_small_icon_size = R.dimen.m3_comp_icon_button_small_icon_size;
    public static int m3_comp_icon_button_small_narrow_leading_space = R.dimen.m3_comp_icon_button_small_narrow_leading_space;
    public static int m3_comp_icon_button_small_narrow_trailing_space = R.dimen.m3_comp_icon_button_small_narrow_trailing_space;
    public static int m3_comp_icon_button_small_outlined_outline_width = R.dimen.m3_comp_icon_button_small_outlined_outline_width;
    public static int m3_comp_icon_button_small_wide_leading_space = R.dimen.m3_comp_icon_button_small_wide_leading_space;
    public static int m3_comp_icon_button_small_wide_trailing_space = R.dimen.m3_comp_icon_button_small_wide_trailing_space;
    public static int m3_comp_icon_button_xlarge_default_leading_space = R.dimen.m3_comp_icon_button_xlarge_default_leading_space;
    public static int m3_comp_icon_button_xlarge_default_trailing_space = R.dimen.m3_comp_icon_button_xlarge_default_trailing_space;
    public static int m3_comp_icon_button_xlarge_icon_size = R.dimen.m3_comp_icon_button_xlarge_icon_size;
    public static int m3_comp_icon_button_xlarge_narrow_leading_space = R.dimen.m3_comp_icon_button_xlarge_narrow_leading_space;
    public static int m3_comp_icon_button_xlarge_narrow_trailing_space = R.dimen.m3_comp_icon_button_xlarge_narrow_trailing_space;
    public static int m3_comp_icon_button_xlarge_outlined_outline_width = R.dimen.m3_comp_icon_button_xlarge_outlined_outline_width;
    public static int m3_comp_icon_button_xlarge_wide_leading_space = R.dimen.m3_comp_icon_button_xlarge_wide_leading_space;
    public static int m3_comp_icon_button_xlarge_wide_trailing_space = R.dimen.m3_comp_icon_button_xlarge_wide_trailing_space;
    public static int m3_comp_icon_button_xsmall_default_leading_space = R.dimen.m3_comp_icon_button_xsmall_default_leading_space;
    public static int m3_comp_icon_button_xsmall_default_trailing_space = R.dimen.m3_comp_icon_button_xsmall_default_trailing_space;
    public static int m3_comp_icon_button_xsmall_icon_size = R.dimen.m3_comp_icon_button_xsmall_icon_size;
    public static int m3_comp_icon_button_xsmall_narrow_leading_space = R.dimen.m3_comp_icon_button_xsmall_narrow_leading_space;
    public static int m3_comp_icon_button_xsmall_narrow_trailing_space = R.dimen.m3_comp_icon_button_xsmall_narrow_trailing_space;
    public static int m3_comp_icon_button_xsmall_outlined_outline_width = R.dimen.m3_comp_icon_button_xsmall_outlined_outline_width;
    public static int m3_comp_icon_button_xsmall_wide_leading_space = R.dimen.m3_comp_icon_button_xsmall_wide_leading_space;
    public static int m3_comp_icon_button_xsmall_wide_trailing_space = R.dimen.m3_comp_icon_button_xsmall_wide_trailing_space;
    public static int m3_comp_input_chip_container_elevation = R.dimen.m3_comp_input_chip_container_elevation;
    public static int m3_comp_input_chip_container_height = R.dimen.m3_comp_input_chip_container_height;
    public static int m3_comp_input_chip_unselected_outline_width = R.dimen.m3_comp_input_chip_unselected_outline_width;
    public static int m3_comp_input_chip_with_avatar_avatar_size = R.dimen.m3_comp_input_chip_with_avatar_avatar_size;
    public static int m3_comp_input_chip_with_leading_icon_leading_icon_size = R.dimen.m3_comp_input_chip_with_leading_icon_leading_icon_size;
    public static int m3_comp_list_list_item_bottom_space = R.dimen.m3_comp_list_list_item_bottom_space;
    public static int m3_comp_list_list_item_container_elevation = R.dimen.m3_comp_list_list_item_container_elevation;
    public static int m3_comp_list_list_item_disabled_label_text_opacity = R.dimen.m3_comp_list_list_item_disabled_label_text_opacity;
    public static int m3_comp_list_list_item_disabled_leading_icon_opacity = R.dimen.m3_comp_list_list_item_disabled_leading_icon_opacity;
    public static int m3_comp_list_list_item_disabled_overline_opacity = R.dimen.m3_comp_list_list_item_disabled_overline_opacity;
    public static int m3_comp_list_list_item_disabled_state_layer_opacity = R.dimen.m3_comp_list_list_item_disabled_state_layer_opacity;
    public static int m3_comp_list_list_item_disabled_supporting_text_opacity = R.dimen.m3_comp_list_list_item_disabled_supporting_text_opacity;
    public static int m3_comp_list_list_item_disabled_trailing_icon_opacity = R.dimen.m3_comp_list_list_item_disabled_trailing_icon_opacity;
    public static int m3_comp_list_list_item_focus_state_layer_opacity = R.dimen.m3_comp_list_list_item_focus_state_layer_opacity;
    public static int m3_comp_list_list_item_hover_state_layer_opacity = R.dimen.m3_comp_list_list_item_hover_state_layer_opacity;
    public static int m3_comp_list_list_item_leading_space = R.dimen.m3_comp_list_list_item_leading_space;
    public static int m3_comp_list_list_item_pressed_state_layer_opacity = R.dimen.m3_comp_list_list_item_pressed_state_layer_opacity;
    public static int m3_comp_list_list_item_selected_disabled_container_opacity = R.dimen.m3_comp_list_list_item_selected_disabled_container_opacity;
    public static int m3_comp_list_list_item_selected_disabled_label_text_opacity = R.dimen.m3_comp_list_list_item_selected_disabled_label_text_opacity;
    public static int m3_comp_list_list_item_selected_disabled_leading_icon_opacity = R.dimen.m3_comp_list_list_item_selected_disabled_leading_icon_opacity;
    public static int m3_comp_list_list_item_selected_disabled_overline_opacity = R.dimen.m3_comp_list_list_item_selected_disabled_overline_opacity;
    public static int m3_comp_list_list_item_selected_disabled_state_layer_opacity = R.dimen.m3_comp_list_list_item_selected_disabled_state_layer_opacity;
    public static int m3_comp_list_list_item_selected_disabled_supporting_text_opacity = R.dimen.m3_comp_list_list_item_selected_disabled_supporting_text_opacity;
    public static int m3_comp_list_list_item_selected_disabled_trailing_icon_opacity = R.dimen.m3_comp_list_list_item_selected_disabled_trailing_icon_opacity;
    public static int m3_comp_list_list_item_selected_disabled_trailing_supporting_text_opacity = R.dimen.m3_comp_list_list_item_selected_disabled_trailing_supporting_text_opacity;
    public static int m3_comp_list_list_item_selected_focus_state_layer_opacity = R.dimen.m3_comp_list_list_item_selected_focus_state_layer_opacity;
    public static int m3_comp_list_list_item_selected_hover_state_layer_opacity = R.dimen.m3_comp_list_list_item_selected_hover_state_layer_opacity;
    public static int m3_comp_list_list_item_selected_pressed_state_layer_opacity = R.dimen.m3_comp_list_list_item_selected_pressed_state_layer_opacity;
    public static int m3_comp_list_list_item_top_space = R.dimen.m3_comp_list_list_item_top_space;
    public static int m3_comp_list_list_item_trailing_space = R.dimen.m3_comp_list_list_item_trailing_space;
    public static int m3_comp_loading_indicator_container_height = R.dimen.m3_comp_loading_indicator_container_height;
    public static int m3_comp_loading_indicator_container_width = R.dimen.m3_comp_loading_indicator_container_width;
    public static int m3_comp_menu_container_elevation = R.dimen.m3_comp_menu_container_elevation;
    public static int m3_comp_nav_bar_container_elevation = R.dimen.m3_comp_nav_bar_container_elevation;
    public static int m3_comp_nav_bar_container_height = R.dimen.m3_comp_nav_bar_container_height;
    public static int m3_comp_nav_bar_item_active_indicator_icon_label_space = R.dimen.m3_comp_nav_bar_item_active_indicator_icon_label_space;
    public static int m3_comp_nav_bar_item_horizontal_active_indicator_height = R.dimen.m3_comp_nav_bar_item_horizontal_active_indicator_height;
    public static int m3_comp_nav_bar_item_icon_size = R.dimen.m3_comp_nav_bar_item_icon_size;
    public static int m3_comp_nav_bar_item_vertical_active_indicator_height = R.dimen.m3_comp_nav_bar_item_vertical_active_indicator_height;
    public static int m3_comp_nav_bar_item_vertical_active_indicator_width = R.dimen.m3_comp_nav_bar_item_vertical_active_indicator_width;
    public static int m3_comp_nav_bar_item_vertical_container_between_space = R.dimen.m3_comp_nav_bar_item_vertical_container_between_space;
    public static int m3_comp_nav_rail_collapsed_container_elevation = R.dimen.m3_comp_nav_rail_collapsed_container_elevation;
    public static int m3_comp_nav_rail_collapsed_container_width = R.dimen.m3_comp_nav_rail_collapsed_container_width;
    public static int m3_comp_nav_rail_collapsed_item_vertical_space = R.dimen.m3_comp_nav_rail_collapsed_item_vertical_space;
    public static int m3_comp_nav_rail_collapsed_narrow_container_width = R.dimen.m3_comp_nav_rail_collapsed_narrow_container_width;
    public static int m3_comp_nav_rail_collapsed_top_space = R.dimen.m3_comp_nav_rail_collapsed_top_space;
    public static int m3_comp_nav_rail_expanded_container_width_maximum = R.dimen.m3_comp_nav_rail_expanded_container_width_maximum;
    public static int m3_comp_nav_rail_expanded_container_width_minimum = R.dimen.m3_comp_nav_rail_expanded_container_width_minimum;
    public static int m3_comp_nav_rail_item_active_focused_state_layer_opacity = R.dimen.m3_comp_nav_rail_item_active_focused_state_layer_opacity;
    public static int m3_comp_nav_rail_item_active_hovered_state_layer_opacity = R.dimen.m3_comp_nav_rail_item_active_hovered_state_layer_opacity;
    public static int m3_comp_nav_rail_item_active_pressed_state_layer_opacity = R.dimen.m3_comp_nav_rail_item_active_pressed_state_layer_opacity;
    public static int m3_comp_nav_rail_item_container_height = R.dimen.m3_comp_nav_rail_item_container_height;
    public static int m3_comp_nav_rail_item_container_vertical_space = R.dimen.m3_comp_nav_rail_item_container_vertical_space;
    public static int m3_comp_nav_rail_item_header_space_minimum = R.dimen.m3_comp_nav_rail_item_header_space_minimum;
    public static int m3_comp_nav_rail_item_horizontal_active_indicator_height = R.dimen.m3_comp_nav_rail_item_horizontal_active_indicator_height;
    public static int m3_comp_nav_rail_item_horizontal_full_width_leading_space = R.dimen.m3_comp_nav_rail_item_horizontal_full_width_leading_space;
    public static int m3_comp_nav_rail_item_horizontal_full_width_trailing_space = R.dimen.m3_comp_nav_rail_item_horizontal_full_width_trailing_space;
    public static int m3_comp_nav_rail_item_horizontal_icon_label_space = R.dimen.m3_comp_nav_rail_item_horizontal_icon_label_space;
    public static int m3_comp_nav_rail_item_icon_size = R.dimen.m3_comp_nav_rail_item_icon_size;
    public static int m3_comp_nav_rail_item_short_container_height = R.dimen.m3_comp_nav_rail_item_short_container_height;
    public static int m3_comp_nav_rail_item_vertical_active_indicator_height = R.dimen.m3_comp_nav_rail_item_vertical_active_indicator_height;
    public static int m3_comp_nav_rail_item_vertical_active_indicator_width = R.dimen.m3_comp_nav_rail_item_vertical_active_indicator_width;
    public static int m3_comp_nav_rail_item_vertical_icon_label_space = R.dimen.m3_comp_nav_rail_item_vertical_icon_label_space;
    public static int m3_comp_nav_rail_item_vertical_leading_space = R.dimen.m3_comp_nav_rail_item_vertical_leading_space;
    public static int m3_comp_nav_rail_item_vertical_trailing_space = R.dimen.m3_comp_nav_rail_item_vertical_trailing_space;
    public static int m3_comp_navigation_drawer_container_width = R.dimen.m3_comp_navigation_drawer_container_width;
    public static int m3_comp_navigation_drawer_focus_state_layer_opacity = R.dimen.m3_comp_navigation_drawer_focus_state_layer_opacity;
    public static int m3_comp_navigation_drawer_hover_state_layer_opacity = R.dimen.m3_comp_navigation_drawer_hover_state_layer_opacity;
    public static int m3_comp_navigation_drawer_icon_size = R.dimen.m3_comp_navigation_drawer_icon_size;
    public static int m3_comp_navigation_drawer_modal_container_elevation = R.dimen.m3_comp_navigation_drawer_modal_container_elevation;
    public static int m3_comp_navigation_drawer_pressed_state_layer_opacity = R.dimen.m3_comp_navigation_drawer_pressed_state_layer_opacity;
    public static int m3_comp_navigation_drawer_standard_container_elevation = R.dimen.m3_comp_navigation_drawer_standard_container_elevation;
    public static int m3_comp_outlined_autocomplete_menu_container_elevation = R.dimen.m3_comp_outlined_autocomplete_menu_container_elevation;
    public static int m3_comp_outlined_card_container_elevation = R.dimen.m3_comp_outlined_card_container_elevation;
    public static int m3_comp_outlined_card_disabled_outline_opacity = R.dimen.m3_comp_outlined_card_disabled_outline_opacity;
    public static int m3_comp_outlined_card_icon_size = R.dimen.m3_comp_outlined_card_icon_size;
    public static int m3_comp_outlined_card_outline_width = R.dimen.m3_comp_outlined_card_outline_width;
    public static int m3_comp_outlined_text_field_disabled_input_text_opacity = R.dimen.m3_comp_outlined_text_field_disabled_input_text_opacity;
    public static int m3_comp_outlined_text_field_disabled_label_text_opacity = R.dimen.m3_comp_outlined_text_field_disabled_label_text_opacity;
    public static int m3_comp_outlined_text_field_disabled_supporting_text_opacity = R.dimen.m3_comp_outlined_text_field_disabled_supporting_text_opacity;
    public static int m3_comp_outlined_text_field_focus_outline_width = R.dimen.m3_comp_outlined_text_field_focus_outline_width;
    public static int m3_comp_outlined_text_field_outline_width = R.dimen.m3_comp_outlined_text_field_outline_width;
    public static int m3_comp_primary_navigation_tab_active_focus_state_layer_opacity = R.dimen.m3_comp_primary_navigation_tab_active_focus_state_layer_opacity;
    public static int m3_comp_primary_navigation_tab_active_hover_state_layer_opacity = R.dimen.m3_comp_primary_navigation_tab_active_hover_state_layer_opacity;
    public static int m3_comp_primary_navigation_tab_active_indicator_height = R.dimen.m3_comp_primary_navigation_tab_active_indicator_height;
    public static int m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity = R.dimen.m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity;
    public static int m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity = R.dimen.m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity;
    public static int m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity = R.dimen.m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity;
    public static int m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity = R.dimen.m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity;
    public static int m3_comp_primary_navigation_tab_with_icon_icon_size = R.dimen.m3_comp_primary_navigation_tab_with_icon_icon_size;
    /**
     * The progress-indicator entries for circular and linear indicators sit side by side only
     * because of name sorting. Each field is independent, and no value here is derived from
     * another.
     */
    public static int m3_comp_progress_indicator_circular_active_indicator_wave_amplitude = R.dimen.m3_comp_progress_indicator_circular_active_indicator_wave_amplitude;
    public static int m3_comp_progress_indicator_circular_active_indicator_wave_wavelength = R.dimen.m3_comp_progress_indicator_circular_active_indicator_wave_wavelength;
    public static int m3_comp_progress_indicator_circular_size = R.dimen.m3_comp_progress_indicator_circular_size;
    public static int m3_comp_progress_indicator_circular_track_active_indicator_space = R.dimen.m3_comp_progress_indicator_circular_track_active_indicator_space;
    public static int m3_comp_progress_indicator_circular_track_thickness = R.dimen.m3_comp_progress_indicator_circular_track_thickness;
    public static int m3_comp_progress_indicator_circular_with_wave_size = R.dimen.m3_comp_progress_indicator_circular_with_wave_size;
    public static int m3_comp_progress_indicator_linear_active_indicator_wave_amplitude = R.dimen.m3_comp_progress_indicator_linear_active_indicator_wave_amplitude;
    public static int m3_comp_progress_indicator_linear_active_indicator_wave_wavelength = R.dimen.m3_comp_progress_indicator_linear_active_indicator_wave_wavelength;
    public static int m3_comp_progress_indicator_linear_indeterminate_active_indicator_wave_wavelength = R.dimen.m3_comp_progress_indicator_linear_indeterminate_active_indicator_wave_wavelength;
    public static int m3_comp_progress_indicator_linear_stop_indicator_size = R.dimen.m3_comp_progress_indicator_linear_stop_indicator_size;
    public static int m3_comp_progress_indicator_linear_track_active_indicator_space = R.dimen.m3_comp_progress_indicator_linear_track_active_indicator_space;
    public static int m3_comp_progress_indicator_linear_track_thickness = R.dimen.m3_comp_progress_indicator_linear_track_thickness;
    public static int m3_comp_radio_button_disabled_selected_icon_opacity = R.dimen.m3_comp_radio_button_disabled_selected_icon_opacity;
    public static int m3_comp_radio_button_disabled_unselected_icon_opacity = R.dimen.m3_comp_radio_button_disabled_unselected_icon_opacity;
    public static int m3_comp_radio_button_selected_focus_state_layer_opacity = R.dimen.m3_comp_radio_button_selected_focus_state_layer_opacity;
    public static int m3_comp_radio_button_selected_hover_state_layer_opacity = R.dimen.m3_comp_radio_button_selected_hover_state_layer_opacity;
    public static int m3_comp_radio_button_selected_pressed_state_layer_opacity = R.dimen.m3_comp_radio_button_selected_pressed_state_layer_opacity;
    public static int m3_comp_radio_button_unselected_focus_state_layer_opacity = R.dimen.m3_comp_radio_button_unselected_focus_state_layer_opacity;
    public static int m3_comp_radio_button_unselected_hover_state_layer_opacity = R.dimen.m3_comp_radio_button_unselected_hover_state_layer_opacity;
    public static int m3_comp_radio_button_unselected_pressed_state_layer_opacity = R.dimen.m3_comp_radio_button_unselected_pressed_state_layer_opacity;
    public static int m3_comp_scrim_container_opacity = R.dimen.m3_comp_scrim_container_opacity;
    public static int m3_comp_search_bar_avatar_size = R.dimen.m3_comp_search_bar_avatar_size;
    public static int m3_comp_search_bar_contained_avatar_target_size = R.dimen.m3_comp_search_bar_contained_avatar_target_size;
    public static int m3_comp_search_bar_contained_icon_label_gap = R.dimen.m3_comp_search_bar_contained_icon_label_gap;
    public static int m3_comp_search_bar_contained_leading_margin = R.dimen.m3_comp_search_bar_contained_leading_margin;
    public static int m3_comp_search_bar_contained_leading_space = R.dimen.m3_comp_search_bar_contained_leading_space;
    public static int m3_comp_search_bar_contained_no_actions_leading_space = R.dimen.m3_comp_search_bar_contained_no_actions_leading_space;
    public static int m3_comp_search_bar_contained_no_actions_trailing_space = R.dimen.m3_comp_search_bar_contained_no_actions_trailing_space;
    public static int m3_comp_search_bar_contained_trailing_actions_gap = R.dimen.m3_comp_search_bar_contained_trailing_actions_gap;
    public static int m3_comp_search_bar_contained_trailing_actions_leading_space = R.dimen.m3_comp_search_bar_contained_trailing_actions_leading_space;
    public static int m3_comp_search_bar_contained_trailing_actions_trailing_space = R.dimen.m3_comp_search_bar_contained_trailing_actions_trailing_space;
    public static int m3_comp_search_bar_contained_trailing_margin = R.dimen.m3_comp_search_bar_contained_trailing_margin;
    public static int m3_comp_search_bar_contained_trailing_space = R.dimen.m3_comp_search_bar_contained_trailing_space;
    public static int m3_comp_search_bar_container_elevation = R.dimen.m3_comp_search_bar_container_elevation;
    public static int m3_comp_search_bar_container_height = R.dimen.m3_comp_search_bar_container_height;
    public static int m3_comp_search_bar_hover_state_layer_opacity = R.dimen.m3_comp_search_bar_hover_state_layer_opacity;
    public static int m3_comp_search_bar_icon_size = R.dimen.m3_comp_search_bar_icon_size;
    public static int m3_comp_search_bar_leading_icon_leading_icon_label_space = R.dimen.m3_comp_search_bar_leading_icon_leading_icon_label_space;
    public static int m3_comp_search_bar_leading_space = R.dimen.m3_comp_search_bar_leading_space;
    public static int m3_comp_search_bar_pressed_state_layer_opacity = R.dimen.m3_comp_search_bar_pressed_state_layer_opacity;
    public static int m3_comp_search_bar_trailing_icon_label_trailing_icon_space = R.dimen.m3_comp_search_bar_trailing_icon_label_trailing_icon_space;
    public static int m3_comp_search_bar_trailing_space = R.dimen.m3_comp_search_bar_trailing_space;
    public static int m3_comp_search_view_contained_docked_bar_results_gap = R.dimen.m3_comp_search_view_contained_docked_bar_results_gap;
    public static int m3_comp_search_view_contained_full_screen_bar_container_height = R.dimen.m3_comp_search_view_contained_full_screen_bar_container_height;
    public static int m3_comp_search_view_contained_icon_label_gap = R.dimen.m3_comp_search_view_contained_icon_label_gap;
    public static int m3_comp_search_view_contained_leading_margin = R.dimen.m3_comp_search_view_contained_leading_margin;
    public static int m3_comp_search_view_contained_trailing_margin = R.dimen.m3_comp_search_view_contained_trailing_margin;
    public static int m3_comp_search_view_container_elevation = R.dimen.m3_comp_search_view_container_elevation;
    public static int m3_comp_search_view_docked_header_container_height = R.dimen.m3_comp_search_view_docked_header_container_height;
    public static int m3_comp_search_view_full_screen_header_container_height = R.dimen.m3_comp_search_view_full_screen_header_container_height;
    public static int m3_comp_search_view_leading_icon_leading_icon_label_space = R.dimen.m3_comp_search_view_leading_icon_leading_icon_label_space;
    public static int m3_comp_search_view_leading_space = R.dimen.m3_comp_search_view_leading_space;
    public static int m3_comp_search_view_trailing_icon_label_trailing_icon_space = R.dimen.m3_comp_search_view_trailing_icon_label_trailing_icon_space;
    public static int m3_comp_search_view_trailing_space = R.dimen.m3_comp_search_view_trailing_space;
    public static int m3_comp_secondary_navigation_tab_active_indicator_height = R.dimen.m3_comp_secondary_navigation_tab_active_indicator_height;
    public static int m3_comp_secondary_navigation_tab_focus_state_layer_opacity = R.dimen.m3_comp_secondary_navigation_tab_focus_state_layer_opacity;
    public static int m3_comp_secondary_navigation_tab_hover_state_layer_opacity = R.dimen.m3_comp_secondary_navigation_tab_hover_state_layer_opacity;
    public static int m3_comp_secondary_navigation_tab_pressed_state_layer_opacity = R.dimen.m3_comp_secondary_navigation_tab_pressed_state_layer_opacity;
    public static int m3_comp_sheet_bottom_docked_drag_handle_height = R.dimen.m3_comp_sheet_bottom_docked_drag_handle_height;
    public static int m3_comp_sheet_bottom_docked_drag_handle_width = R.dimen.m3_comp_sheet_bottom_docked_drag_handle_width;
    public static int m3_comp_sheet_bottom_docked_modal_container_elevation = R.dimen.m3_comp_sheet_bottom_docked_modal_container_elevation;
    public static int m3_comp_sheet_bottom_docked_standard_container_elevation = R.dimen.m3_comp_sheet_bottom_docked_standard_container_elevation;
    public static int m3_comp_sheet_side_docked_container_width = R.dimen.m3_comp_sheet_side_docked_container_width;
    public static int m3_comp_sheet_side_docked_modal_container_elevation = R.dimen.m3_comp_sheet_side_docked_modal_container_elevation;
    public static int m3_comp_sheet_side_docked_standard_container_elevation = R.dimen.m3_comp_sheet_side_docked_standard_container_elevation;
    public static int m3_comp_slider_active_handle_height = R.dimen.m3_comp_slider_active_handle_height;
    public static int m3_comp_slider_active_handle_leading_space = R.dimen.m3_comp_slider_active_handle_leading_space;
    public static int m3_comp_slider_active_handle_width = R.dimen.m3_comp_slider_active_handle_width;
    public static int m3_comp_slider_active_stop_indicator_container_opacity = R.dimen.m3_comp_slider_active_stop_indicator_container_opacity;
    public static int m3_comp_slider_disabled_active_track_opacity = R.dimen.m3_comp_slider_disabled_active_track_opacity;
    public static int m3_comp_slider_disabled_handle_opacity = R.dimen.m3_comp_slider_disabled_handle_opacity;
    public static int m3_comp_slider_disabled_inactive_track_opacity = R.dimen.m3_comp_slider_disabled_inactive_track_opacity;
    public static int m3_comp_slider_inactive_stop_indicator_container_opacity = R.dimen.m3_comp_slider_inactive_stop_indicator_container_opacity;
    public static int m3_comp_slider_inactive_track_height = R.dimen.m3_comp_slider_inactive_track_height;
    public static int m3_comp_slider_large_active_handle_height = R.dimen.m3_comp_slider_large_active_handle_height;
    public static int m3_comp_slider_large_active_track_height = R.dimen.m3_comp_slider_large_active_track_height;
    public static int m3_comp_slider_large_active_track_shape_leading = R.dimen.m3_comp_slider_large_active_track_shape_leading;
    public static int m3_comp_slider_large_icon_size = R.dimen.m3_comp_slider_large_icon_size;
    public static int m3_comp_slider_medium_active_handle_height = R.dimen.m3_comp_slider_medium_active_handle_height;
    public static int m3_comp_slider_medium_active_track_height = R.dimen.m3_comp_slider_medium_active_track_height;
    public static int m3_comp_slider_medium_active_track_shape_leading = R.dimen.m3_comp_slider_medium_active_track_shape_leading;
    public static int m3_comp_slider_medium_icon_size = R.dimen.m3_comp_slider_medium_icon_size;
    public static int m3_comp_slider_small_active_handle_height = R.dimen.m3_comp_slider_small_active_handle_height;
    public static int m3_comp_slider_small_active_track_height = R.dimen.m3_comp_slider_small_active_track_height;
    public static int m3_comp_slider_small_active_track_shape_leading = R.dimen.m3_comp_slider_small_active_track_shape_leading;
    public static int m3_comp_slider_stop_indicator_size = R.dimen.m3_comp_slider_stop_indicator_size;
    public static int m3_comp_slider_value_indicator_active_bottom_space = R.dimen.m3_comp_slider_value_indicator_active_bottom_space;
    public static int m3_comp_slider_xlarge_active_handle_height = R.dimen.m3_comp_slider_xlarge_active_handle_height;
    public static int m3_comp_slider_xlarge_active_track_height = R.dimen.m3_comp_slider_xlarge_active_track_height;
    public static int m3_comp_slider_xlarge_active_track_shape_leading = R.dimen.m3_comp_slider_xlarge_active_track_shape_leading;
    public static int m3_comp_slider_xlarge_icon_size = R.dimen.m3_comp_slider_xlarge_icon_size;
    public static int m3_comp_slider_xsmall_active_handle_height = R.dimen.m3_comp_slider_xsmall_active_handle_height;
    public static int m3_comp_slider_xsmall_active_track_height = R.dimen.m3_comp_slider_xsmall_active_track_height;
    public static int m3_comp_slider_xsmall_active_track_shape_leading = R.dimen.m3_comp_slider_xsmall_active_track_shape_leading;
    public static int m3_comp_snackbar_container_elevation = R.dimen.m3_comp_snackbar_container_elevation;
    public static int m3_comp_split_button_large_leading_button_leading_space = R.dimen.m3_comp_split_button_large_leading_button_leading_space;
    public static int m3_comp_split_button_large_leading_button_trailing_space = R.dimen.m3_comp_split_button_large_leading_button_trailing_space;
    public static int m3_comp_split_button_large_trailing_button_icon_size = R.dimen.m3_comp_split_button_large_trailing_button_icon_size;
    public static int m3_comp_split_button_large_trailing_button_leading_space = R.dimen.m3_comp_split_button_large_trailing_button_leading_space;
    public static int m3_comp_split_button_large_trailing_button_trailing_space = R.dimen.m3_comp_split_button_large_trailing_button_trailing_space;
    public static int m3_comp_split_button_medium_leading_button_leading_space = R.dimen.m3_comp_split_button_medium_leading_button_leading_space;
    public static int m3_comp_split_button_medium_leading_button_trailing_space = R.dimen.m3_comp_split_button_medium_leading_button_trailing_space;
    public static int m3_comp_split_button_medium_trailing_button_icon_size = R.dimen.m3_comp_split_button_medium_trailing_button_icon_size;
    public static int m3_comp_split_button_medium_trailing_button_leading_space = R.dimen.m3_comp_split_button_medium_trailing_button_leading_space;
    public static int m3_comp_split_button_medium_trailing_button_trailing_space = R.dimen.m3_comp_split_button_medium_trailing_button_trailing_space;
    public static int m3_comp_split_button_small_leading_button_leading_space = R.dimen.m3_comp_split_button_small_leading_button_leading_space;
    public static int m3_comp_split_button_small_leading_button_trailing_space = R.dimen.m3_comp_split_button_small_leading_button_trailing_space;
    public static int m3_comp_split_button_small_trailing_button_icon_size = R.dimen.m3_comp_split_button_small_trailing_button_icon_size;
    public static int m3_comp_split_button_small_trailing_button_leading_space = R.dimen.m3_comp_split_button_small_trailing_button_leading_space;
    public static int m3_comp_split_button_small_trailing_button_trailing_space = R.dimen.m3_comp_split_button_small_trailing_button_trailing_space;
    public static int m3_comp_split_button_xlarge_leading_button_leading_space = R.dimen.m3_comp_split_button_xlarge_leading_button_leading_space;
    public static int m3_comp_split_button_xlarge_leading_button_trailing_space = R.dimen.m3_comp_split_button_xlarge_leading_button_trailing_space;
    public static int m3_comp_split_button_xlarge_trailing_button_icon_size = R.dimen.m3_comp_split_button_xlarge_trailing_button_icon_size;
    public static int m3_comp_split_button_xlarge_trailing_button_leading_space = R.dimen.m3_comp_split_button_xlarge_trailing_button_leading_space;
    public static int m3_comp_split_button_xlarge_trailing_button_trailing_space = R.dimen.m3_comp_split_button_xlarge_trailing_button_trailing_space;
    public static int m3_comp_split_button_xsmall_leading_button_leading_space = R.dimen.m3_comp_split_button_xsmall_leading_button_leading_space;
    public static int m3_comp_split_button_xsmall_leading_button_trailing_space = R.dimen.m3_comp_split_button_xsmall_leading_button_trailing_space;
    public static int m3_comp_split_button_xsmall_trailing_button_icon_size = R.dimen.m3_comp_split_button_xsmall_trailing_button_icon_size;
    public static int m3_comp_split_button_xsmall_trailing_button_leading_space = R.dimen.m3_comp_split_button_xsmall_trailing_button_leading_space;
    public static int m3_comp_split_button_xsmall_trailing_button_trailing_space = R.dimen.m3_comp_split_button_xsmall_trailing_button_trailing_space;
    public static int m3_comp_suggestion_chip_container_height = R.dimen.m3_comp_suggestion_chip_container_height;
    public static int m3_comp_suggestion_chip_elevated_container_elevation = R.dimen.m3_comp_suggestion_chip_elevated_container_elevation;
    public static int m3_comp_suggestion_chip_flat_container_elevation = R.dimen.m3_comp_suggestion_chip_flat_container_elevation;
    public static int m3_comp_suggestion_chip_flat_outline_width = R.dimen.m3_comp_suggestion_chip_flat_outline_width;
    public static int m3_comp_suggestion_chip_with_leading_icon_leading_icon_size = R.dimen.m3_comp_suggestion_chip_with_leading_icon_leading_icon_size;
    public static int m3_comp_switch_disabled_selected_handle_opacity = R.dimen.m3_comp_switch_disabled_selected_handle_opacity;
    public static int m3_comp_switch_disabled_selected_icon_opacity = R.dimen.m3_comp_switch_disabled_selected_icon_opacity;
    public static int m3_comp_switch_disabled_track_opacity = R.dimen.m3_comp_switch_disabled_track_opacity;
    public static int m3_comp_switch_disabled_unselected_handle_opacity = R.dimen.m3_comp_switch_disabled_unselected_handle_opacity;
    public static int m3_comp_switch_disabled_unselected_icon_opacity = R.dimen.m3_comp_switch_disabled_unselected_icon_opacity;
    public static int m3_comp_switch_selected_focus_state_layer_opacity = R.dimen.m3_comp_switch_selected_focus_state_layer_opacity;
    public static int m3_comp_switch_selected_hover_state_layer_opacity = R.dimen.m3_comp_switch_selected_hover_state_layer_opacity;
    public static int m3_comp_switch_selected_pressed_state_layer_opacity = R.dimen.m3_comp_switch_selected_pressed_state_layer_opacity;
    public static int m3_comp_switch_track_height = R.dimen.m3_comp_switch_track_height;
    public static int m3_comp_switch_track_width = R.dimen.m3_comp_switch_track_width;
    public static int m3_comp_switch_unselected_focus_state_layer_opacity = R.dimen.m3_comp_switch_unselected_focus_state_layer_opacity;
    public static int m3_comp_switch_unselected_hover_state_layer_opacity = R.dimen.m3_comp_switch_unselected_hover_state_layer_opacity;
    public static int m3_comp_switch_unselected_pressed_state_layer_opacity = R.dimen.m3_comp_switch_unselected_pressed_state_layer_opacity;
    public static int m3_comp_time_input_time_input_field_focus_outline_width = R.dimen.m3_comp_time_input_time_input_field_focus_outline_width;
    public static int m3_comp_time_picker_container_elevation = R.dimen.m3_comp_time_picker_container_elevation;
    public static int m3_comp_time_picker_period_selector_focus_state_layer_opacity = R.dimen.m3_comp_time_picker_period_selector_focus_state_layer_opacity;
    public static int m3_comp_time_picker_period_selector_hover_state_layer_opacity = R.dimen.m3_comp_time_picker_period_selector_hover_state_layer_opacity;
    public static int m3_comp_time_picker_period_selector_outline_width = R.dimen.m3_comp_time_picker_period_selector_outline_width;
    public static int m3_comp_time_picker_period_selector_pressed_state_layer_opacity = R.dimen.m3_comp_time_picker_period_selector_pressed_state_layer_opacity;
    public static int m3_comp_time_picker_time_selector_focus_state_layer_opacity = R.dimen.m3_comp_time_picker_time_selector_focus_state_layer_opacity;
    public static int m3_comp_time_picker_time_selector_hover_state_layer_opacity = R.dimen.m3_comp_time_picker_time_selector_hover_state_layer_opacity;
    public static int m3_comp_time_picker_time_selector_pressed_state_layer_opacity = R.dimen.m3_comp_time_picker_time_selector_pressed_state_layer_opacity;
    public static int m3_comp_toolbar_docked_container_height = R.dimen.m3_comp_toolbar_docked_container_height;
    public static int m3_comp_toolbar_docked_container_leading_space = R.dimen.m3_comp_toolbar_docked_container_leading_space;
    public static int m3_comp_toolbar_docked_container_trailing_space = R.dimen.m3_comp_toolbar_docked_container_trailing_space;
    public static int m3_comp_toolbar_floating_container_elevation = R.dimen.m3_comp_toolbar_floating_container_elevation;
    public static int m3_comp_toolbar_floating_container_leading_space = R.dimen.m3_comp_toolbar_floating_container_leading_space;
    public static int m3_comp_toolbar_floating_container_trailing_space = R.dimen.m3_comp_toolbar_floating_container_trailing_space;
    public static int m3_comp_toolbar_floating_horizontal_container_height = R.dimen.m3_comp_toolbar_floating_horizontal_container_height;
    public static int m3_comp_toolbar_floating_vertical_container_width = R.dimen.m3_comp_toolbar_floating_vertical_container_width;
    public static int m3_comp_toolbar_standard_disabled_icon_opacity = R.dimen.m3_comp_toolbar_standard_disabled_icon_opacity;
    public static int m3_comp_toolbar_standard_disabled_label_text_opacity = R.dimen.m3_comp_toolbar_standard_disabled_label_text_opacity;
    public static int m3_comp_toolbar_vibrant_disabled_icon_opacity = R.dimen.m3_comp_toolbar_vibrant_disabled_icon_opacity;
    public static int m3_comp_toolbar_vibrant_disabled_label_text_opacity = R.dimen.m3_comp_toolbar_vibrant_disabled_label_text_opacity;
    /**
     * Two sets of similarly named ripple alpha fields exist: these four
     * m3_control_ripple_color_selector_* entries and the m3_ripple_* entries further down. They
     * are bound to distinct R.dimen entries, so one set does not follow the other when either is
     * changed.
     */
    public static int m3_control_ripple_color_selector_default_alpha = R.dimen.m3_control_ripple_color_selector_default_alpha;
    public static int m3_control_ripple_color_selector_focused_alpha = R.dimen.m3_control_ripple_color_selector_focused_alpha;
    public static int m3_control_ripple_color_selector_hovered_alpha = R.dimen.m3_control_ripple_color_selector_hovered_alpha;
    public static int m3_control_ripple_color_selector_pressed_alpha = R.dimen.m3_control_ripple_color_selector_pressed_alpha;
    public static int m3_datepicker_elevation = R.dimen.m3_datepicker_elevation;
    public static int m3_divider_heavy_thickness = R.dimen.m3_divider_heavy_thickness;
    public static int m3_extended_fab_bottom_padding = R.dimen.m3_extended_fab_bottom_padding;
    public static int m3_extended_fab_disabled_elevation = R.dimen.m3_extended_fab_disabled_elevation;
    public static int m3_extended_fab_disabled_translation_z = R.dimen.m3_extended_fab_disabled_translation_z;
    public static int m3_extended_fab_end_padding = R.dimen.m3_extended_fab_end_padding;
    public static int m3_extended_fab_icon_padding = R.dimen.m3_extended_fab_icon_padding;
    public static int m3_extended_fab_min_height = R.dimen.m3_extended_fab_min_height;
    public static int m3_extended_fab_start_padding = R.dimen.m3_extended_fab_start_padding;
    public static int m3_extended_fab_top_padding = R.dimen.m3_extended_fab_top_padding;
    public static int m3_extended_fab_translation_z_base = R.dimen.m3_extended_fab_translation_z_base;
    public static int m3_extended_fab_translation_z_focused = R.dimen.m3_extended_fab_translation_z_focused;
    public static int m3_extended_fab_translation_z_hovered = R.dimen.m3_extended_fab_translation_z_hovered;
    public static int m3_extended_fab_translation_z_pressed = R.dimen.m3_extended_fab_translation_z_pressed;
    public static int m3_fab_border_width = R.dimen.m3_fab_border_width;
    public static int m3_fab_corner_size = R.dimen.m3_fab_corner_size;
    public static int m3_fab_disabled_elevation = R.dimen.m3_fab_disabled_elevation;
    public static int m3_fab_disabled_translation_z = R.dimen.m3_fab_disabled_translation_z;
    public static int m3_fab_translation_z_base = R.dimen.m3_fab_translation_z_base;
    public static int m3_fab_translation_z_focused = R.dimen.m3_fab_translation_z_focused;
    public static int m3_fab_translation_z_hovered = R.dimen.m3_fab_translation_z_hovered;
    public static int m3_fab_translation_z_pressed = R.dimen.m3_fab_translation_z_pressed;
    public static int m3_floatingtoolbar_min_height = R.dimen.m3_floatingtoolbar_min_height;
    public static int m3_floatingtoolbar_min_width = R.dimen.m3_floatingtoolbar_min_width;
    public static int m3_large_fab_max_image_size = R.dimen.m3_large_fab_max_image_size;
    public static int m3_large_fab_size = R.dimen.m3_large_fab_size;
    public static int m3_large_text_vertical_offset_adjustment = R.dimen.m3_large_text_vertical_offset_adjustment;
    public static int m3_list_max_swipe_overshoot = R.dimen.m3_list_max_swipe_overshoot;
    public static int m3_list_reveal_min_child_width = R.dimen.m3_list_reveal_min_child_width;
    public static int m3_loading_indicator_container_size = R.dimen.m3_loading_indicator_container_size;
    public static int m3_loading_indicator_shape_size = R.dimen.m3_loading_indicator_shape_size;
    public static int m3_menu_elevation = R.dimen.m3_menu_elevation;
    public static int m3_multiline_hint_filled_text_extra_space = R.dimen.m3_multiline_hint_filled_text_extra_space;
    public static int m3_nav_badge_with_text_vertical_offset = R.dimen.m3_nav_badge_with_text_vertical_offset;
    public static int m3_navigation_content_horizontal_margin = R.dimen.m3_navigation_content_horizontal_margin;
    public static int m3_navigation_divider_bottom_margin = R.dimen.m3_navigation_divider_bottom_margin;
    public static int m3_navigation_divider_top_margin = R.dimen.m3_navigation_divider_top_margin;
    public static int m3_navigation_drawer_layout_corner_size = R.dimen.m3_navigation_drawer_layout_corner_size;
    public static int m3_navigation_item_active_indicator_label_padding = R.dimen.m3_navigation_item_active_indicator_label_padding;
    public static int m3_navigation_item_expanded_active_indicator_height_default = R.dimen.m3_navigation_item_expanded_active_indicator_height_default;
    public static int m3_navigation_item_horizontal_padding = R.dimen.m3_navigation_item_horizontal_padding;
    public static int m3_navigation_item_icon_padding = R.dimen.m3_navigation_item_icon_padding;
    public static int m3_navigation_item_leading_trailing_space = R.dimen.m3_navigation_item_leading_trailing_space;
    public static int m3_navigation_item_shape_inset_bottom = R.dimen.m3_navigation_item_shape_inset_bottom;
    public static int m3_navigation_item_shape_inset_end = R.dimen.m3_navigation_item_shape_inset_end;
    public static int m3_navigation_item_shape_inset_start = R.dimen.m3_navigation_item_shape_inset_start;
    public static int m3_navigation_item_shape_inset_top = R.dimen.m3_navigation_item_shape_inset_top;
    public static int m3_navigation_item_vertical_padding = R.dimen.m3_navigation_item_vertical_padding;
    public static int m3_navigation_menu_divider_horizontal_padding = R.dimen.m3_navigation_menu_divider_horizontal_padding;
    public static int m3_navigation_menu_headline_horizontal_padding = R.dimen.m3_navigation_menu_headline_horizontal_padding;
    public static int m3_navigation_rail_default_width = R.dimen.m3_navigation_rail_default_width;
    public static int m3_navigation_rail_elevation = R.dimen.m3_navigation_rail_elevation;
    public static int m3_navigation_rail_expanded_active_indicator_height = R.dimen.m3_navigation_rail_expanded_active_indicator_height;
    public static int m3_navigation_rail_expanded_item_spacing = R.dimen.m3_navigation_rail_expanded_item_spacing;
    public static int m3_navigation_rail_expanded_leading_trailing_space = R.dimen.m3_navigation_rail_expanded_leading_trailing_space;
    public static int m3_navigation_rail_icon_label_horizontal_padding = R.dimen.m3_navigation_rail_icon_label_horizontal_padding;
    public static int m3_navigation_rail_icon_label_padding = R.dimen.m3_navigation_rail_icon_label_padding;
    public static int m3_navigation_rail_icon_size = R.dimen.m3_navigation_rail_icon_size;
    public static int m3_navigation_rail_item_active_indicator_height = R.dimen.m3_navigation_rail_item_active_indicator_height;
    public static int m3_navigation_rail_item_active_indicator_margin_horizontal = R.dimen.m3_navigation_rail_item_active_indicator_margin_horizontal;
    public static int m3_navigation_rail_item_active_indicator_width = R.dimen.m3_navigation_rail_item_active_indicator_width;
    public static int m3_navigation_rail_item_min_height = R.dimen.m3_navigation_rail_item_min_height;
    public static int m3_navigation_rail_item_padding_bottom = R.dimen.m3_navigation_rail_item_padding_bottom;
    public static int m3_navigation_rail_item_padding_bottom_with_large_font = R.dimen.m3_navigation_rail_item_padding_bottom_with_large_font;
    public static int m3_navigation_rail_item_padding_top = R.dimen.m3_navigation_rail_item_padding_top;
    public static int m3_navigation_rail_item_padding_top_with_large_font = R.dimen.m3_navigation_rail_item_padding_top_with_large_font;
    public static int m3_navigation_rail_label_padding_horizontal = R.dimen.m3_navigation_rail_label_padding_horizontal;
    public static int m3_navigation_rail_max_expanded_width = R.dimen.m3_navigation_rail_max_expanded_width;
    public static int m3_navigation_rail_min_expanded_width = R.dimen.m3_navigation_rail_min_expanded_width;
    public static int m3_navigation_subheader_horizontal_padding = R.dimen.m3_navigation_subheader_horizontal_padding;
    public static int m3_navigation_subheader_top_margin = R.dimen.m3_navigation_subheader_top_margin;
    public static int m3_navigation_subheader_vertical_padding = R.dimen.m3_navigation_subheader_vertical_padding;
    public static int m3_overflow_item_icon_horizontal_padding = R.dimen.m3_overflow_item_icon_horizontal_padding;
    /**
     * This m3_ripple_* set has five fields, one more than the control set above, because it adds
     * m3_ripple_selectable_pressed_alpha. Code that pairs the two sets one-to-one must skip that
     * extra entry.
     */
    public static int m3_ripple_default_alpha = R.dimen.m3_ripple_default_alpha;
    public static int m3_ripple_focused_alpha = R.dimen.m3_ripple_focused_alpha;
    public static int m3_ripple_hovered_alpha = R.dimen.m3_ripple_hovered_alpha;
    public static int m3_ripple_pressed_alpha = R.dimen.m3_ripple_pressed_alpha;
    public static int m3_ripple_selectable_pressed_alpha = R.dimen.m3_ripple_selectable_pressed_alpha;
    public static int m3_searchbar_elevation = R.dimen.m3_searchbar_elevation;
    public static int m3_searchbar_height = R.dimen.m3_searchbar_height;
    public static int m3_searchbar_margin_horizontal = R.dimen.m3_searchbar_margin_horizontal;
    public static int m3_searchbar_margin_vertical = R.dimen.m3_searchbar_margin_vertical;
    public static int m3_searchbar_outlined_stroke_width = R.dimen.m3_searchbar_outlined_stroke_width;
    public static int m3_searchbar_padding_start = R.dimen.m3_searchbar_padding_start;
    public static int m3_searchbar_parent_width_breakpoint = R.dimen.m3_searchbar_parent_width_breakpoint;
    public static int m3_searchbar_text_margin_start_no_navigation_icon = R.dimen.m3_searchbar_text_margin_start_no_navigation_icon;
    public static int m3_searchbar_text_size = R.dimen.m3_searchbar_text_size;
    public static int m3_searchview_divider_size = R.dimen.m3_searchview_divider_size;
    public static int m3_searchview_elevation = R.dimen.m3_searchview_elevation;
    public static int m3_searchview_height = R.dimen.m3_searchview_height;
    public static int m3_side_sheet_margin_detached = R.dimen.m3_side_sheet_margin_detached;
    public static int m3_side_sheet_modal_elevation = R.dimen.m3_side_sheet_modal_elevation;
    public static int m3_side_sheet_standard_elevation = R.dimen.m3_side_sheet_standard_elevation;
    public static int m3_side_sheet_width = R.dimen.m3_side_sheet_width;
    public static int m3_simple_item_color_hovered_alpha = R.dimen.m3_simple_item_color_hovered_alpha;
    public static int m3_simple_item_color_selected_alpha = R.dimen.m3_simple_item_color_selected_alpha;
    public static int m3_slider_focus_ring_padding = R.dimen.m3_slider_focus_ring_padding;
    public static int m3_slider_focus_ring_thumb_height_decrease = R.dimen.m3_slider_focus_ring_thumb_height_decrease;
    public static int m3_slider_thumb_elevation = R.dimen.m3_slider_thumb_elevation;
    public static int m3_slider_track_icon_padding = R.dimen.m3_slider_track_icon_padding;
    public static int m3_small_fab_max_image_size = R.dimen.m3_small_fab_max_image_size;
    public static int m3_small_fab_size = R.dimen.m3_small_fab_size;
    public static int m3_snackbar_action_text_color_alpha = R.dimen.m3_snackbar_action_text_color_alpha;
    public static int m3_snackbar_margin = R.dimen.m3_snackbar_margin;
    /**
     * These six elevation fields run from level0 to level5 in numeric order. In this group, name
     * order and level order agree because the suffixes are single digits; a two-digit level would
     * break that.
     */
    public static int m3_sys_elevation_level0 = R.dimen.m3_sys_elevation_level0;
    public static int m3_sys_elevation_level1 = R.dimen.m3_sys_elevation_level1;
    public static int m3_sys_elevation_level2 = R.dimen.m3_sys_elevation_level2;
    public static int m3_sys_elevation_level3 = R.dimen.m3_sys_elevation_level3;
    public static int m3_sys_elevation_level4 = R.dimen.m3_sys_elevation_level4;
    public static int m3_sys_elevation_level5 = R.dimen.m3_sys_elevation_level5;
    /**
     * Each easing curve contributes four fields in the order x1, x2, y1, y2, which comes from
     * sorting their names. If these feed a cubic curve such as Android's
     * PathInterpolator(controlX1, controlY1, controlX2, controlY2), pass them in that argument
     * order. Passing them in field order would swap x2 and y1 and bend the curve differently.
     */
    public static int m3_sys_motion_easing_emphasized_accelerate_control_x1 = R.dimen.m3_sys_motion_easing_emphasized_accelerate_control_x1;
    public static int m3_sys_motion_easing_emphasized_accelerate_control_x2 = R.dimen.m3_sys_motion_easing_emphasized_accelerate_control_x2;
    public static int m3_sys_motion_easing_emphasized_accelerate_control_y1 = R.dimen.m3_sys_motion_easing_emphasized_accelerate_control_y1;
    public static int m3_sys_motion_easing_emphasized_accelerate_control_y2 = R.dimen.m3_sys_motion_easing_emphasized_accelerate_control_y2;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_x1 = R.dimen.m3_sys_motion_easing_emphasized_decelerate_control_x1;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_x2 = R.dimen.m3_sys_motion_easing_emphasized_decelerate_control_x2;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_y1 = R.dimen.m3_sys_motion_easing_emphasized_decelerate_control_y1;
    public static int m3_sys_motion_easing_emphasized_decelerate_control_y2 = R.dimen.m3_sys_motion_easing_emphasized_decelerate_control_y2;
    public static int m3_sys_motion_easing_legacy_accelerate_control_x1 = R.dimen.m3_sys_motion_easing_legacy_accelerate_control_x1;
    public static int m3_sys_motion_easing_legacy_accelerate_control_x2 = R.dimen.m3_sys_motion_easing_legacy_accelerate_control_x2;
    public static int m3_sys_motion_easing_legacy_accelerate_control_y1 = R.dimen.m3_sys_motion_easing_legacy_accelerate_control_y1;
    public static int m3_sys_motion_easing_legacy_accelerate_control_y2 = R.dimen.m3_sys_motion_easing_legacy_accelerate_control_y2;
    public static int m3_sys_motion_easing_legacy_control_x1 = R.dimen.m3_sys_motion_easing_legacy_control_x1;
    public static int m3_sys_motion_easing_legacy_control_x2 = R.dimen.m3_sys_motion_easing_legacy_control_x2;
    public static int m3_sys_motion_easing_legacy_control_y1 = R.dimen.m3_sys_motion_easing_legacy_control_y1;
    public static int m3_sys_motion_easing_legacy_control_y2 = R.dimen.m3_sys_motion_easing_legacy_control_y2;
    public static int m3_sys_motion_easing_legacy_decelerate_control_x1 = R.dimen.m3_sys_motion_easing_legacy_decelerate_control_x1;
    public static int m3_sys_motion_easing_legacy_decelerate_control_x2 = R.dimen.m3_sys_motion_easing_legacy_decelerate_control_x2;
    public static int m3_sys_motion_easing_legacy_decelerate_control_y1 = R.dimen.m3_sys_motion_easing_legacy_decelerate_control_y1;
    public static int m3_sys_motion_easing_legacy_decelerate_control_y2 = R.dimen.m3_sys_motion_easing_legacy_decelerate_control_y2;
    public static int m3_sys_motion_easing_linear_control_x1 = R.dimen.m3_sys_motion_easing_linear_control_x1;
    public static int m3_sys_motion_easing_linear_control_x2 = R.dimen.m3_sys_motion_easing_linear_control_x2;
    public static int m3_sys_motion_easing_linear_control_y1 = R.dimen.m3_sys_motion_easing_linear_control_y1;
    public static int m3_sys_motion_easing_linear_control_y2 = R.dimen.m3_sys_motion_easing_linear_control_y2;
    public static int m3_sys_motion_easing_standard_accelerate_control_x1 = R.dimen.m3_sys_motion_easing_standard_accelerate_control_x1;
    public static int m3_sys_motion_easing_standard_accelerate_control_x2 = R.dimen.m3_sys_motion_easing_standard_accelerate_control_x2;
    public static int m3_sys_motion_easing_standard_accelerate_control_y1 = R.dimen.m3_sys_motion_easing_standard_accelerate_control_y1;
    public static int m3_sys_motion_easing_standard_accelerate_control_y2 = R.dimen.m3_sys_motion_easing_standard_accelerate_control_y2;
    public static int m3_sys_motion_easing_standard_control_x1 = R.dimen.m3_sys_motion_easing_standard_control_x1;
    public static int m3_sys_motion_easing_standard_control_x2 = R.dimen.m3_sys_motion_easing_standard_control_x2;
    public static int m3_sys_motion_easing_standard_control_y1 = R.dimen.m3_sys_motion_easing_standard_control_y1;
    public static int m3_sys_motion_easing_standard_control_y2 = R.dimen.m3_sys_motion_easing_standard_control_y2;
    public static int m3_sys_motion_easing_standard_decelerate_control_x1 = R.dimen.m3_sys_motion_easing_standard_decelerate_control_x1;
    public static int m3_sys_motion_easing_standard_decelerate_control_x2 = R.dimen.m3_sys_motion_easing_standard_decelerate_control_x2;
    public static int m3_sys_motion_easing_standard_decelerate_control_y1 = R.dimen.m3_sys_motion_easing_standard_decelerate_control_y1;
    public static int m3_sys_motion_easing_standard_decelerate_control_y2 = R.dimen.m3_sys_motion_easing_standard_decelerate_control_y2;
    /**
     * The spring entries come in pairs of damping and stiffness, for each of the speeds default,
     * fast and slow and each of the kinds effects and spatial. That gives twelve fields in this
     * expressive block and twelve in the standard block after it. A spring needs both fields of
     * the same speed and kind taken together.
     */
    public static int m3_sys_motion_expressive_spring_default_effects_damping = R.dimen.m3_sys_motion_expressive_spring_default_effects_damping;
    public static int m3_sys_motion_expressive_spring_default_effects_stiffness = R.dimen.m3_sys_motion_expressive_spring_default_effects_stiffness;
    public static int m3_sys_motion_expressive_spring_default_spatial_damping = R.dimen.m3_sys_motion_expressive_spring_default_spatial_damping;
    public static int m3_sys_motion_expressive_spring_default_spatial_stiffness = R.dimen.m3_sys_motion_expressive_spring_default_spatial_stiffness;
    public static int m3_sys_motion_expressive_spring_fast_effects_damping = R.dimen.m3_sys_motion_expressive_spring_fast_effects_damping;
    public static int m3_sys_motion_expressive_spring_fast_effects_stiffness = R.dimen.m3_sys_motion_expressive_spring_fast_effects_stiffness;
    public static int m3_sys_motion_expressive_spring_fast_spatial_damping = R.dimen.m3_sys_motion_expressive_spring_fast_spatial_damping;
    public static int m3_sys_motion_expressive_spring_fast_spatial_stiffness = R.dimen.m3_sys_motion_expressive_spring_fast_spatial_stiffness;
    public static int m3_sys_motion_expressive_spring_slow_effects_damping = R.dimen.m3_sys_motion_expressive_spring_slow_effects_damping;
    public static int m3_sys_motion_expressive_spring_slow_effects_stiffness = R.dimen.m3_sys_motion_expressive_spring_slow_effects_stiffness;
    public static int m3_sys_motion_expressive_spring_slow_spatial_damping = R.dimen.m3_sys_motion_expressive_spring_slow_spatial_damping;
    public static int m3_sys_motion_expressive_spring_slow_spatial_stiffness = R.dimen.m3_sys_motion_expressive_spring_slow_spatial_stiffness;
    public static int m3_sys_motion_standard_spring_default_effects_damping = R.dimen.m3_sys_motion_standard_spring_default_effects_damping;
    public static int m3_sys_motion_standard_spring_default_effects_stiffness = R.dimen.m3_sys_motion_standard_spring_default_effects_stiffness;
    public static int m3_sys_motion_standard_spring_default_spatial_damping = R.dimen.m3_sys_motion_standard_spring_default_spatial_damping;
    public static int m3_sys_motion_standard_spring_default_spatial_stiffness = R.dimen.m3_sys_motion_standard_spring_default_spatial_stiffness;
    public static int m3_sys_motion_standard_spring_fast_effects_damping = R.dimen.m3_sys_motion_standard_spring_fast_effects_damping;
    public static int m3_sys_motion_standard_spring_fast_effects_stiffness = R.dimen.m3_sys_motion_standard_spring_fast_effects_stiffness;
    public static int m3_sys_motion_standard_spring_fast_spatial_damping = R.dimen.m3_sys_motion_standard_spring_fast_spatial_damping;
    public static int m3_sys_motion_standard_spring_fast_spatial_stiffness = R.dimen.m3_sys_motion_standard_spring_fast_spatial_stiffness;
    public static int m3_sys_motion_standard_spring_slow_effects_damping = R.dimen.m3_sys_motion_standard_spring_slow_effects_damping;
    public static int m3_sys_motion_standard_spring_slow_effects_stiffness = R.dimen.m3_sys_motion_standard_spring_slow_effects_stiffness;
    public static int m3_sys_motion_standard_spring_slow_spatial_damping = R.dimen.m3_sys_motion_standard_spring_slow_spatial_damping;
    public static int m3_sys_motion_standard_spring_slow_spatial_stiffness = R.dimen.m3_sys_motion_standard_spring_slow_spatial_stiffness;
    /**
     * These nine corner-value fields are ordered by name, not by size. extra_extra_large precedes
     * extra_large, and none sits between medium and small. Code that steps through shape sizes
     * must choose fields by name rather than by position in this list.
     */
    public static int m3_sys_shape_corner_value_extra_extra_large = R.dimen.m3_sys_shape_corner_value_extra_extra_large;
    public static int m3_sys_shape_corner_value_extra_large = R.dimen.m3_sys_shape_corner_value_extra_large;
    public static int m3_sys_shape_corner_value_extra_large_increased = R.dimen.m3_sys_shape_corner_value_extra_large_increased;
    public static int m3_sys_shape_corner_value_extra_small = R.dimen.m3_sys_shape_corner_value_extra_small;
    public static int m3_sys_shape_corner_value_large = R.dimen.m3_sys_shape_corner_value_large;
    public static int m3_sys_shape_corner_value_large_increased = R.dimen.m3_sys_shape_corner_value_large_increased;
    public static int m3_sys_shape_corner_value_medium = R.dimen.m3_sys_shape_corner_value_medium;
    public static int m3_sys_shape_corner_value_none = R.dimen.m3_sys_shape_corner_value_none;
    public static int m3_sys_shape_corner_value_small = R.dimen.m3_sys_shape_corner_value_small;
    public static int m3_sys_state_disabled_state_layer_opacity = R.dimen.m3_sys_state_disabled_state_layer_opacity;
    public static int m3_sys_state_dragged_state_layer_opacity = R.dimen.m3_sys_state_dragged_state_layer_opacity;
    public static int m3_sys_state_focus_state_layer_opacity = R.dimen.m3_sys_state_focus_state_layer_opacity;
    public static int m3_sys_state_hover_state_layer_opacity = R.dimen.m3_sys_state_hover_state_layer_opacity;
    public static int m3_sys_state_pressed_state_layer_opacity = R.dimen.m3_sys_state_pressed_state_layer_opacity;
    public static int m3_timepicker_display_stroke_width = R.dimen.m3_timepicker_display_stroke_width;
    public static int m3_timepicker_window_elevation = R.dimen.m3_timepicker_window_elevation;
    public static int m3_toolbar_button_circle_size = R.dimen.m3_toolbar_button_circle_size;
    public static int m3_toolbar_text_size_title = R.dimen.m3_toolbar_text_size_title;
    /**
     * The m3e_ and m3expressive_ runs follow the last m3_ entry because '_' sorts below 'e' and
     * "m3e_" sorts below "m3ex". Their placement comes from character-code order, not from
     * grouping by component.
     */
    public static int m3e_searchview_appbarwithsearch_toolbar_height = R.dimen.m3e_searchview_appbarwithsearch_toolbar_height;
    public static int m3expressive_alert_dialog_bottom_padding = R.dimen.m3expressive_alert_dialog_bottom_padding;
    public static int m3expressive_alert_dialog_top_padding = R.dimen.m3expressive_alert_dialog_top_padding;
    public static int m3expressive_btn_min_height = R.dimen.m3expressive_btn_min_height;
    public static int m3expressive_btn_min_width = R.dimen.m3expressive_btn_min_width;
    public static int m3expressive_nav_rail_content_margin_top = R.dimen.m3expressive_nav_rail_content_margin_top;
    public static int m3expressive_nav_rail_header_items_margin = R.dimen.m3expressive_nav_rail_header_items_margin;
    public static int m3expressive_nav_rail_item_leading_trailing_padding = R.dimen.m3expressive_nav_rail_item_leading_trailing_padding;
    public static int m3expressive_nav_rail_item_min_height = R.dimen.m3expressive_nav_rail_item_min_height;
    public static int m3expressive_nav_rail_item_spacing = R.dimen.m3expressive_nav_rail_item_spacing;
    public static int m3expressive_nav_rail_item_vertical_padding = R.dimen.m3expressive_nav_rail_item_vertical_padding;
    public static int m3expressive_nav_rail_min_width = R.dimen.m3expressive_nav_rail_min_width;
    public static int material_bottom_sheet_max_width = R.dimen.material_bottom_sheet_max_width;
    public static int material_clock_display_height = R.dimen.material_clock_display_height;
    public static int material_clock_display_padding = R.dimen.material_clock_display_padding;
    public static int material_clock_display_width = R.dimen.material_clock_display_width;
    public static int material_clock_face_margin_bottom = R.dimen.material_clock_face_margin_bottom;
    public static int material_clock_face_margin_top = R.dimen.material_clock_face_margin_top;
    public static int material_clock_hand_center_dot_radius = R.dimen.material_clock_hand_center_dot_radius;
    public static int material_clock_hand_padding = R.dimen.material_clock_hand_padding;
    public static int material_clock_hand_stroke_width = R.dimen.material_clock_hand_stroke_width;
    public static int material_clock_number_text_size = R.dimen.material_clock_number_text_size;
    public static int material_clock_period_toggle_height = R.dimen.material_clock_period_toggle_height;
    public static int material_clock_period_toggle_horizontal_gap = R.dimen.material_clock_period_toggle_horizontal_gap;
    public static int material_clock_period_toggle_vertical_gap = R.dimen.material_clock_period_toggle_vertical_gap;
    public static int material_clock_period_toggle_width = R.dimen.material_clock_period_toggle_width;
    public static int material_clock_size = R.dimen.material_clock_size;
    public static int material_cursor_inset = R.dimen.material_cursor_inset;
    public static int material_cursor_width = R.dimen.material_cursor_width;
    public static int material_divider_thickness = R.dimen.material_divider_thickness;
    public static int material_emphasis_disabled = R.dimen.material_emphasis_disabled;
    public static int material_emphasis_disabled_background = R.dimen.material_emphasis_disabled_background;
    public static int material_emphasis_high_type = R.dimen.material_emphasis_high_type;
    public static int material_emphasis_medium = R.dimen.material_emphasis_medium;
    /**
     * The font_1_3 and font_2_0 entries come in top and bottom padding pairs for each suffix. They
     * are separate R.dimen entries, so a caller wanting the padding for one suffix must read both
     * fields of that suffix.
     */
    public static int material_filled_edittext_font_1_3_padding_bottom = R.dimen.material_filled_edittext_font_1_3_padding_bottom;
    public static int material_filled_edittext_font_1_3_padding_top = R.dimen.material_filled_edittext_font_1_3_padding_top;
    public static int material_filled_edittext_font_2_0_padding_bottom = R.dimen.material_filled_edittext_font_2_0_padding_bottom;
    public static int material_filled_edittext_font_2_0_padding_top = R.dimen.material_filled_edittext_font_2_0_padding_top;
    public static int material_font_1_3_box_collapsed_padding_top = R.dimen.material_font_1_3_box_collapsed_padding_top;
    public static int material_font_2_0_box_collapsed_padding_top = R.dimen.material_font_2_0_box_collapsed_padding_top;
    public static int material_helper_text_default_padding_top = R.dimen.material_helper_text_default_padding_top;
    public static int material_helper_text_font_1_3_padding_horizontal = R.dimen.material_helper_text_font_1_3_padding_horizontal;
    public static int material_helper_text_font_1_3_padding_top = R.dimen.material_helper_text_font_1_3_padding_top;
    public static int material_input_text_to_prefix_suffix_padding = R.dimen.material_input_text_to_prefix_suffix_padding;
    public static int material_textinput_default_width = R.dimen.material_textinput_default_width;
    public static int material_textinput_max_width = R.dimen.material_textinput_max_width;
    public static int material_textinput_min_width = R.dimen.material_textinput_min_width;
    public static int material_textinput_min_width_with_label = R.dimen.material_textinput_min_width_with_label;
    public static int material_time_picker_minimum_screen_height = R.dimen.material_time_picker_minimum_screen_height;
    public static int material_time_picker_minimum_screen_width = R.dimen.material_time_picker_minimum_screen_width;
    /**
     * The mtrl_ run starts here and continues to the end of the class. Some names in it use mixed
     * case, such as fabOffsetEndMode and the tooltip entries. Those are copied exactly, so the
     * field must keep the same case as the R.dimen entry or the initializer will not compile.
     */
    public static int mtrl_alert_dialog_background_inset_bottom = R.dimen.mtrl_alert_dialog_background_inset_bottom;
    public static int mtrl_alert_dialog_background_inset_end = R.dimen.mtrl_alert_dialog_background_inset_end;
    public static int mtrl_alert_dialog_background_inset_start = R.dimen.mtrl_alert_dialog_background_inset_start;
    public static int mtrl_alert_dialog_background_inset_top = R.dimen.mtrl_alert_dialog_background_inset_top;
    public static int mtrl_alert_dialog_picker_background_inset = R.dimen.mtrl_alert_dialog_picker_background_inset;
    public static int mtrl_badge_horizontal_edge_offset = R.dimen.mtrl_badge_horizontal_edge_offset;
    public static int mtrl_badge_long_text_horizontal_padding = R.dimen.mtrl_badge_long_text_horizontal_padding;
    public static int mtrl_badge_size = R.dimen.mtrl_badge_size;
    public static int mtrl_badge_text_horizontal_edge_offset = R.dimen.mtrl_badge_text_horizontal_edge_offset;
    public static int mtrl_badge_text_size = R.dimen.mtrl_badge_text_size;
    public static int mtrl_badge_toolbar_action_menu_item_horizontal_offset = R.dimen.mtrl_badge_toolbar_action_menu_item_horizontal_offset;
    public static int mtrl_badge_toolbar_action_menu_item_vertical_offset = R.dimen.mtrl_badge_toolbar_action_menu_item_vertical_offset;
    public static int mtrl_badge_with_text_size = R.dimen.mtrl_badge_with_text_size;
    /**
     * This mixed-case name sorts before mtrl_bottomappbar_fab_bottom_margin because 'O' (0x4F) is
     * below '_' (0x5F). A new field placed by lowercase-insensitive ordering would break the
     * character-code order used by the neighbouring entries.
     */
    public static int mtrl_bottomappbar_fabOffsetEndMode = R.dimen.mtrl_bottomappbar_fabOffsetEndMode;
    public static int mtrl_bottomappbar_fab_bottom_margin = R.dimen.mtrl_bottomappbar_fab_bottom_margin;
    public static int mtrl_bottomappbar_fab_cradle_margin = R.dimen.mtrl_bottomappbar_fab_cradle_margin;
    public static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = R.dimen.mtrl_bottomappbar_fab_cradle_rounded_corner_radius;
    public static int mtrl_bottomappbar_fab_cradle_vertical_offset = R.dimen.mtrl_bottomappbar_fab_cradle_vertical_offset;
    public static int mtrl_bottomappbar_height = R.dimen.mtrl_bottomappbar_height;
    public static int mtrl_btn_corner_radius = R.dimen.mtrl_btn_corner_radius;
    public static int mtrl_btn_dialog_btn_min_width = R.dimen.mtrl_btn_dialog_btn_min_width;
    public static int mtrl_btn_disabled_elevation = R.dimen.mtrl_btn_disabled_elevation;
    public static int mtrl_btn_disabled_z = R.dimen.mtrl_btn_disabled_z;
    public static int mtrl_btn_elevation = R.dimen.mtrl_btn_elevation;
    public static int mtrl_btn_focused_z = R.dimen.mtrl_btn_focused_z;
    public static int mtrl_btn_hovered_z = R.dimen.mtrl_btn_hovered_z;
    public static int mtrl_btn_icon_btn_padding_left = R.dimen.mtrl_btn_icon_btn_padding_left;
    public static int mtrl_btn_icon_padding = R.dimen.mtrl_btn_icon_padding;
    public static int mtrl_btn_inset = R.dimen.mtrl_btn_inset;
    public static int mtrl_btn_letter_spacing = R.dimen.mtrl_btn_letter_spacing;
    public static int mtrl_btn_max_width = R.dimen.mtrl_btn_max_width;
    public static int mtrl_btn_padding_bottom = R.dimen.mtrl_btn_padding_bottom;
    public static int mtrl_btn_padding_left = R.dimen.mtrl_btn_padding_left;
    public static int mtrl_btn_padding_right = R.dimen.mtrl_btn_padding_right;
    public static int mtrl_btn_padding_top = R.dimen.mtrl_btn_padding_top;
    public static int mtrl_btn_pressed_z = R.dimen.mtrl_btn_pressed_z;
    public static int mtrl_btn_snackbar_margin_horizontal = R.dimen.mtrl_btn_snackbar_margin_horizontal;
    public static int mtrl_btn_stroke_size = R.dimen.mtrl_btn_stroke_size;
    public static int mtrl_btn_text_btn_icon_padding = R.dimen.mtrl_btn_text_btn_icon_padding;
    public static int mtrl_btn_text_btn_padding_left = R.dimen.mtrl_btn_text_btn_padding_left;
    public static int mtrl_btn_text_btn_padding_right = R.dimen.mtrl_btn_text_btn_padding_right;
    public static int mtrl_btn_text_size = R.dimen.mtrl_btn_text_size;
    public static int mtrl_btn_z = R.dimen.mtrl_btn_z;
    public static int mtrl_calendar_action_confirm_button_min_width = R.dimen.mtrl_calendar_action_confirm_button_min_width;
    public static int mtrl_calendar_action_height = R.dimen.mtrl_calendar_action_height;
    public static int mtrl_calendar_action_padding = R.dimen.mtrl_calendar_action_padding;
    public static int mtrl_calendar_bottom_padding = R.dimen.mtrl_calendar_bottom_padding;
    public static int mtrl_calendar_content_padding = R.dimen.mtrl_calendar_content_padding;
    public static int mtrl_calendar_day_corner = R.dimen.mtrl_calendar_day_corner;
    public static int mtrl_calendar_day_height = R.dimen.mtrl_calendar_day_height;
    public static int mtrl_calendar_day_horizontal_padding = R.dimen.mtrl_calendar_day_horizontal_padding;
    public static int mtrl_calendar_day_today_stroke = R.dimen.mtrl_calendar_day_today_stroke;
    public static int mtrl_calendar_day_vertical_padding = R.dimen.mtrl_calendar_day_vertical_padding;
    public static int mtrl_calendar_day_width = R.dimen.mtrl_calendar_day_width;
    public static int mtrl_calendar_days_of_week_height = R.dimen.mtrl_calendar_days_of_week_height;
    public static int mtrl_calendar_dialog_background_inset = R.dimen.mtrl_calendar_dialog_background_inset;
    public static int mtrl_calendar_header_content_padding = R.dimen.mtrl_calendar_header_content_padding;
    public static int mtrl_calendar_header_content_padding_fullscreen = R.dimen.mtrl_calendar_header_content_padding_fullscreen;
    public static int mtrl_calendar_header_divider_thickness = R.dimen.mtrl_calendar_header_divider_thickness;
    public static int mtrl_calendar_header_height = R.dimen.mtrl_calendar_header_height;
    public static int mtrl_calendar_header_height_fullscreen = R.dimen.mtrl_calendar_header_height_fullscreen;
    public static int mtrl_calendar_header_selection_line_height = R.dimen.mtrl_calendar_header_selection_line_height;
    public static int mtrl_calendar_header_text_padding = R.dimen.mtrl_calendar_header_text_padding;
    public static int mtrl_calendar_header_toggle_margin_bottom = R.dimen.mtrl_calendar_header_toggle_margin_bottom;
    public static int mtrl_calendar_header_toggle_margin_top = R.dimen.mtrl_calendar_header_toggle_margin_top;
    public static int mtrl_calendar_landscape_header_width = R.dimen.mtrl_calendar_landscape_header_width;
    public static int mtrl_calendar_maximum_default_fullscreen_minor_axis = R.dimen.mtrl_calendar_maximum_default_fullscreen_minor_axis;
    public static int mtrl_calendar_month_horizontal_padding = R.dimen.mtrl_calendar_month_horizontal_padding;
    public static int mtrl_calendar_month_vertical_padding = R.dimen.mtrl_calendar_month_vertical_padding;
    public static int mtrl_calendar_navigation_bottom_padding = R.dimen.mtrl_calendar_navigation_bottom_padding;
    public static int mtrl_calendar_navigation_height = R.dimen.mtrl_calendar_navigation_height;
    public static int mtrl_calendar_navigation_top_padding = R.dimen.mtrl_calendar_navigation_top_padding;
    public static int mtrl_calendar_selection_baseline_to_top_fullscreen = R.dimen.mtrl_calendar_selection_baseline_to_top_fullscreen;
    public static int mtrl_calendar_selection_text_baseline_to_bottom = R.dimen.mtrl_calendar_selection_text_baseline_to_bottom;
    public static int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = R.dimen.mtrl_calendar_selection_text_baseline_to_bottom_fullscreen;
    public static int mtrl_calendar_selection_text_baseline_to_top = R.dimen.mtrl_calendar_selection_text_baseline_to_top;
    public static int mtrl_calendar_text_input_padding_top = R.dimen.mtrl_calendar_text_input_padding_top;
    public static int mtrl_calendar_title_baseline_to_top = R.dimen.mtrl_calendar_title_baseline_to_top;
    public static int mtrl_calendar_title_baseline_to_top_fullscreen = R.dimen.mtrl_calendar_title_baseline_to_top_fullscreen;
    public static int mtrl_calendar_year_corner = R.dimen.mtrl_calendar_year_corner;
    public static int mtrl_calendar_year_height = R.dimen.mtrl_calendar_year_height;
    public static int mtrl_calendar_year_horizontal_padding = R.dimen.mtrl_calendar_year_horizontal_padding;
    public static int mtrl_calendar_year_vertical_padding = R.dimen.mtrl_calendar_year_vertical_padding;
    public static int mtrl_calendar_year_width = R.dimen.mtrl_calendar_year_width;
    public static int mtrl_card_checked_icon_margin = R.dimen.mtrl_card_checked_icon_margin;
    public static int mtrl_card_checked_icon_size = R.dimen.mtrl_card_checked_icon_size;
    public static int mtrl_card_corner_radius = R.dimen.mtrl_card_corner_radius;
    public static int mtrl_card_dragged_z = R.dimen.mtrl_card_dragged_z;
    public static int mtrl_card_elevation = R.dimen.mtrl_card_elevation;
    public static int mtrl_card_spacing = R.dimen.mtrl_card_spacing;
    public static int mtrl_chip_pressed_translation_z = R.dimen.mtrl_chip_pressed_translation_z;
    public static int mtrl_chip_text_size = R.dimen.mtrl_chip_text_size;
    public static int mtrl_exposed_dropdown_menu_popup_elevation = R.dimen.mtrl_exposed_dropdown_menu_popup_elevation;
    public static int mtrl_exposed_dropdown_menu_popup_vertical_offset = R.dimen.mtrl_exposed_dropdown_menu_popup_vertical_offset;
    public static int mtrl_exposed_dropdown_menu_popup_vertical_padding = R.dimen.mtrl_exposed_dropdown_menu_popup_vertical_padding;
    public static int mtrl_extended_fab_bottom_padding = R.dimen.mtrl_extended_fab_bottom_padding;
    public static int mtrl_extended_fab_disabled_elevation = R.dimen.mtrl_extended_fab_disabled_elevation;
    public static int mtrl_extended_fab_disabled_translation_z = R.dimen.mtrl_extended_fab_disabled_translation_z;
    public static int mtrl_extended_fab_elevation = R.dimen.mtrl_extended_fab_elevation;
    public static int mtrl_extended_fab_end_padding = R.dimen.mtrl_extended_fab_end_padding;
    public static int mtrl_extended_fab_end_padding_icon = R.dimen.mtrl_extended_fab_end_padding_icon;
    public static int mtrl_extended_fab_icon_size = R.dimen.mtrl_extended_fab_icon_size;
    public static int mtrl_extended_fab_icon_text_spacing = R.dimen.mtrl_extended_fab_icon_text_spacing;
    public static int mtrl_extended_fab_min_height = R.dimen.mtrl_extended_fab_min_height;
    public static int mtrl_extended_fab_min_width = R.dimen.mtrl_extended_fab_min_width;
    public static int mtrl_extended_fab_start_padding = R.dimen.mtrl_extended_fab_start_padding;
    public static int mtrl_extended_fab_start_padding_icon = R.dimen.mtrl_extended_fab_start_padding_icon;
    public static int mtrl_extended_fab_top_padding = R.dimen.mtrl_extended_fab_top_padding;
    public static int mtrl_extended_fab_translation_z_base = R.dimen.mtrl_extended_fab_translation_z_base;
    public static int mtrl_extended_fab_translation_z_hovered_focused = R.dimen.mtrl_extended_fab_translation_z_hovered_focused;
    public static int mtrl_extended_fab_translation_z_pressed = R.dimen.mtrl_extended_fab_translation_z_pressed;
    public static int mtrl_fab_elevation = R.dimen.mtrl_fab_elevation;
    public static int mtrl_fab_min_touch_target = R.dimen.mtrl_fab_min_touch_target;
    public static int mtrl_fab_translation_z_hovered_focused = R.dimen.mtrl_fab_translation_z_hovered_focused;
    public static int mtrl_fab_translation_z_pressed = R.dimen.mtrl_fab_translation_z_pressed;
    public static int mtrl_focus_ring_inner_stroke_inset = R.dimen.mtrl_focus_ring_inner_stroke_inset;
    public static int mtrl_focus_ring_inner_stroke_width = R.dimen.mtrl_focus_ring_inner_stroke_width;
    public static int mtrl_focus_ring_outer_stroke_width = R.dimen.mtrl_focus_ring_outer_stroke_width;
    public static int mtrl_high_ripple_default_alpha = R.dimen.mtrl_high_ripple_default_alpha;
    public static int mtrl_high_ripple_focused_alpha = R.dimen.mtrl_high_ripple_focused_alpha;
    public static int mtrl_high_ripple_hovered_alpha = R.dimen.mtrl_high_ripple_hovered_alpha;
    public static int mtrl_high_ripple_pressed_alpha = R.dimen.mtrl_high_ripple_pressed_alpha;
    public static int mtrl_low_ripple_default_alpha = R.dimen.mtrl_low_ripple_default_alpha;
    public static int mtrl_low_ripple_focused_alpha = R.dimen.mtrl_low_ripple_focused_alpha;
    public static int mtrl_low_ripple_hovered_alpha = R.dimen.mtrl_low_ripple_hovered_alpha;
    public static int mtrl_low_ripple_pressed_alpha = R.dimen.mtrl_low_ripple_pressed_alpha;
    public static int mtrl_min_touch_target_size = R.dimen.mtrl_min_touch_target_size;
    public static int mtrl_navigation_bar_item_default_icon_size = R.dimen.mtrl_navigation_bar_item_default_icon_size;
    public static int mtrl_navigation_bar_item_default_margin = R.dimen.mtrl_navigation_bar_item_default_margin;
    public static int mtrl_navigation_elevation = R.dimen.mtrl_navigation_elevation;
    public static int mtrl_navigation_item_horizontal_padding = R.dimen.mtrl_navigation_item_horizontal_padding;
    public static int mtrl_navigation_item_icon_padding = R.dimen.mtrl_navigation_item_icon_padding;
    public static int mtrl_navigation_item_icon_size = R.dimen.mtrl_navigation_item_icon_size;
    public static int mtrl_navigation_item_shape_horizontal_margin = R.dimen.mtrl_navigation_item_shape_horizontal_margin;
    public static int mtrl_navigation_item_shape_vertical_margin = R.dimen.mtrl_navigation_item_shape_vertical_margin;
    public static int mtrl_navigation_rail_active_text_size = R.dimen.mtrl_navigation_rail_active_text_size;
    public static int mtrl_navigation_rail_compact_width = R.dimen.mtrl_navigation_rail_compact_width;
    public static int mtrl_navigation_rail_default_width = R.dimen.mtrl_navigation_rail_default_width;
    public static int mtrl_navigation_rail_elevation = R.dimen.mtrl_navigation_rail_elevation;
    public static int mtrl_navigation_rail_icon_margin = R.dimen.mtrl_navigation_rail_icon_margin;
    public static int mtrl_navigation_rail_icon_size = R.dimen.mtrl_navigation_rail_icon_size;
    public static int mtrl_navigation_rail_margin = R.dimen.mtrl_navigation_rail_margin;
    public static int mtrl_navigation_rail_text_bottom_margin = R.dimen.mtrl_navigation_rail_text_bottom_margin;
    public static int mtrl_navigation_rail_text_size = R.dimen.mtrl_navigation_rail_text_size;
    /**
     * The circular progress inset, size and track-thickness fields use the suffixes extra_small,
     * medium and small, plus an unsuffixed default. Name sorting puts medium before small, so, as
     * with the corner values, position does not reflect magnitude.
     */
    public static int mtrl_progress_circular_inset = R.dimen.mtrl_progress_circular_inset;
    public static int mtrl_progress_circular_inset_extra_small = R.dimen.mtrl_progress_circular_inset_extra_small;
    public static int mtrl_progress_circular_inset_medium = R.dimen.mtrl_progress_circular_inset_medium;
    public static int mtrl_progress_circular_inset_small = R.dimen.mtrl_progress_circular_inset_small;
    public static int mtrl_progress_circular_radius = R.dimen.mtrl_progress_circular_radius;
    public static int mtrl_progress_circular_size = R.dimen.mtrl_progress_circular_size;
    public static int mtrl_progress_circular_size_extra_small = R.dimen.mtrl_progress_circular_size_extra_small;
    public static int mtrl_progress_circular_size_medium = R.dimen.mtrl_progress_circular_size_medium;
    public static int mtrl_progress_circular_size_small = R.dimen.mtrl_progress_circular_size_small;
    public static int mtrl_progress_circular_track_thickness_extra_small = R.dimen.mtrl_progress_circular_track_thickness_extra_small;
    public static int mtrl_progress_circular_track_thickness_medium = R.dimen.mtrl_progress_circular_track_thickness_medium;
    public static int mtrl_progress_circular_track_thickness_small = R.dimen.mtrl_progress_circular_track_thickness_small;
    public static int mtrl_progress_indicator_full_rounded_corner_radius = R.dimen.mtrl_progress_indicator_full_rounded_corner_radius;
    public static int mtrl_progress_track_thickness = R.dimen.mtrl_progress_track_thickness;
    public static int mtrl_shape_corner_size_large_component = R.dimen.mtrl_shape_corner_size_large_component;
    public static int mtrl_shape_corner_size_medium_component = R.dimen.mtrl_shape_corner_size_medium_component;
    public static int mtrl_shape_corner_size_small_component = R.dimen.mtrl_shape_corner_size_small_component;
    public static int mtrl_slider_halo_radius = R.dimen.mtrl_slider_halo_radius;
    public static int mtrl_slider_label_padding = R.dimen.mtrl_slider_label_padding;
    public static int mtrl_slider_label_radius = R.dimen.mtrl_slider_label_radius;
    public static int mtrl_slider_label_square_side = R.dimen.mtrl_slider_label_square_side;
    public static int mtrl_slider_thumb_elevation = R.dimen.mtrl_slider_thumb_elevation;
    public static int mtrl_slider_thumb_radius = R.dimen.mtrl_slider_thumb_radius;
    public static int mtrl_slider_tick_min_spacing = R.dimen.mtrl_slider_tick_min_spacing;
    public static int mtrl_slider_tick_radius = R.dimen.mtrl_slider_tick_radius;
    public static int mtrl_slider_track_height = R.dimen.mtrl_slider_track_height;
    public static int mtrl_slider_track_side_padding = R.dimen.mtrl_slider_track_side_padding;
    public static int mtrl_slider_widget_height = R.dimen.mtrl_slider_widget_height;
    public static int mtrl_snackbar_action_text_color_alpha = R.dimen.mtrl_snackbar_action_text_color_alpha;
    public static int mtrl_snackbar_background_corner_radius = R.dimen.mtrl_snackbar_background_corner_radius;
    public static int mtrl_snackbar_background_overlay_color_alpha = R.dimen.mtrl_snackbar_background_overlay_color_alpha;
    public static int mtrl_snackbar_margin = R.dimen.mtrl_snackbar_margin;
    public static int mtrl_snackbar_message_margin_horizontal = R.dimen.mtrl_snackbar_message_margin_horizontal;
    public static int mtrl_snackbar_padding_horizontal = R.dimen.mtrl_snackbar_padding_horizontal;
    public static int mtrl_switch_text_padding = R.dimen.mtrl_switch_text_padding;
    public static int mtrl_switch_thumb_elevation = R.dimen.mtrl_switch_thumb_elevation;
    public static int mtrl_switch_thumb_icon_size = R.dimen.mtrl_switch_thumb_icon_size;
    public static int mtrl_switch_thumb_size = R.dimen.mtrl_switch_thumb_size;
    public static int mtrl_switch_track_height = R.dimen.mtrl_switch_track_height;
    public static int mtrl_switch_track_width = R.dimen.mtrl_switch_track_width;
    public static int mtrl_textinput_box_corner_radius_medium = R.dimen.mtrl_textinput_box_corner_radius_medium;
    public static int mtrl_textinput_box_corner_radius_small = R.dimen.mtrl_textinput_box_corner_radius_small;
    public static int mtrl_textinput_box_label_cutout_padding = R.dimen.mtrl_textinput_box_label_cutout_padding;
    public static int mtrl_textinput_box_stroke_width_default = R.dimen.mtrl_textinput_box_stroke_width_default;
    public static int mtrl_textinput_box_stroke_width_focused = R.dimen.mtrl_textinput_box_stroke_width_focused;
    public static int mtrl_textinput_counter_margin_start = R.dimen.mtrl_textinput_counter_margin_start;
    public static int mtrl_textinput_end_icon_margin_start = R.dimen.mtrl_textinput_end_icon_margin_start;
    public static int mtrl_textinput_outline_box_expanded_padding = R.dimen.mtrl_textinput_outline_box_expanded_padding;
    public static int mtrl_textinput_start_icon_margin_end = R.dimen.mtrl_textinput_start_icon_margin_end;
    public static int mtrl_toolbar_default_height = R.dimen.mtrl_toolbar_default_height;
    /**
     * The four tooltip fields here use mixed-case names, as in arrowSize, cornerSize, minHeight
     * and minWidth. This differs from the snake_case names around them, but each must match its
     * R.dimen entry exactly for the initializer to compile.
     */
    public static int mtrl_tooltip_arrowSize = R.dimen.mtrl_tooltip_arrowSize;
    public static int mtrl_tooltip_cornerSize = R.dimen.mtrl_tooltip_cornerSize;
    public static int mtrl_tooltip_minHeight = R.dimen.mtrl_tooltip_minHeight;
    public static int mtrl_tooltip_minWidth = R.dimen.mtrl_tooltip_minWidth;
    public static int mtrl_tooltip_padding = R.dimen.mtrl_tooltip_padding;
    /**
     * This is the last field. Adding a dimension means first adding the R.dimen entry and then a
     * matching field here, placed by name order. A field added here without the R entry stops
     * compilation.
     */
    public static int mtrl_transition_shared_axis_slide_distance = R.dimen.mtrl_transition_shared_axis_slide_distance;
}
