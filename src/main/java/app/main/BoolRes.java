/*
 * One named int value in a static, non-final field of an abstract holder.
 */
package app.main;

public abstract class BoolRes {
  public static int push_notification_default_enabled = 2131034121;
}
