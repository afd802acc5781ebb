// Stand-in for OneSignal's push service (see OneSignal). A push is an intent with the action
// com.onesignal.NotificationExtender and a "payload" extra holding JSON:
// {"title": "...", "body": "...", "additionalData": {...}, "buttons": [{"id": "...", "text": "..."}]}.
// Unless onNotificationProcessing returns true, a notification is shown; its tap and its buttons
// come back to this service and reach the opened handler given to OneSignal.init.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public abstract class NotificationExtenderService extends Service {
    private static final String OPENED = "com.onesignal.NotificationOpened";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("payload"));
            if (OPENED.equals(intent.getAction())) {
                opened(intent, json);
            } else if (OneSignal.subscribed) {
                OSNotificationReceivedResult result = new OSNotificationReceivedResult();
                result.payload = payload(json);
                if (!onNotificationProcessing(result)) {
                    // The library also lets an override show the notification with changed
                    // settings through displayNotification; here it is shown only when
                    // onNotificationProcessing returns false.
                    show(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static OSNotificationPayload payload(JSONObject json) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.body = json.optString("body", null);
        payload.additionalData = json.optJSONObject("additionalData");
        return payload;
    }

    private void show(JSONObject json) {
        int id = new Random().nextInt(Integer.MAX_VALUE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "push")
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(json.optString("title"))
                .setContentText(json.optString("body"))
                .setContentIntent(openIntent(id, null, json));
        JSONArray buttons = json.optJSONArray("buttons");
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            JSONObject button = buttons.optJSONObject(i);
            builder.addAction(0, button.optString("text"), openIntent(id, button.optString("id"), json));
        }
        manager.notify(id, builder.build());
    }

    private PendingIntent openIntent(int id, String actionId, JSONObject json) {
        Intent intent = new Intent(this, getClass()).setAction(OPENED)
                .setData(Uri.parse("onesignal://notification/" + id + "/" + (actionId == null ? "" : actionId)))
                .putExtra("payload", json.toString());
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * By default, OneSignal also launches the app's main activity on a tap; this only clears the
     * notification and calls the opened handler.
     */
    private void opened(Intent intent, JSONObject json) {
        java.util.List<String> segments = intent.getData().getPathSegments(); // [notification id, button id]
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Integer.parseInt(segments.get(0)));
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = payload(json);
        result.action = new OSNotificationAction();
        result.action.actionID = segments.size() > 1 ? segments.get(1) : null;
        result.action.type = result.action.actionID == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
        OneSignal.openedHandler.notificationOpened(result);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
