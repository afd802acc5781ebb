/*
 * For each incoming OneSignal notification, rejects a null event and installs a Callback holding
 * that event as the notification's extender.
 */
package eu.ixmevik.webcontainer.utils;

import checks.Checks;

import callbacks.Callback;

import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;

public final class NotificationExtender implements INotificationServiceExtension {
	@Override
	public void onNotificationReceived(INotificationReceivedEvent event) {
		Checks.checkParam(event, "event");
		event.getNotification().setExtender(new Callback(event, 13));
	}
}
