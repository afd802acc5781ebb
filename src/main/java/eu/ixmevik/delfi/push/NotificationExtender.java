package eu.ixmevik.delfi.push;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import eu.ixmevik.delfi.Preferences;

import java.util.HashMap;

public class NotificationExtender extends NotificationExtenderService {
    private final static String TAG = "NotificationExtender";
    private static final HashMap<String, String> notifMap = new HashMap<>();

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Returning true keeps the notification from being displayed.
        if (isDuplicateNotification(receivedResult)) {
            // A duplicate is dropped before the badge is touched, so it is never counted twice.
            return true;
        }

        String url = receivedResult.payload.additionalData != null
                ? receivedResult.payload.additionalData.optString("url", null) : null;
        // A missing url reaches addArticle as null, which ignores it, so the badge count stays the
        // same.
        tryUpdateNotificationBadge(url);

        // Notifications are not displayed while they are disabled in the preferences
        return !new Preferences(getApplicationContext()).isNotificationsEnabled();
    }

    private void tryUpdateNotificationBadge(String url) {
        boolean showNotification = new Preferences(getApplicationContext()).isNotificationsEnabled();
        if (showNotification) {
            NotificationBadgeController.create(this).addArticle(url).updateBadge();
        }
    }

    /**
     * Duplicates are matched on body text alone, only within this process, and entries are never
     * removed, so a later push with the same body is always suppressed.
     */
    private boolean isDuplicateNotification(OSNotificationReceivedResult receivedResult) {
        String message = receivedResult.payload.body;
        try {
            return notifMap.get(message) != null;
        } finally {
            // Runs after the lookup, so the first sighting of a body returns false and records it.
            notifMap.put(message, System.currentTimeMillis() + "");
        }
    }
}
