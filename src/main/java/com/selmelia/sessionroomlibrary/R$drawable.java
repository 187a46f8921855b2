/*
 * Holds the session room library's drawable resource identifiers as int constants. These are the
 * values that Android calls such as Resources.getDrawable accept to load images, shapes and
 * selectors. Each value packs three parts: the package byte 0x7F in the top byte, the resource
 * type byte (0x02 for drawables) next, and a 16-bit entry index in the low half. For example,
 * 2130837504 is 0x7F020000, which is drawable entry 0. The class keeps no state and has no call
 * order; code only reads its static fields.
 */
package com.selmelia.sessionroomlibrary;

/**
 * Every field is a static final int set from a literal, so Java treats each one as a compile-time
 * constant. The value is copied into every class that reads it, so a class compiled against an
 * older number keeps that number until it is recompiled as well.
 */
public final class R$drawable {
    /**
     * This is drawable entry 0, since 2130837504 is 0x7F020000. Each following abc_ field adds
     * one, ending with abc_textfield_search_material at 2130837562, which is 0x7F02003A, entry 58.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837504;
    public static final int abc_btn_borderless_material = 2130837505;
    public static final int abc_btn_check_material = 2130837506;
    public static final int abc_btn_check_to_on_mtrl_000 = 2130837507;
    public static final int abc_btn_check_to_on_mtrl_015 = 2130837508;
    public static final int abc_btn_default_mtrl_shape = 2130837509;
    public static final int abc_btn_radio_material = 2130837510;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837511;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837512;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 2130837513;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 2130837514;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837515;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837516;
    public static final int abc_cab_background_internal_bg = 2130837517;
    public static final int abc_cab_background_top_material = 2130837518;
    public static final int abc_cab_background_top_mtrl_alpha = 2130837519;
    public static final int abc_dialog_material_background_dark = 2130837520;
    public static final int abc_dialog_material_background_light = 2130837521;
    public static final int abc_edit_text_material = 2130837522;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837523;
    public static final int abc_ic_clear_mtrl_alpha = 2130837524;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837525;
    public static final int abc_ic_go_search_api_mtrl_alpha = 2130837526;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837527;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2130837528;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837529;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837530;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837531;
    public static final int abc_ic_menu_share_mtrl_alpha = 2130837532;
    public static final int abc_ic_search_api_mtrl_alpha = 2130837533;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837534;
    public static final int abc_item_background_holo_dark = 2130837535;
    public static final int abc_item_background_holo_light = 2130837536;
    public static final int abc_list_divider_mtrl_alpha = 2130837537;
    public static final int abc_list_focused_holo = 2130837538;
    public static final int abc_list_longpressed_holo = 2130837539;
    public static final int abc_list_pressed_holo_dark = 2130837540;
    public static final int abc_list_pressed_holo_light = 2130837541;
    public static final int abc_list_selector_background_transition_holo_dark = 2130837542;
    public static final int abc_list_selector_background_transition_holo_light = 2130837543;
    public static final int abc_list_selector_disabled_holo_dark = 2130837544;
    public static final int abc_list_selector_disabled_holo_light = 2130837545;
    public static final int abc_list_selector_holo_dark = 2130837546;
    public static final int abc_list_selector_holo_light = 2130837547;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837548;
    public static final int abc_popup_background_mtrl_mult = 2130837549;
    public static final int abc_ratingbar_full_material = 2130837550;
    public static final int abc_spinner_mtrl_am_alpha = 2130837551;
    public static final int abc_spinner_textfield_background_material = 2130837552;
    public static final int abc_switch_thumb_material = 2130837553;
    public static final int abc_switch_track_mtrl_alpha = 2130837554;
    public static final int abc_tab_indicator_material = 2130837555;
    public static final int abc_tab_indicator_mtrl_alpha = 2130837556;
    public static final int abc_text_cursor_mtrl_alpha = 2130837557;
    public static final int abc_textfield_activated_mtrl_alpha = 2130837558;
    public static final int abc_textfield_default_mtrl_alpha = 2130837559;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2130837560;
    public static final int abc_textfield_search_default_mtrl_alpha = 2130837561;
    public static final int abc_textfield_search_material = 2130837562;
    /**
     * The values are not contiguous across the class. The abc_ run stops at 2130837562 and
     * bg_shadow jumps to 2130837569. One drawable ID can be derived from another by adding an
     * offset only inside a run that has been checked to be unbroken.
     */
    public static final int bg_shadow = 2130837569;
    public static final int button_camera = 2130837578;
    public static final int button_micmute = 2130837579;
    public static final int button_zoom = 2130837580;
    public static final int dialog_bg = 2130837734;
    public static final int dialog_title_bg = 2130837736;
    public static final int edittext_line = 2130837741;
    public static final int learning_icon_tips = 2130837803;
    public static final int material_btn_back = 2130837810;
    public static final int material_btn_next = 2130837811;
    public static final int material_button = 2130837812;
    public static final int micbar = 2130837821;
    /**
     * Fields are ordered by name, not by value. notification_template_icon_bg is 2130837992 (entry
     * 488), while the next field, quickcontact_drop_shadow, is only 2130837826 (entry 322). The
     * fields therefore cannot be treated as an ascending sequence of numbers.
     */
    public static final int notification_template_icon_bg = 2130837992;
    public static final int quickcontact_drop_shadow = 2130837826;
    public static final int sessionroom_area_bg_consultan_name = 2130837865;
    public static final int sessionroom_bg_chat = 2130837866;
    public static final int sessionroom_bg_chat_left = 2130837867;
    public static final int sessionroom_bg_chat_long = 2130837868;
    public static final int sessionroom_bg_chat_right = 2130837869;
    public static final int sessionroom_bg_consultant_live_default = 2130837870;
    public static final int sessionroom_bg_itchat = 2130837871;
    public static final int sessionroom_bg_notice = 2130837872;
    public static final int sessionroom_bg_volume = 2130837873;
    public static final int sessionroom_bg_whiteboard = 2130837874;
    public static final int sessionroom_bg_whiteboard_big = 2130837875;
    public static final int sessionroom_btn_back = 2130837876;
    public static final int sessionroom_btn_back02 = 2130837877;
    public static final int sessionroom_btn_back02_gray = 2130837878;
    public static final int sessionroom_btn_camera_default = 2130837879;
    public static final int sessionroom_btn_camera_disable = 2130837880;
    public static final int sessionroom_btn_close = 2130837881;
    public static final int sessionroom_btn_controls = 2130837882;
    public static final int sessionroom_btn_mike_default = 2130837883;
    public static final int sessionroom_btn_mike_disable = 2130837884;
    public static final int sessionroom_btn_narrow = 2130837885;
    public static final int sessionroom_btn_next = 2130837886;
    public static final int sessionroom_btn_next_gray = 2130837887;
    public static final int sessionroom_btn_sand = 2130837888;
    public static final int sessionroom_btn_sound_default = 2130837889;
    public static final int sessionroom_btn_sound_desable = 2130837890;
    public static final int sessionroom_btn_undo = 2130837891;
    public static final int sessionroom_btn_zoomin = 2130837892;
    public static final int sessionroom_btn_zoomout = 2130837893;
    /**
     * The seventeen numbered volume frames hold consecutive values, from 2130837894 for 01 to
     * 2130837910 for 17, so frame n is 2130837893 + n. For example, n = 5 gives 2130837898, which
     * matches sessionroom_displays_volume_05. The default frame follows directly at 2130837911,
     * one past frame 17.
     */
    public static final int sessionroom_displays_volume_01 = 2130837894;
    public static final int sessionroom_displays_volume_02 = 2130837895;
    public static final int sessionroom_displays_volume_03 = 2130837896;
    public static final int sessionroom_displays_volume_04 = 2130837897;
    public static final int sessionroom_displays_volume_05 = 2130837898;
    public static final int sessionroom_displays_volume_06 = 2130837899;
    public static final int sessionroom_displays_volume_07 = 2130837900;
    public static final int sessionroom_displays_volume_08 = 2130837901;
    public static final int sessionroom_displays_volume_09 = 2130837902;
    public static final int sessionroom_displays_volume_10 = 2130837903;
    public static final int sessionroom_displays_volume_11 = 2130837904;
    public static final int sessionroom_displays_volume_12 = 2130837905;
    public static final int sessionroom_displays_volume_13 = 2130837906;
    public static final int sessionroom_displays_volume_14 = 2130837907;
    public static final int sessionroom_displays_volume_15 = 2130837908;
    public static final int sessionroom_displays_volume_16 = 2130837909;
    public static final int sessionroom_displays_volume_17 = 2130837910;
    public static final int sessionroom_displays_volume_default = 2130837911;
    public static final int sessionroom_icon_clock = 2130837912;
    public static final int sessionroom_icon_live = 2130837913;
    public static final int sessionroom_icon_mike_default = 2130837914;
    public static final int sessionroom_icon_mike_disable = 2130837915;
    public static final int sessionroom_icon_notice = 2130837916;
    public static final int sessionroom_icon_send_msg = 2130837917;
    public static final int sessionroom_icon_sound_default = 2130837918;
    public static final int sessionroom_icon_sound_disable = 2130837919;
    public static final int sessionroom_icon_talktoit = 2130837920;
    public static final int sessionroom_icon_whiteboard = 2130837921;
    public static final int sessionroom_logo = 2130837928;
    public static final int sessionroom_nav_btn_info_default = 2130837929;
    public static final int sessionroom_nav_btn_notice_default = 2130837930;
    public static final int sessionroom_nav_btn_reload_default = 2130837931;
    public static final int sessionroom_nav_btn_talktoconsultant_default = 2130837932;
    public static final int sessionroom_nav_btn_talktoit_default = 2130837933;
    public static final int sessionroom_nav_btn_volumn_setteing_default = 2130837934;
    public static final int sessionroom_popup_bottom = 2130837935;
    public static final int sessionroom_popup_top = 2130837936;
    public static final int sessionroom_popup_top_02 = 2130837937;
    public static final int sessionroom_popup_top_03 = 2130837938;
    /**
     * The four tooltip drawables take the consecutive values 2130837970 through 2130837973, which
     * are entries 466 to 469 of the drawable type.
     */
    public static final int tooltip_arrow_down = 2130837970;
    public static final int tooltip_arrow_up = 2130837971;
    public static final int tooltip_bottom_frame = 2130837972;
    public static final int tooltip_top_frame = 2130837973;
    /**
     * The last field by name is not the largest value. 2130837979 is entry 475, which is below
     * notification_template_icon_bg's entry 488.
     */
    public static final int volume_progressbar = 2130837979;
}
