/*
 * Named int values for logos, launcher window backgrounds, an error icon, a replay icon, a
 * notification icon and rounded corners.
 */
package app.main;

public abstract class DrawableRes {
  public static int ic_delfi_logo_small_colored = 2131230909;
  public static int ic_delfi_logo_small_white = 2131230910;
  public static int ic_error_outline_black_24dp = 2131230911;
  public static int ic_replay_black_24dp = 2131230921;
  public static int ic_stat_onesignal_default = 2131230923;
  public static int launcher_logo = 2131230925;
  public static int launcher_window_bg = 2131230926;
  public static int rounded_corners_background = 2131231010;
  /**
   * Each widget size has a placeholder and a preview value, declared large, medium, small in that
   * order.
   */
  public static int widget_large_placeholder = 2131231014;
  public static int widget_large_preview = 2131231015;
  public static int widget_medium_placeholder = 2131231016;
  public static int widget_medium_preview = 2131231017;
  public static int widget_small_placeholder = 2131231018;
  public static int widget_small_preview = 2131231019;
}
