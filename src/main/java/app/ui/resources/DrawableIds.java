/*
 * Maps symbolic names to fixed int identifiers, one public static final field per name, so that
 * other code can refer to a name instead of a raw number. Every value shares the high bits 0x7f08.
 * The low bits rise with the alphabetical order of the names, and some numbers in the sequence are
 * skipped. Most fields are compile-time constants set in place. Five are blank finals that receive
 * their values in the static initializer at the end, so those values exist only once the class has
 * been initialised.
 */
package app.ui.resources;

/**
 * The class is final and has only static fields, so it carries no per-instance data, and reading
 * an identifier is a plain static field read.
 */
public final class DrawableIds {
    /**
     * Each literal-initialised field is a compile-time constant, so the compiler copies its number
     * into every class that reads it. Changing a number here therefore reaches those readers only
     * after they are recompiled. No two fields in this listing share a value, so a number maps
     * back to exactly one name.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080042;
    public static final int abc_action_bar_item_background_material = 0x7f080043;
    public static final int abc_btn_borderless_material = 0x7f080044;
    public static final int abc_btn_check_material = 0x7f080045;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080046;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080047;
    public static final int abc_btn_colored_material = 0x7f080048;
    public static final int abc_btn_default_mtrl_shape = 0x7f080049;
    public static final int abc_btn_radio_material = 0x7f08004a;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08004b;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08004c;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08004d;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08004e;
    public static final int abc_cab_background_internal_bg = 0x7f08004f;
    public static final int abc_cab_background_top_material = 0x7f080050;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080051;
    public static final int abc_control_background_material = 0x7f080052;
    public static final int abc_dialog_material_background = 0x7f080053;
    public static final int abc_edit_text_material = 0x7f080054;
    public static final int abc_ic_ab_back_material = 0x7f080055;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080056;
    public static final int abc_ic_clear_material = 0x7f080057;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080058;
    public static final int abc_ic_go_search_api_material = 0x7f080059;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08005a;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08005b;
    public static final int abc_ic_menu_overflow_material = 0x7f08005c;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08005d;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f08005e;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f08005f;
    public static final int abc_ic_search_api_material = 0x7f080060;
    public static final int abc_ic_star_black_16dp = 0x7f080061;
    public static final int abc_ic_star_black_36dp = 0x7f080062;
    public static final int abc_ic_star_black_48dp = 0x7f080063;
    public static final int abc_ic_star_half_black_16dp = 0x7f080064;
    public static final int abc_ic_star_half_black_36dp = 0x7f080065;
    public static final int abc_ic_star_half_black_48dp = 0x7f080066;
    public static final int abc_ic_voice_search_api_material = 0x7f080067;
    public static final int abc_item_background_holo_dark = 0x7f080068;
    public static final int abc_item_background_holo_light = 0x7f080069;
    /**
     * The numbering skips 0x7f08006a between the previous field and this one. For example,
     * abc_item_background_holo_light + 1 gives 0x7f08006a, which no field holds. The numbers are
     * not dense, so code must not derive an identifier by adding an offset to a neighbour's value.
     */
    public static final int abc_list_divider_mtrl_alpha = 0x7f08006b;
    public static final int abc_list_focused_holo = 0x7f08006c;
    public static final int abc_list_longpressed_holo = 0x7f08006d;
    public static final int abc_list_pressed_holo_dark = 0x7f08006e;
    public static final int abc_list_pressed_holo_light = 0x7f08006f;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080070;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080071;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080072;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080073;
    public static final int abc_list_selector_holo_dark = 0x7f080074;
    public static final int abc_list_selector_holo_light = 0x7f080075;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080076;
    public static final int abc_popup_background_mtrl_mult = 0x7f080077;
    public static final int abc_ratingbar_indicator_material = 0x7f080078;
    public static final int abc_ratingbar_material = 0x7f080079;
    public static final int abc_ratingbar_small_material = 0x7f08007a;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08007b;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08007c;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08007d;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08007e;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08007f;
    public static final int abc_seekbar_thumb_material = 0x7f080080;
    public static final int abc_seekbar_tick_mark_material = 0x7f080081;
    public static final int abc_seekbar_track_material = 0x7f080082;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080083;
    public static final int abc_spinner_textfield_background_material = 0x7f080084;
    public static final int abc_switch_thumb_material = 0x7f080085;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080086;
    public static final int abc_tab_indicator_material = 0x7f080087;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080088;
    public static final int abc_text_cursor_material = 0x7f080089;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08008a;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f08008b;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f08008c;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f08008d;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f08008e;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f08008f;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080090;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080091;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080092;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080093;
    public static final int abc_textfield_search_material = 0x7f080094;
    public static final int abc_vector_test = 0x7f080095;
    /**
     * After 0x7f080095 the sequence resumes at 0x7f08009d, so the seven numbers 0x7f080096 through
     * 0x7f08009c belong to no field here.
     */
    public static final int avd_hide_password = 0x7f08009d;
    public static final int avd_show_password = 0x7f08009e;
    /**
     * The names sharing this prefix occupy one unbroken run, 0x7f08009f through 0x7f0800a9, which
     * matches the rule that numbers follow name order.
     */
    public static final int belvedere_fam_icon_add = 0x7f08009f;
    public static final int belvedere_ic_camera = 0x7f0800a0;
    public static final int belvedere_ic_camera_black = 0x7f0800a1;
    public static final int belvedere_ic_check_bg = 0x7f0800a2;
    public static final int belvedere_ic_check_circle = 0x7f0800a3;
    public static final int belvedere_ic_close = 0x7f0800a4;
    public static final int belvedere_ic_collections = 0x7f0800a5;
    public static final int belvedere_ic_file = 0x7f0800a6;
    public static final int belvedere_ic_image = 0x7f0800a7;
    public static final int belvedere_round_corner_background = 0x7f0800a8;
    public static final int belvedere_toolbar_shadow = 0x7f0800a9;
    /**
     * There is a large jump here, from 0x7f0800a9 to 0x7f08014a, so neighbouring names can be far
     * apart in value.
     */
    public static final int design_bottom_navigation_item_background = 0x7f08014a;
    public static final int design_fab_background = 0x7f08014b;
    public static final int design_ic_visibility = 0x7f08014c;
    public static final int design_ic_visibility_off = 0x7f08014d;
    public static final int design_password_eye = 0x7f08014e;
    public static final int design_snackbar_background = 0x7f08014f;
    public static final int navigation_empty_icon = 0x7f0803b4;
    public static final int notification_action_background = 0x7f0803b5;
    public static final int notification_bg = 0x7f0803b6;
    public static final int notification_bg_low = 0x7f0803b7;
    public static final int notification_bg_low_normal = 0x7f0803b8;
    public static final int notification_bg_low_pressed = 0x7f0803b9;
    public static final int notification_bg_normal = 0x7f0803ba;
    public static final int notification_bg_normal_pressed = 0x7f0803bb;
    public static final int notification_icon_background = 0x7f0803bc;
    public static final int notification_template_icon_bg = 0x7f0803bd;
    public static final int notification_template_icon_low_bg = 0x7f0803be;
    public static final int notification_tile_bg = 0x7f0803bf;
    /**
     * The value 0x7f0803c0 is skipped between notification_tile_bg and this field.
     */
    public static final int notify_panel_notification_icon_bg = 0x7f0803c1;
    public static final int tooltip_frame_dark = 0x7f08041e;
    public static final int tooltip_frame_light = 0x7f08041f;
    /**
     * From here to the end of the listing the numbers run consecutively from 0x7f080447. This
     * holds only when the five fields assigned in the static initializer are counted in their
     * places.
     */
    public static final int zs_create_ticket_fab = 0x7f080447;
    public static final int zs_help_conversations_icon_dark = 0x7f080448;
    public static final int zs_help_conversations_icon_light = 0x7f080449;
    /**
     * This field is a blank final with no initializer. Java therefore requires exactly one
     * assignment to it in the static initializer. Its value is not a compile-time constant, so it
     * cannot serve as a switch case label or an annotation argument. Readers fetch it at run time
     * instead of holding an inlined copy. Its number, 0x7f08044a, fills the slot between the
     * conversations icons and zs_help_ic_expand_more_black_24dp.
     */
    public static final int zs_help_ic_expand_more;
    public static final int zs_help_ic_expand_more_black_24dp = 0x7f08044b;
    public static final int zs_help_ic_list_dark = 0x7f08044c;
    public static final int zs_help_ic_list_light = 0x7f08044d;
    /**
     * This is also a blank final, given 0x7f08044e in the static initializer. That value sits
     * between zs_help_ic_list_light (0x7f08044d) and zs_ic_thumb_down.
     */
    public static final int zs_help_separator;
    /**
     * This blank final and the next one take 0x7f08044f and 0x7f080450 from the static
     * initializer. Together they keep the sequence unbroken up to
     * zs_request_attachment_actionview_badge at 0x7f080451.
     */
    public static final int zs_ic_thumb_down;
    public static final int zs_ic_thumb_up;
    public static final int zs_request_attachment_actionview_badge = 0x7f080451;
    public static final int zs_request_attachment_carousel_button = 0x7f080452;
    public static final int zs_request_attachments_indicator_counter_background = 0x7f080453;
    public static final int zs_request_bubble_agent = 0x7f080454;
    public static final int zs_request_bubble_user = 0x7f080455;
    public static final int zs_request_carousel_remove_button = 0x7f080456;
    public static final int zs_request_conversations_disabled_menu_ic_add_attachments = 0x7f080457;
    public static final int zs_request_conversations_disabled_menu_ic_send = 0x7f080458;
    public static final int zs_request_dropshadow = 0x7f080459;
    public static final int zs_request_ic_attach_file = 0x7f08045a;
    public static final int zs_request_ic_delete = 0x7f08045b;
    public static final int zs_request_ic_retry = 0x7f08045c;
    public static final int zs_request_ic_send = 0x7f08045d;
    public static final int zs_request_icon_back = 0x7f08045e;
    public static final int zs_request_input_shadow = 0x7f08045f;
    /**
     * This blank final is assigned 0x7f080460 in the static initializer. That places it between
     * zs_request_input_shadow (0x7f08045f) and zs_request_list_empty_icon (0x7f080461).
     */
    public static final int zs_request_list_account_icon;
    public static final int zs_request_list_empty_icon = 0x7f080461;
    public static final int zs_request_list_gray_circle = 0x7f080462;
    public static final int zs_request_toolbar_progress_bar = 0x7f080463;
    public static final int zs_request_toolbar_shadow = 0x7f080464;
    public static final int zs_toolbar_search_icon = 0x7f080465;
    public static final int zs_vote_button_disabled_shadow = 0x7f080466;
    public static final int zs_vote_button_enabled_shadow = 0x7f080467;
    public static final int zs_vote_button_shadow_selector = 0x7f080468;
    /**
     * This field holds the highest value in the listing and closes the run. From 0x7f080447 to
     * 0x7f080469 there are 0x22 + 1 = 35 consecutive numbers, which matches the 35 fields carrying
     * this prefix.
     */
    public static final int zs_zendesk_product_logo = 0x7f080469;

    static {
        // These assignments run once, when the class is first initialised, after the
        // literal-initialised fields already hold their values. None of the five reads another, so
        // their order among themselves does not affect the results. Dropping one or assigning one
        // twice is a compile error under Java's definite-assignment rules for blank finals.
        zs_help_ic_expand_more = 0x7f08044a;
        zs_help_separator = 0x7f08044e;
        zs_ic_thumb_down = 0x7f08044f;
        zs_ic_thumb_up = 0x7f080450;
        // This is the last of the five blank finals. Each value assigned here is exactly the
        // number its name's place in alphabetical order calls for, so the listing stays sorted by
        // value.
        zs_request_list_account_icon = 0x7f080460;
    }
}
