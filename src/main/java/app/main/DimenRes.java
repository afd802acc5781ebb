/*
 * Named int values for widget sizes, cell counts, corner radius and margin, in static non-final
 * fields that any code can read or reassign.
 */
package app.main;

public abstract class DimenRes {
  public static int small_widget_height = 2131165996;
  public static int small_widget_width = 2131165997;
  public static int square_image_size = 2131166005;
  public static int widget_cells_1 = 2131166014;
  public static int widget_cells_2 = 2131166015;
  public static int widget_cells_3 = 2131166016;
  public static int widget_cells_4 = 2131166017;
  public static int widget_corner_radius = 2131166018;
  public static int widget_margin = 2131166019;
}
