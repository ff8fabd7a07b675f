/*
 * Holds 148 named int constants and nothing else, falling into four runs by name prefix: 84 abc_
 * names, 50 lb_ names, 12 notification and notify names, and two tooltip names. The names are in
 * alphabetical order and the values rise strictly along with them, so no two constants share a
 * value. Each constant is static final with a literal initializer, which makes it a compile-time
 * constant that callers read directly, with no lookup and no initialization of this class.
 */
package app.resources;

/**
 * Being final, no subclass can add to or hide these constants; its only declared members are the
 * static fields below, read as DrawableIds.name.
 */
public final class DrawableIds {

    /**
     * Every value here begins 0x7f08 while every DimenIds value begins 0x7f09, so an int from one
     * class never equals one from the other. The leading 0x7f keeps the sign bit clear, so each
     * value is a positive int and ordinary int comparison keeps the same order as the hex.
     */
    public static final int abc_ab_share_pack_mtrl_alpha                      = 0x7f080015;
    public static final int abc_action_bar_item_background_material           = 0x7f080016;
    public static final int abc_btn_borderless_material                       = 0x7f080017;
    public static final int abc_btn_check_material                            = 0x7f080018;
    /**
     * The value jumps from 0x7f080018 above to 0x7f08001a, leaving 0x7f080019 unassigned in this
     * class. A search of these fields for 0x7f080019 therefore finds no name.
     */
    public static final int abc_btn_check_to_on_mtrl_000                      = 0x7f08001a;
    public static final int abc_btn_check_to_on_mtrl_015                      = 0x7f08001b;
    public static final int abc_btn_colored_material                          = 0x7f08001c;
    public static final int abc_btn_default_mtrl_shape                        = 0x7f08001d;
    public static final int abc_btn_radio_material                            = 0x7f08001e;
    /**
     * A second skip: 0x7f08001f is not used, since the value goes from 0x7f08001e to 0x7f080020.
     * With this one and 0x7f080019, the abc_ run covers 86 numbers, 0x15 to 0x6a, with 84 names.
     */
    public static final int abc_btn_radio_to_on_mtrl_000                      = 0x7f080020;
    public static final int abc_btn_radio_to_on_mtrl_015                      = 0x7f080021;
    public static final int abc_btn_switch_to_on_mtrl_00001                   = 0x7f080022;
    /**
     * Digits at the end of a name have no arithmetic link to its value: the _00001 and _00012
     * entries sit one apart, at 0x7f080022 and 0x7f080023, not eleven apart.
     */
    public static final int abc_btn_switch_to_on_mtrl_00012                   = 0x7f080023;
    public static final int abc_cab_background_internal_bg                    = 0x7f080024;
    public static final int abc_cab_background_top_material                  = 0x7f080025;
    public static final int abc_cab_background_top_mtrl_alpha                 = 0x7f080026;
    public static final int abc_control_background_material                   = 0x7f080027;
    public static final int abc_dialog_material_background                    = 0x7f080028;
    public static final int abc_edit_text_material                            = 0x7f080029;
    public static final int abc_ic_ab_back_material                           = 0x7f08002a;
    public static final int abc_ic_arrow_drop_right_black_24dp                = 0x7f08002b;
    public static final int abc_ic_clear_material                             = 0x7f08002c;
    public static final int abc_ic_commit_search_api_mtrl_alpha               = 0x7f08002d;
    public static final int abc_ic_go_search_api_material                     = 0x7f08002e;
    public static final int abc_ic_menu_copy_mtrl_am_alpha                    = 0x7f08002f;
    public static final int abc_ic_menu_cut_mtrl_alpha                        = 0x7f080030;
    public static final int abc_ic_menu_overflow_material                     = 0x7f080031;
    public static final int abc_ic_menu_paste_mtrl_am_alpha                   = 0x7f080032;
    public static final int abc_ic_menu_selectall_mtrl_alpha                  = 0x7f080033;
    public static final int abc_ic_menu_share_mtrl_alpha                      = 0x7f080034;
    public static final int abc_ic_search_api_material                        = 0x7f080035;
    /**
     * The 16dp, 36dp and 48dp suffixes likewise carry no weight in the value; the three star
     * entries take the next three numbers in turn, 0x7f080036 to 0x7f080038, as do the half-star
     * entries after them.
     */
    public static final int abc_ic_star_black_16dp                            = 0x7f080036;
    public static final int abc_ic_star_black_36dp                            = 0x7f080037;
    public static final int abc_ic_star_black_48dp                            = 0x7f080038;
    public static final int abc_ic_star_half_black_16dp                       = 0x7f080039;
    public static final int abc_ic_star_half_black_36dp                       = 0x7f08003a;
    public static final int abc_ic_star_half_black_48dp                       = 0x7f08003b;
    public static final int abc_ic_voice_search_api_material                  = 0x7f08003c;
    public static final int abc_item_background_holo_dark                     = 0x7f08003d;
    public static final int abc_item_background_holo_light                    = 0x7f08003e;
    public static final int abc_list_divider_material                         = 0x7f08003f;
    public static final int abc_list_divider_mtrl_alpha                       = 0x7f080040;
    public static final int abc_list_focused_holo                             = 0x7f080041;
    public static final int abc_list_longpressed_holo                         = 0x7f080042;
    public static final int abc_list_pressed_holo_dark                        = 0x7f080043;
    public static final int abc_list_pressed_holo_light                       = 0x7f080044;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080045;
    /**
     * This name is long enough to push its value past the column the others align to; the value
     * itself still follows its neighbour above by exactly one, at 0x7f080046.
     */
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080046;
    public static final int abc_list_selector_disabled_holo_dark              = 0x7f080047;
    public static final int abc_list_selector_disabled_holo_light             = 0x7f080048;
    public static final int abc_list_selector_holo_dark                       = 0x7f080049;
    public static final int abc_list_selector_holo_light                      = 0x7f08004a;
    public static final int abc_menu_hardkey_panel_mtrl_mult                  = 0x7f08004b;
    public static final int abc_popup_background_mtrl_mult                    = 0x7f08004c;
    public static final int abc_ratingbar_indicator_material                  = 0x7f08004d;
    public static final int abc_ratingbar_material                            = 0x7f08004e;
    public static final int abc_ratingbar_small_material                      = 0x7f08004f;
    public static final int abc_scrubber_control_off_mtrl_alpha               = 0x7f080050;
    public static final int abc_scrubber_control_to_pressed_mtrl_000          = 0x7f080051;
    public static final int abc_scrubber_control_to_pressed_mtrl_005          = 0x7f080052;
    public static final int abc_scrubber_primary_mtrl_alpha                   = 0x7f080053;
    public static final int abc_scrubber_track_mtrl_alpha                     = 0x7f080054;
    public static final int abc_seekbar_thumb_material                        = 0x7f080055;
    public static final int abc_seekbar_tick_mark_material                    = 0x7f080056;
    public static final int abc_seekbar_track_material                        = 0x7f080057;
    /**
     * Since each value is a compile-time constant, javac copies the number into every class that
     * reads it rather than reading this field at run time; changing a number here leaves classes
     * compiled earlier holding the old value until they are recompiled too.
     */
    public static final int abc_spinner_mtrl_am_alpha                         = 0x7f080058;
    public static final int abc_spinner_textfield_background_material         = 0x7f080059;
    public static final int abc_switch_thumb_material                         = 0x7f08005a;
    public static final int abc_switch_track_mtrl_alpha                       = 0x7f08005b;
    public static final int abc_tab_indicator_material                        = 0x7f08005c;
    public static final int abc_tab_indicator_mtrl_alpha                      = 0x7f08005d;
    public static final int abc_text_cursor_material                          = 0x7f08005e;
    public static final int abc_text_select_handle_left_mtrl_dark             = 0x7f08005f;
    public static final int abc_text_select_handle_left_mtrl_light            = 0x7f080060;
    public static final int abc_text_select_handle_middle_mtrl_dark           = 0x7f080061;
    public static final int abc_text_select_handle_middle_mtrl_light          = 0x7f080062;
    public static final int abc_text_select_handle_right_mtrl_dark            = 0x7f080063;
    /**
     * Constant expressions like these may serve as case labels in a switch on an int. javac
     * rejects a switch whose labels repeat a value, which the strictly rising values here rule out
     * for labels drawn from this class, and the distinct 0x7f08 and 0x7f09 starts rule out for
     * mixing it with DimenIds.
     */
    public static final int abc_text_select_handle_right_mtrl_light           = 0x7f080064;
    public static final int abc_textfield_activated_mtrl_alpha                = 0x7f080065;
    public static final int abc_textfield_default_mtrl_alpha                  = 0x7f080066;
    public static final int abc_textfield_search_activated_mtrl_alpha         = 0x7f080067;
    public static final int abc_textfield_search_default_mtrl_alpha           = 0x7f080068;
    public static final int abc_textfield_search_material                     = 0x7f080069;
    /**
     * This is the last abc_ value, 0x7f08006a. The next one, 0x7f08022d, leaves 450 numbers
     * unassigned in between: 0x22c minus 0x6b plus one, that is 556 minus 107 plus one.
     */
    public static final int abc_vector_test                                   = 0x7f08006a;
    /**
     * The lb_ run has no gaps: its 50 names take every value from 0x7f08022d to 0x7f08025e, and
     * 0x25e minus 0x22d plus one is 606 minus 557 plus one, which is 50.
     */
    public static final int lb_action_bg                                      = 0x7f08022d;
    public static final int lb_action_bg_focused                              = 0x7f08022e;
    public static final int lb_background                                     = 0x7f08022f;
    public static final int lb_card_foreground                                = 0x7f080230;
    public static final int lb_card_shadow_focused                            = 0x7f080231;
    public static final int lb_card_shadow_normal                             = 0x7f080232;
    public static final int lb_control_button_primary                         = 0x7f080233;
    public static final int lb_control_button_secondary                       = 0x7f080234;
    public static final int lb_headers_right_fading                           = 0x7f080235;
    public static final int lb_ic_actions_right_arrow                         = 0x7f080236;
    public static final int lb_ic_cc                                          = 0x7f080237;
    public static final int lb_ic_fast_forward                                = 0x7f080238;
    public static final int lb_ic_fast_rewind                                 = 0x7f080239;
    public static final int lb_ic_guidedactions_item_chevron                  = 0x7f08023a;
    public static final int lb_ic_hq                                          = 0x7f08023b;
    public static final int lb_ic_in_app_search                               = 0x7f08023c;
    public static final int lb_ic_loop                                        = 0x7f08023d;
    public static final int lb_ic_loop_one                                    = 0x7f08023e;
    public static final int lb_ic_more                                        = 0x7f08023f;
    public static final int lb_ic_nav_arrow                                   = 0x7f080240;
    public static final int lb_ic_pause                                       = 0x7f080241;
    public static final int lb_ic_pip                                         = 0x7f080242;
    public static final int lb_ic_play                                        = 0x7f080243;
    public static final int lb_ic_play_fit                                    = 0x7f080244;
    public static final int lb_ic_playback_loop                               = 0x7f080245;
    public static final int lb_ic_replay                                      = 0x7f080246;
    public static final int lb_ic_sad_cloud                                   = 0x7f080247;
    public static final int lb_ic_search_mic                                  = 0x7f080248;
    public static final int lb_ic_search_mic_out                              = 0x7f080249;
    public static final int lb_ic_shuffle                                     = 0x7f08024a;
    public static final int lb_ic_skip_next                                   = 0x7f08024b;
    public static final int lb_ic_skip_previous                               = 0x7f08024c;
    public static final int lb_ic_stop                                        = 0x7f08024d;
    public static final int lb_ic_thumb_down                                  = 0x7f08024e;
    public static final int lb_ic_thumb_down_outline                          = 0x7f08024f;
    public static final int lb_ic_thumb_up                                    = 0x7f080250;
    public static final int lb_ic_thumb_up_outline                            = 0x7f080251;
    public static final int lb_in_app_search_bg                               = 0x7f080252;
    public static final int lb_in_app_search_shadow_focused                   = 0x7f080253;
    public static final int lb_in_app_search_shadow_normal                    = 0x7f080254;
    public static final int lb_onboarding_start_button_background             = 0x7f080255;
    public static final int lb_playback_now_playing_bar                       = 0x7f080256;
    public static final int lb_playback_progress_bar                          = 0x7f080257;
    public static final int lb_search_orb                                     = 0x7f080258;
    public static final int lb_selectable_item_rounded_rect                   = 0x7f080259;
    public static final int lb_speech_orb                                     = 0x7f08025a;
    public static final int lb_text_dot_one                                   = 0x7f08025b;
    public static final int lb_text_dot_one_small                             = 0x7f08025c;
    public static final int lb_text_dot_two                                   = 0x7f08025d;
    public static final int lb_text_dot_two_small                             = 0x7f08025e;
    /**
     * After 0x7f08025e the values resume at 0x7f080289, leaving 42 numbers unassigned. From here
     * the 12 notification and notify names take each value from 0x7f080289 to 0x7f080294 with no
     * gap.
     */
    public static final int notification_action_background                    = 0x7f080289;
    public static final int notification_bg                                   = 0x7f08028a;
    public static final int notification_bg_low                               = 0x7f08028b;
    public static final int notification_bg_low_normal                        = 0x7f08028c;
    public static final int notification_bg_low_pressed                       = 0x7f08028d;
    public static final int notification_bg_normal                            = 0x7f08028e;
    public static final int notification_bg_normal_pressed                    = 0x7f08028f;
    public static final int notification_icon_background                      = 0x7f080290;
    public static final int notification_template_icon_bg                     = 0x7f080291;
    public static final int notification_template_icon_low_bg                 = 0x7f080292;
    public static final int notification_tile_bg                              = 0x7f080293;
    /**
     * This notify name follows the notification names because the two prefixes first differ at the
     * fifth letter, and i sorts before y. Its value, 0x7f080294, is again one above the entry
     * before it.
     */
    public static final int notify_panel_notification_icon_bg                 = 0x7f080294;
    /**
     * The values skip from 0x7f080294 to 0x7f0802d2, leaving 61 numbers unassigned: 722 minus 660
     * minus one.
     */
    public static final int tooltip_frame_dark                                = 0x7f0802d2;
    /**
     * 0x7f0802d3 is the highest value in this class, and the two tooltip entries sit one apart.
     */
    public static final int tooltip_frame_light                               = 0x7f0802d3;

}
