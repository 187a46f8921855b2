/*
 * Holds the identifier constants that Android's findViewById and View.getId work with, all under
 * resource type byte 0x0E. Each int packs 0x7F, the type 0x0E and a 16-bit entry index. For
 * example, action_bar_activity_content at 2131623936 is 0x7F0E0000, entry 0. The class has no
 * methods and no state; other code only reads its fields.
 */
package com.selmelia.sessionroomlibrary;

/**
 * Each field is a constant variable, so it can serve as a case label in a switch over a view's id.
 * Because the value is inlined, a changed number reaches other classes only once they are
 * recompiled.
 */
public final class R$id {
    /**
     * The first field by name is not the first by value. action0 is 2131624466, which is
     * 0x7F0E0212, entry 530, while the smallest value in the class is action_bar_activity_content
     * at entry 0. The order of fields here is alphabetical only.
     */
    public static final int action0 = 2131624466;
    public static final int action_bar = 2131624026;
    public static final int action_bar_activity_content = 2131623936;
    public static final int action_bar_container = 2131624025;
    public static final int action_bar_root = 2131624021;
    public static final int action_bar_spinner = 2131623937;
    public static final int action_bar_subtitle = 2131623998;
    public static final int action_bar_title = 2131623997;
    public static final int action_context_bar = 2131624027;
    public static final int action_divider = 2131624470;
    public static final int action_menu_divider = 2131623938;
    public static final int action_menu_presenter = 2131623939;
    public static final int action_mode_bar = 2131624023;
    public static final int action_mode_bar_stub = 2131624022;
    public static final int action_mode_close_button = 2131623999;
    public static final int activity_chooser_view_content = 2131624000;
    public static final int activity_main_tooltipRelativeLayout = 2131624081;
    public static final int alertTitle = 2131624010;
    public static final int allPageTextView = 2131624071;
    public static final int always = 2131623978;
    public static final int backButton = 2131624074;
    public static final int beginning = 2131623973;
    public static final int buttonLine = 2131624119;
    public static final int buttonPanel = 2131624016;
    public static final int cameraButton = 2131624065;
    public static final int cancel_action = 2131624467;
    public static final int chatEditText = 2131624446;
    /**
     * The six fields chatItem, state, userText, timeText, chatText and myChatText hold the
     * consecutive values 2131624105 through 2131624110, in that order.
     */
    public static final int chatItem = 2131624105;
    public static final int chatLayout = 2131624443;
    public static final int chatListView = 2131624447;
    public static final int chatText = 2131624109;
    public static final int checkbox = 2131624018;
    public static final int chronometer = 2131624473;
    public static final int closeButton = 2131624123;
    public static final int collapseActionView = 2131623979;
    /**
     * Every value from 2131624060 (leftGroup) to 2131624081 (activity_main_tooltipRelativeLayout)
     * is present, forming an unbroken range of 22 values. Their names are spread across the
     * alphabetical order, for example consultantLayout at 2131624061, consultantLoading at
     * 2131624062 and consultantVideoView at 2131624063.
     */
    public static final int consultantLayout = 2131624061;
    public static final int consultantLoading = 2131624062;
    public static final int consultantName = 2131624066;
    public static final int consultantNameBar = 2131624064;
    public static final int consultantVideoView = 2131624063;
    public static final int contentPanel = 2131624011;
    public static final int controlBar = 2131624068;
    public static final int custom = 2131624015;
    public static final int customPanel = 2131624014;
    public static final int decor_content_parent = 2131624024;
    public static final int default_activity_button = 2131624003;
    public static final int dialog = 2131623989;
    public static final int dialog_icon = 2131624112;
    public static final int disableHome = 2131623949;
    public static final int dropdown = 2131623990;
    public static final int edit_query = 2131624028;
    public static final int end = 2131623974;
    public static final int end_padder = 2131624478;
    public static final int exitButton = 2131624497;
    public static final int expand_activities_button = 2131624001;
    public static final int expanded_menu = 2131624017;
    public static final int fowardButton = 2131624070;
    public static final int home = 2131623940;
    public static final int homeAsUp = 2131623950;
    public static final int icon = 2131624005;
    public static final int iconLeft = 2131624458;
    public static final int iconRight = 2131624459;
    public static final int ifRoom = 2131623980;
    public static final int image = 2131624002;
    public static final int info = 2131624477;
    public static final int infoDemoButton = 2131624499;
    public static final int initialTextView = 2131624452;
    public static final int itChatView = 2131624080;
    public static final int ittitle = 2131624448;
    public static final int leftGroup = 2131624060;
    public static final int line = 2131624192;
    public static final int line1 = 2131624471;
    public static final int line3 = 2131624475;
    public static final int listMode = 2131623946;
    public static final int list_item = 2131624004;
    public static final int maskView = 2131624079;
    public static final int materialLayout = 2131624078;
    public static final int material_line = 2131624077;
    public static final int media_actions = 2131624469;
    public static final int micBar = 2131624076;
    public static final int micMuteButton = 2131624075;
    public static final int middle = 2131623975;
    public static final int msgTextView = 2131624114;
    public static final int multiply = 2131623992;
    public static final int myChatText = 2131624110;
    public static final int narrowButton = 2131624449;
    public static final int negativeButton = 2131624118;
    public static final int never = 2131623981;
    public static final int noButton = 2131624465;
    public static final int noDataText = 2131624455;
    public static final int none = 2131623951;
    public static final int normal = 2131623947;
    public static final int notice = 2131624500;
    public static final int nowPageTextView = 2131624073;
    public static final int ofText = 2131624072;
    public static final int parentPanel = 2131624007;
    /**
     * yesButton, passablyButton and noButton take the consecutive values 2131624463, 2131624464
     * and 2131624465. Code should still compare against each constant by name rather than by
     * position.
     */
    public static final int passablyButton = 2131624464;
    public static final int playBackControl = 2131624450;
    public static final int playOrPauseButton = 2131624451;
    public static final int playbackSeekBar = 2131624453;
    public static final int popupListView = 2131624456;
    public static final int positiveButton = 2131624115;
    public static final int progress_circular = 2131623942;
    public static final int progress_horizontal = 2131623943;
    public static final int pupupTitle = 2131624454;
    public static final int radio = 2131624020;
    public static final int refreshButton = 2131624498;
    public static final int rightGroup = 2131624067;
    public static final int screen = 2131623993;
    public static final int scrollView = 2131624012;
    public static final int search_badge = 2131624030;
    public static final int search_bar = 2131624029;
    public static final int search_button = 2131624031;
    public static final int search_close_btn = 2131624036;
    public static final int search_edit_frame = 2131624032;
    public static final int search_go_btn = 2131624038;
    public static final int search_mag_icon = 2131624033;
    public static final int search_plate = 2131624034;
    public static final int search_src_text = 2131624035;
    public static final int search_voice_btn = 2131624039;
    public static final int select_dialog_listview = 2131624040;
    public static final int sendBar = 2131624444;
    public static final int shortcut = 2131624019;
    public static final int showCustom = 2131623952;
    public static final int showHome = 2131623953;
    public static final int showTitle = 2131623954;
    public static final int split_action_bar = 2131623944;
    public static final int src_atop = 2131623994;
    public static final int src_in = 2131623995;
    public static final int src_over = 2131623996;
    public static final int state = 2131624106;
    public static final int status_bar_latest_event_content = 2131624468;
    public static final int submitButton = 2131624445;
    public static final int submit_area = 2131624037;
    public static final int tabMode = 2131623948;
    public static final int talktoconsultant = 2131624501;
    public static final int talktoit = 2131624502;
    public static final int text = 2131624476;
    public static final int text2 = 2131624474;
    public static final int textSpacerNoButtons = 2131624013;
    public static final int textView = 2131624462;
    public static final int time = 2131624472;
    public static final int timeText = 2131624108;
    public static final int timeTextView = 2131624128;
    public static final int title = 2131624006;
    public static final int titleTextView = 2131624113;
    public static final int title_template = 2131624009;
    public static final int toolbar = 2131624045;
    /**
     * The seven tooltip ids run from 2131624515 to 2131624521 in this order: topframe, pointer_up,
     * contentholder, contenttv, shadow, bottomframe, pointer_down. That order differs from the
     * name order used for the fields.
     */
    public static final int tooltip_bottomframe = 2131624520;
    public static final int tooltip_contentholder = 2131624517;
    public static final int tooltip_contenttv = 2131624518;
    public static final int tooltip_pointer_down = 2131624521;
    public static final int tooltip_pointer_up = 2131624516;
    public static final int tooltip_shadow = 2131624519;
    public static final int tooltip_topframe = 2131624515;
    public static final int topPanel = 2131624008;
    public static final int up = 2131623945;
    public static final int useLogo = 2131623955;
    public static final int userName = 2131624457;
    public static final int userText = 2131624107;
    public static final int volumeSeekBar = 2131624460;
    public static final int volumsetteing = 2131624503;
    public static final int withText = 2131623982;
    public static final int wrap_content = 2131623991;
    public static final int yesButton = 2131624463;
    /**
     * The last field by name is entry 133 (2131624069). The largest value in the class is
     * tooltip_pointer_down at 2131624521, entry 585.
     */
    public static final int zoomButton = 2131624069;
}
