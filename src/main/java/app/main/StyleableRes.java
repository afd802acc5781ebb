/*
 * The four index fields give positions in the FallibleProgressView array.
 */
package app.main;

public abstract class StyleableRes {
  // index 0
  public static int FallibleProgressView_network_error_text = 0;
  // index 1
  public static int FallibleProgressView_progress_type = 1;
  // index 2
  public static int FallibleProgressView_retry_enabled = 2;
  // index 3
  public static int FallibleProgressView_unknown_error_text = 3;

  /**
   * Element order must stay in step with the index fields above, because reordering one without
   * the other makes each index read a different element.
   */
  public static int[] FallibleProgressView = {
      2130969430, 2130969500, 2130969515, 2130969797
    };
}
