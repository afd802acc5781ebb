/*
 * Four named int values in static non-final fields, for timing settings named in milliseconds,
 * days and minutes.
 */
package app.main;

public abstract class IntegerRes {
  public static int content_invalidate_time_millis = 2131361798;
  public static int push_notification_call_to_action_delay_days = 2131361863;
  public static int push_notification_call_to_action_duration_millis = 2131361864;
  public static int update_30_mins = 2131361867;
}
