/*
 * Maps drawable names to int ids through public static fields of an abstract class that declares
 * nothing else, so callers read the values through the class name and need no instance. Field
 * names run in ascending code-point order, their values ascend with them, and no value is
 * repeated. Most neighbouring values differ by one, but some runs skip ids, so a field's value
 * cannot be worked out from its place in the list alone. The fields are not final, so code that
 * reads them gets the value each holds at run time rather than a constant fixed when that code was
 * compiled.
 */
package app.resources;

/**
 * Drawable resource ids.
 */

public abstract class DrawableIds {

  /**
   * This is the lowest value in the class, and from here to abc_vector_test the ids climb by
   * exactly one per field: 79 fields cover 2131230760 to 2131230838, which checks as 2131230760 +
   * 78.
   */
  public static int abc_ab_share_pack_mtrl_alpha  = 2131230760;
  public static int abc_action_bar_item_background_material  = 2131230761;
  public static int abc_btn_borderless_material  = 2131230762;
  public static int abc_btn_check_material  = 2131230763;
  /**
   * abc_btn_check_material_anim comes after abc_btn_check_material because a name that extends
   * another sorts after it. It comes before abc_btn_check_to_on_mtrl_000 because 'm' precedes 't',
   * and the ids 2131230763, 2131230764 and 2131230765 follow that name order.
   */
  public static int abc_btn_check_material_anim  = 2131230764;
  public static int abc_btn_check_to_on_mtrl_000  = 2131230765;
  public static int abc_btn_check_to_on_mtrl_015  = 2131230766;
  public static int abc_btn_colored_material  = 2131230767;
  public static int abc_btn_default_mtrl_shape  = 2131230768;
  public static int abc_btn_radio_material  = 2131230769;
  public static int abc_btn_radio_material_anim  = 2131230770;
  public static int abc_btn_radio_to_on_mtrl_000  = 2131230771;
  public static int abc_btn_radio_to_on_mtrl_015  = 2131230772;
  public static int abc_btn_switch_to_on_mtrl_00001  = 2131230773;
  public static int abc_btn_switch_to_on_mtrl_00012  = 2131230774;
  public static int abc_cab_background_internal_bg  = 2131230775;
  public static int abc_cab_background_top_material  = 2131230776;
  public static int abc_cab_background_top_mtrl_alpha  = 2131230777;
  public static int abc_control_background_material  = 2131230778;
  public static int abc_dialog_material_background  = 2131230779;
  public static int abc_edit_text_material  = 2131230780;
  public static int abc_ic_ab_back_material  = 2131230781;
  public static int abc_ic_arrow_drop_right_black_24dp  = 2131230782;
  public static int abc_ic_clear_material  = 2131230783;
  public static int abc_ic_commit_search_api_mtrl_alpha  = 2131230784;
  public static int abc_ic_go_search_api_material  = 2131230785;
  public static int abc_ic_menu_copy_mtrl_am_alpha  = 2131230786;
  public static int abc_ic_menu_cut_mtrl_alpha  = 2131230787;
  public static int abc_ic_menu_overflow_material  = 2131230788;
  public static int abc_ic_menu_paste_mtrl_am_alpha  = 2131230789;
  public static int abc_ic_menu_selectall_mtrl_alpha  = 2131230790;
  public static int abc_ic_menu_share_mtrl_alpha  = 2131230791;
  public static int abc_ic_search_api_material  = 2131230792;
  public static int abc_ic_voice_search_api_material  = 2131230793;
  public static int abc_item_background_holo_dark  = 2131230794;
  public static int abc_item_background_holo_light  = 2131230795;
  public static int abc_list_divider_material  = 2131230796;
  public static int abc_list_divider_mtrl_alpha  = 2131230797;
  public static int abc_list_focused_holo  = 2131230798;
  public static int abc_list_longpressed_holo  = 2131230799;
  public static int abc_list_pressed_holo_dark  = 2131230800;
  public static int abc_list_pressed_holo_light  = 2131230801;
  /**
   * Names compare by code point, so the selector_background_transition entries come before
   * selector_disabled, which come before selector_holo ('b' < 'd' < 'h'), giving ids 2131230802 to
   * 2131230807 in that sequence.
   */
  public static int abc_list_selector_background_transition_holo_dark  = 2131230802;
  public static int abc_list_selector_background_transition_holo_light  = 2131230803;
  public static int abc_list_selector_disabled_holo_dark  = 2131230804;
  public static int abc_list_selector_disabled_holo_light  = 2131230805;
  public static int abc_list_selector_holo_dark  = 2131230806;
  public static int abc_list_selector_holo_light  = 2131230807;
  public static int abc_menu_hardkey_panel_mtrl_mult  = 2131230808;
  public static int abc_popup_background_mtrl_mult  = 2131230809;
  public static int abc_ratingbar_indicator_material  = 2131230810;
  public static int abc_ratingbar_material  = 2131230811;
  public static int abc_ratingbar_small_material  = 2131230812;
  public static int abc_scrubber_control_off_mtrl_alpha  = 2131230813;
  public static int abc_scrubber_control_to_pressed_mtrl_000  = 2131230814;
  public static int abc_scrubber_control_to_pressed_mtrl_005  = 2131230815;
  public static int abc_scrubber_primary_mtrl_alpha  = 2131230816;
  public static int abc_scrubber_track_mtrl_alpha  = 2131230817;
  public static int abc_seekbar_thumb_material  = 2131230818;
  public static int abc_seekbar_tick_mark_material  = 2131230819;
  public static int abc_seekbar_track_material  = 2131230820;
  public static int abc_spinner_mtrl_am_alpha  = 2131230821;
  public static int abc_spinner_textfield_background_material  = 2131230822;
  public static int abc_star_black_48dp  = 2131230823;
  public static int abc_star_half_black_48dp  = 2131230824;
  public static int abc_switch_thumb_material  = 2131230825;
  public static int abc_switch_track_mtrl_alpha  = 2131230826;
  public static int abc_tab_indicator_material  = 2131230827;
  public static int abc_tab_indicator_mtrl_alpha  = 2131230828;
  public static int abc_text_cursor_material  = 2131230829;
  public static int abc_text_select_handle_left_mtrl  = 2131230830;
  public static int abc_text_select_handle_middle_mtrl  = 2131230831;
  public static int abc_text_select_handle_right_mtrl  = 2131230832;
  /**
   * The abc_textfield_ entries follow the abc_text_select_handle_ entries because the underscore,
   * code point 95, sorts below 'f', code point 102. A new field has to be placed by the same rule
   * to keep values ascending with names.
   */
  public static int abc_textfield_activated_mtrl_alpha  = 2131230833;
  public static int abc_textfield_default_mtrl_alpha  = 2131230834;
  public static int abc_textfield_search_activated_mtrl_alpha  = 2131230835;
  public static int abc_textfield_search_default_mtrl_alpha  = 2131230836;
  public static int abc_textfield_search_material  = 2131230837;
  /**
   * This field ends the contiguous run. The next field, avd_hide_password, holds 2131230842, so
   * 2131230839 through 2131230841 have no name in this class.
   */
  public static int abc_vector_test  = 2131230838;
  public static int avd_hide_password  = 2131230842;
  public static int avd_show_password  = 2131230843;
  /**
   * The btn_ fields run contiguously from 2131230844 to 2131230851, after which
   * design_fab_background jumps to 2131230892, leaving the forty ids 2131230852 to 2131230891
   * unnamed here.
   */
  public static int btn_checkbox_checked_mtrl  = 2131230844;
  public static int btn_checkbox_checked_to_unchecked_mtrl_animation  = 2131230845;
  public static int btn_checkbox_unchecked_mtrl  = 2131230846;
  public static int btn_checkbox_unchecked_to_checked_mtrl_animation  = 2131230847;
  public static int btn_radio_off_mtrl  = 2131230848;
  public static int btn_radio_off_to_on_mtrl_animation  = 2131230849;
  public static int btn_radio_on_mtrl  = 2131230850;
  public static int btn_radio_on_to_off_mtrl_animation  = 2131230851;
  public static int design_fab_background  = 2131230892;
  public static int design_ic_visibility  = 2131230893;
  public static int design_ic_visibility_off  = 2131230894;
  public static int design_password_eye  = 2131230895;
  public static int design_snackbar_background  = 2131230896;
  /**
   * The ic_ fields are sparse: 2131230899, then 2131230907 and 2131230908, then 2131230912, so
   * neighbouring values here can differ by as much as eight.
   */
  public static int ic_arrow_back_black_24  = 2131230899;
  public static int ic_clear_black_24  = 2131230907;
  public static int ic_clock_black_24dp  = 2131230908;
  public static int ic_keyboard_black_24dp  = 2131230912;
  /**
   * ic_m3_ sorts before ic_mtrl_ because '3' precedes 't', and within this group checked_circle
   * precedes close because 'h' precedes 'l'. The values 2131230913 to 2131230919 follow that order
   * with no gaps.
   */
  public static int ic_m3_chip_check  = 2131230913;
  public static int ic_m3_chip_checked_circle  = 2131230914;
  public static int ic_m3_chip_close  = 2131230915;
  public static int ic_mtrl_checked_circle  = 2131230916;
  public static int ic_mtrl_chip_checked_black  = 2131230917;
  public static int ic_mtrl_chip_checked_circle  = 2131230918;
  public static int ic_mtrl_chip_close_circle  = 2131230919;
  public static int ic_search_black_24  = 2131230922;
  /**
   * Digits sort below letters, so the m3_ names come before the material_ and mtrl_ names. The
   * twelve m3_ fields hold 2131230927 through 2131230938, and material_cursor_drawable continues
   * directly at 2131230939.
   */
  public static int m3_appbar_background  = 2131230927;
  public static int m3_avd_hide_password  = 2131230928;
  public static int m3_avd_show_password  = 2131230929;
  public static int m3_bottom_sheet_drag_handle  = 2131230930;
  public static int m3_password_eye  = 2131230931;
  public static int m3_popupmenu_background_overlay  = 2131230932;
  public static int m3_radiobutton_ripple  = 2131230933;
  public static int m3_selection_control_ripple  = 2131230934;
  public static int m3_tabs_background  = 2131230935;
  public static int m3_tabs_line_indicator  = 2131230936;
  public static int m3_tabs_rounded_line_indicator  = 2131230937;
  public static int m3_tabs_transparent_background  = 2131230938;
  public static int material_cursor_drawable  = 2131230939;
  public static int material_ic_calendar_black_24dp  = 2131230940;
  public static int material_ic_clear_black_24dp  = 2131230941;
  public static int material_ic_edit_black_24dp  = 2131230942;
  public static int material_ic_keyboard_arrow_left_black_24dp  = 2131230943;
  public static int material_ic_keyboard_arrow_next_black_24dp  = 2131230944;
  public static int material_ic_keyboard_arrow_previous_black_24dp  = 2131230945;
  public static int material_ic_keyboard_arrow_right_black_24dp  = 2131230946;
  public static int material_ic_menu_arrow_down_black_24dp  = 2131230947;
  public static int material_ic_menu_arrow_up_black_24dp  = 2131230948;
  /**
   * The mtrl_ fields start after nine unnamed ids, 2131230949 to 2131230957. They then form a
   * block of 37 fields from 2131230958 to 2131230994, each one above the previous field, which
   * checks as 2131230958 + 36 = 2131230994.
   */
  public static int mtrl_bottomsheet_drag_handle  = 2131230958;
  public static int mtrl_checkbox_button  = 2131230959;
  public static int mtrl_checkbox_button_checked_unchecked  = 2131230960;
  public static int mtrl_checkbox_button_icon  = 2131230961;
  public static int mtrl_checkbox_button_icon_checked_indeterminate  = 2131230962;
  public static int mtrl_checkbox_button_icon_checked_unchecked  = 2131230963;
  public static int mtrl_checkbox_button_icon_indeterminate_checked  = 2131230964;
  public static int mtrl_checkbox_button_icon_indeterminate_unchecked  = 2131230965;
  public static int mtrl_checkbox_button_icon_unchecked_checked  = 2131230966;
  public static int mtrl_checkbox_button_icon_unchecked_indeterminate  = 2131230967;
  public static int mtrl_checkbox_button_unchecked_checked  = 2131230968;
  public static int mtrl_dialog_background  = 2131230969;
  public static int mtrl_dropdown_arrow  = 2131230970;
  public static int mtrl_ic_arrow_drop_down  = 2131230971;
  public static int mtrl_ic_arrow_drop_up  = 2131230972;
  public static int mtrl_ic_cancel  = 2131230973;
  public static int mtrl_ic_check_mark  = 2131230974;
  public static int mtrl_ic_checkbox_checked  = 2131230975;
  public static int mtrl_ic_checkbox_unchecked  = 2131230976;
  public static int mtrl_ic_error  = 2131230977;
  public static int mtrl_ic_indeterminate  = 2131230978;
  public static int mtrl_navigation_bar_item_background  = 2131230979;
  public static int mtrl_popupmenu_background  = 2131230980;
  public static int mtrl_popupmenu_background_overlay  = 2131230981;
  /**
   * The switch thumb names differ only in their state suffixes, and the bare mtrl_switch_thumb
   * sorts first because it is a prefix of the rest. The _checked variants precede the _pressed and
   * _unchecked ones by their first letter, and the ids 2131230982 to 2131230991 keep that order.
   */
  public static int mtrl_switch_thumb  = 2131230982;
  public static int mtrl_switch_thumb_checked  = 2131230983;
  public static int mtrl_switch_thumb_checked_pressed  = 2131230984;
  public static int mtrl_switch_thumb_checked_unchecked  = 2131230985;
  public static int mtrl_switch_thumb_pressed  = 2131230986;
  public static int mtrl_switch_thumb_pressed_checked  = 2131230987;
  public static int mtrl_switch_thumb_pressed_unchecked  = 2131230988;
  public static int mtrl_switch_thumb_unchecked  = 2131230989;
  public static int mtrl_switch_thumb_unchecked_checked  = 2131230990;
  public static int mtrl_switch_thumb_unchecked_pressed  = 2131230991;
  public static int mtrl_switch_track  = 2131230992;
  public static int mtrl_switch_track_decoration  = 2131230993;
  public static int mtrl_tabs_default_indicator  = 2131230994;
  /**
   * navigation_empty_icon continues directly after mtrl_tabs_default_indicator at 2131230995, so
   * moving from the mtrl_ block to the names starting with 'n' skips no id.
   */
  public static int navigation_empty_icon  = 2131230995;
  public static int notification_action_background  = 2131230996;
  public static int notification_bg  = 2131230997;
  public static int notification_bg_low  = 2131230998;
  public static int notification_bg_low_normal  = 2131230999;
  public static int notification_bg_low_pressed  = 2131231000;
  public static int notification_bg_normal  = 2131231001;
  public static int notification_bg_normal_pressed  = 2131231002;
  public static int notification_icon_background  = 2131231003;
  /**
   * notification_icon_background holds 2131231003 and this field holds 2131231005, so 2131231004
   * has no name in this class even though the names on either side are alphabetically adjacent.
   */
  public static int notification_template_icon_bg  = 2131231005;
  public static int notification_template_icon_low_bg  = 2131231006;
  public static int notification_tile_bg  = 2131231007;
  /**
   * notify_panel_notification_icon_bg follows every notification_ name because the two names first
   * differ at their sixth character, where 'y' sorts after 'i'.
   */
  public static int notify_panel_notification_icon_bg  = 2131231008;
  /**
   * Two ids, 2131231009 and 2131231010, lie between notify_panel_notification_icon_bg and this
   * field without a name here.
   */
  public static int test_level_drawable  = 2131231011;
  public static int tooltip_frame_dark  = 2131231012;
  /**
   * This is the highest value in the class. With the first field at 2131230760, the 181 fields
   * name ids from a span of 254 values, so the span cannot be used to count the fields or the
   * reverse.
   */
  public static int tooltip_frame_light  = 2131231013;
}
