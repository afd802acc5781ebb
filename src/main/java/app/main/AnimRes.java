/*
 * Named int values in static fields; they are not final, so any code can reassign them.
 */
package app.main;

public abstract class AnimRes {
  public static int slide_in_from_bottom = 2130772014;
  public static int slide_in_to_bottom = 2130772015;
  public static int slide_out_from_bottom = 2130772016;
  public static int slide_out_to_bottom = 2130772017;
}
