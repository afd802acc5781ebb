/*
 * Named int values for the app name, outside-service keys and client ids, error and retry text,
 * yes/no labels, push-notification prompts and widget labels, in static non-final fields.
 */
package app.main;

public abstract class StringRes {
  public static int app_name = 2131820572;
  public static int com_google_firebase_crashlytics_mapping_file_id = 2131820592;
  public static int default_web_client_id = 2131820637;
  /**
   * These two share only their names with the network_error_text and unknown_error_text entries in
   * StyleableRes; nothing here connects the two.
   */
  public static int error_network = 2131820640;
  public static int error_unknown = 2131820641;
  public static int facebook_app_id = 2131820655;
  public static int facebook_client_token = 2131820656;
  public static int fb_login_protocol_scheme = 2131820660;
  public static int firebase_database_url = 2131820662;
  public static int gcm_defaultSenderId = 2131820663;
  public static int general_no = 2131820665;
  public static int general_yes = 2131820666;
  public static int google_api_key = 2131820667;
  public static int google_app_id = 2131820668;
  public static int google_crash_reporting_api_key = 2131820669;
  public static int google_storage_bucket = 2131820670;
  public static int google_web_client_id = 2131820671;
  public static int javascript_interface_name = 2131820675;
  public static int liveblog_push_permission_message = 2131820676;
  public static int liveblog_push_permission_title = 2131820677;
  public static int project_id = 2131820810;
  public static int push_notification_cta_action = 2131820811;
  public static int push_notification_cta_text = 2131820812;
  public static int try_again = 2131820828;
  /**
   * The three size labels follow the large, medium and small widget layouts in LayoutRes by name,
   * and widget_top_news stands apart from them.
   */
  public static int widget_label_large = 2131820832;
  public static int widget_label_medium = 2131820833;
  public static int widget_label_small = 2131820834;
  public static int widget_top_news = 2131820835;
}
