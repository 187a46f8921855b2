/*
 * Holds layout resource identifiers as int constants, the values that Android's
 * LayoutInflater.inflate and Activity.setContentView take to build a view tree. Each value packs
 * 0x7F, the layout type byte 0x04 and a 16-bit entry index. For example, abc_action_bar_title_item
 * at 2130968576 is 0x7F040000, entry 0. All fields are static final constants set from literals,
 * so reading classes inline the numbers when they are compiled.
 */
package com.selmelia.sessionroomlibrary;

public final class R$layout {
    public static final int abc_action_bar_title_item = 2130968576;
    public static final int abc_action_bar_up_container = 2130968577;
    public static final int abc_action_bar_view_list_nav_layout = 2130968578;
    public static final int abc_action_menu_item_layout = 2130968579;
    public static final int abc_action_menu_layout = 2130968580;
    public static final int abc_action_mode_bar = 2130968581;
    public static final int abc_action_mode_close_item_material = 2130968582;
    public static final int abc_activity_chooser_view = 2130968583;
    public static final int abc_activity_chooser_view_list_item = 2130968584;
    public static final int abc_alert_dialog_material = 2130968585;
    public static final int abc_dialog_title_material = 2130968586;
    public static final int abc_expanded_menu_layout = 2130968587;
    public static final int abc_list_menu_item_checkbox = 2130968588;
    public static final int abc_list_menu_item_icon = 2130968589;
    public static final int abc_list_menu_item_layout = 2130968590;
    public static final int abc_list_menu_item_radio = 2130968591;
    public static final int abc_popup_menu_item_layout = 2130968592;
    public static final int abc_screen_content_include = 2130968593;
    public static final int abc_screen_simple = 2130968594;
    public static final int abc_screen_simple_overlay_action_mode = 2130968595;
    public static final int abc_screen_toolbar = 2130968596;
    public static final int abc_search_dropdown_item_icons_2line = 2130968597;
    public static final int abc_search_view = 2130968598;
    public static final int abc_select_dialog_material = 2130968599;
    public static final int abc_simple_dropdown_hint = 2130968600;
    /**
     * These are two distinct layouts with adjacent values, 2130968603 and 2130968604, which are
     * entries 27 and 28.
     */
    public static final int activity_session_room = 2130968603;
    public static final int activity_session_room_phone = 2130968604;
    public static final int chat_item = 2130968610;
    public static final int dialog_alert = 2130968612;
    public static final int dialog_confirm = 2130968614;
    public static final int layout_chat = 2130968664;
    public static final int layout_it_chat = 2130968665;
    public static final int layout_playback_control = 2130968666;
    public static final int layout_poplist = 2130968667;
    public static final int mic_seekbar_item = 2130968668;
    public static final int notice_item = 2130968670;
    public static final int notification_media_action = 2130968671;
    public static final int notification_media_cancel_action = 2130968672;
    public static final int notification_template_big_media = 2130968673;
    public static final int notification_template_big_media_narrow = 2130968674;
    public static final int notification_template_lines = 2130968675;
    public static final int notification_template_media = 2130968676;
    public static final int notification_template_part_chronometer = 2130968677;
    public static final int notification_template_part_time = 2130968678;
    public static final int poplist_item = 2130968681;
    public static final int popup_footer = 2130968682;
    public static final int select_dialog_item_material = 2130968685;
    public static final int select_dialog_multichoice_material = 2130968686;
    public static final int select_dialog_singlechoice_material = 2130968687;
    public static final int session_toolbar = 2130968688;
    public static final int support_simple_spinner_dropdown_item = 2130968697;
    public static final int tooltip = 2130968702;
    public static final int videoview = 2130968703;
    /**
     * This is the largest value in the class, entry 128 (0x7F040080). In this class the values
     * rise with name order, though with gaps, such as the jump from 2130968600 to 2130968603.
     */
    public static final int volume_seekbar_item = 2130968704;
}
