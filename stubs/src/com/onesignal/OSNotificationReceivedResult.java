// Stand-in for OneSignal's received push (see OneSignal).
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
