// Stand-in for OneSignal's opened notification (see OneSignal).
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
