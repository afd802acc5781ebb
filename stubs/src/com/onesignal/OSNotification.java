// Stand-in for OneSignal's shown notification (see OneSignal).
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
