/*
 * Named int values for the main activity layout, three fallible-progress sub-layouts, a square
 * image layout, and a normal and a placeholder layout for each of the large, medium and small
 * widgets.
 */
package app.main;

public abstract class LayoutRes {
  public static int activity_main = 2131492892;
  public static int layout_fallible_progress_error_view = 2131492922;
  public static int layout_fallible_progress_progress_view = 2131492923;
  public static int layout_fallible_progress_simple_progress_view = 2131492924;
  public static int square_image_layout = 2131493012;
  public static int widget_large = 2131493014;
  public static int widget_large_placeholder = 2131493015;
  public static int widget_medium = 2131493016;
  public static int widget_medium_placeholder = 2131493017;
  public static int widget_small = 2131493018;
  public static int widget_small_placeholder = 2131493019;
}
