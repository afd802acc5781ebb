// Stand-in for the OneSignal push client (its service cannot be had here): tags are kept in the
// app's storage, and pushes come in through NotificationExtenderService.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

public class OneSignal {
    static Context context;
    static NotificationOpenedHandler openedHandler;
    static boolean subscribed = true;

    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        /** Notifications are shown whether or not the app is in focus. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }

    public static Builder startInit(Context context) {
        OneSignal.context = context.getApplicationContext();
        return new Builder();
    }

    /** Without a subscription incoming pushes are dropped. */
    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    private static SharedPreferences tags() {
        return context.getSharedPreferences("OneSignalTags", Context.MODE_PRIVATE);
    }

    public static void sendTag(String key, String value) {
        tags().edit().putString(key, value).apply();
    }

    public static void deleteTag(String key) {
        tags().edit().remove(key).apply();
    }

    /** Answers with the stored tags, or null when there are none. */
    public static void getTags(GetTagsHandler handler) {
        Map<String, ?> stored = tags().getAll();
        handler.tagsAvailable(stored.isEmpty() ? null : new JSONObject(stored));
    }
}
