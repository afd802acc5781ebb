/*
 * Named int values for colours, kept as public static fields of an abstract class that cannot be
 * instantiated directly.
 */
package app.main;

/**
 * The fields are not final, so readers get the current value at run time rather than a
 * compiler-inlined constant, and any code can reassign one.
 */
public abstract class ColorRes {
  public static int black = 2131099681;
  public static int blue = 2131099682;
  public static int caribbeanGreen = 2131099701;
  public static int colorAccent = 2131099702;
  public static int colorPrimary = 2131099703;
  public static int colorPrimaryDark = 2131099704;
  public static int errorColor = 2131099771;
  public static int ic_launcher_background = 2131099778;
  public static int launcherBackground = 2131099779;
  public static int launcherColorPrimaryDark = 2131099780;
  public static int lightGray = 2131099781;
  public static int oneSignalNotificationIconColor = 2131100409;
  public static int progressBackgroundColor = 2131100419;
  public static int royalBlueDark = 2131100422;
  public static int white = 2131100435;
}
