/*
 * Shared string keys linking the notification service's intents, data item paths and messages.
 */
package eu.ixmevik.delfi.common.notification;

public interface Constants {
	String OPEN_APP_PATH = "open_app";
	String ACTION_DISMISS = "eu.ixmevik.delfi.push.DISMISS";
	String NOTIFICATION_ID = "notificationId";
	String NOTIFICATION_PATH = "notification";
}
