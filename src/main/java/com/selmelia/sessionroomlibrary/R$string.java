/*
 * Holds a flat table of named int constants, one per text entry, for code elsewhere to look
 * strings up by name rather than by raw number. There are no methods, no mutable state and no call
 * order; the class only supplies values.
 */
package com.selmelia.sessionroomlibrary;

/**
 * Final, and holds only static members. Each field is a static final int set from a literal, so
 * Java inlines the value into any class that reads it at compile time. If a number here changes,
 * callers keep the old value until they are recompiled too.
 */
public final class R$string {
  /**
   * The D01Msg01 to D01Msg03 constants come in threes: a message, then an _NO and a _YES
   * companion. The values run in steps of one, from 2131165231 up to 2131165239.
   */
  public static final int D01Msg01 = 2131165231;
  
  public static final int D01Msg01_NO = 2131165232;
  
  public static final int D01Msg01_YES = 2131165233;
  
  public static final int D01Msg02 = 2131165234;
  
  public static final int D01Msg02_NO = 2131165235;
  
  public static final int D01Msg02_YES = 2131165236;
  
  public static final int D01Msg03 = 2131165237;
  
  public static final int D01Msg03_NO = 2131165238;
  
  public static final int D01Msg03_YES = 2131165239;
  
  /**
   * D01Msg05 has no _NO or _YES partner. Its value, 2131165240, directly follows D01Msg03_YES.
   */
  public static final int D01Msg05 = 2131165240;
  
  /**
   * The abc_ values are not in step with their alphabetical order. For example,
   * abc_action_bar_home_description_format is 2131165587, while its neighbours sit near
   * 2131165184.
   */
  public static final int abc_action_bar_home_description = 2131165184;
  
  public static final int abc_action_bar_home_description_format = 2131165587;
  
  public static final int abc_action_bar_home_subtitle_description_format = 2131165588;
  
  public static final int abc_action_bar_up_description = 2131165185;
  
  public static final int abc_action_menu_overflow_description = 2131165186;
  
  public static final int abc_action_mode_done = 2131165187;
  
  public static final int abc_activity_chooser_view_see_all = 2131165188;
  
  public static final int abc_activitychooserview_choose_application = 2131165189;
  
  public static final int abc_search_hint = 2131165589;
  
  public static final int abc_searchview_description_clear = 2131165190;
  
  public static final int abc_searchview_description_query = 2131165191;
  
  public static final int abc_searchview_description_search = 2131165192;
  
  public static final int abc_searchview_description_submit = 2131165193;
  
  public static final int abc_searchview_description_voice = 2131165194;
  
  public static final int abc_shareactionprovider_share_with = 2131165195;
  
  public static final int abc_shareactionprovider_share_with_application = 2131165196;
  
  public static final int abc_toolbar_collapse_description = 2131165590;
  
  public static final int alertTitle = 2131165249;
  
  public static final int app_name = 2131165591;
  
  public static final int cancel = 2131165266;
  
  public static final int clap_hands = 2131165583;
  
  public static final int dialog_send_title = 2131165330;
  
  /**
   * The five exception_ constants have consecutive values, from 2131165343 through 2131165347.
   */
  public static final int exception_double_login = 2131165343;
  
  public static final int exception_finish = 2131165344;
  
  public static final int exception_internet = 2131165345;
  
  public static final int exception_mic_init = 2131165346;
  
  public static final int exception_session_end = 2131165347;
  
  public static final int help_done = 2131165364;
  
  public static final int iknown = 2131165366;
  
  public static final int it = 2131165370;
  
  public static final int lblWaitConsultant = 2131165584;
  
  public static final int loading = 2131165375;
  
  public static final int mine = 2131165381;
  
  public static final int no = 2131165387;
  
  public static final int no_data = 2131165389;
  
  public static final int passably = 2131165410;
  
  public static final int pause = 2131165412;
  
  public static final int play = 2131165414;
  
  public static final int send = 2131165444;
  
  public static final int sendButton = 2131165445;
  
  public static final int sendHint = 2131165446;
  
  public static final int sendto01 = 2131165448;
  
  public static final int sendto02 = 2131165449;
  
  public static final int sendto03 = 2131165450;
  
  public static final int status_bar_notification_info_overflow = 2131165604;
  
  public static final int titleNotice = 2131165562;
  
  public static final int titleTalkToConsultant = 2131165563;
  
  public static final int titleTalkToIt = 2131165564;
  
  public static final int titleVolumSetteing = 2131165565;
  
  public static final int toolbarTitle = 2131165567;
  
  /**
   * No two constants in this class share a value, so a number matches at most one name here.
   */
  public static final int yes = 2131165582;
}
