/*
 * Named int values for three text appearances, a default, dark and launcher theme, and a widget
 * title style, in static non-final fields.
 */
package app.main;

public abstract class StyleRes {
  public static int TextAppearance_Application_Body2 = 2131886570;
  public static int TextAppearance_Application_Caption = 2131886571;
  public static int TextAppearance_Application_Subtitle2 = 2131886572;
  public static int Theme_Application = 2131886672;
  public static int Theme_Application_Dark = 2131886673;
  public static int Theme_Application_Launcher = 2131886674;
  public static int Widget_Application_Title = 2131886948;
}
