package eu.ixmevik.delfi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.NotificationUpdateService;
import eu.ixmevik.delfi.common.notification.NotificationData;
import eu.ixmevik.delfi.layout.ArticleActivity;
import eu.ixmevik.delfi.layout.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28-J33: pushes, the unread badge, the badge reset and the watch listeners. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        Host.stopServer();
    }

    private static OSNotificationReceivedResult push(String body, String url) throws Exception {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        result.payload.body = body;
        result.payload.additionalData = new JSONObject().put("url", url);
        return result;
    }

    @Test
    public void pushesCountOnceAndTheHomeTabShowsTheUnreadCount() throws Exception {
        NotificationExtender extender = Robolectric.buildService(NotificationExtender.class).create().get();
        assertFalse(extender.onNotificationProcessing(push("First", "http://127.0.0.1:8642/article.php?id=7")));
        assertFalse(extender.onNotificationProcessing(push("Second", "http://127.0.0.1:8642/article.php?id=8")));
        assertTrue("a repeated body is dropped", extender.onNotificationProcessing(push("First", "http://127.0.0.1:8642/article.php?id=9")));
        assertEquals(2, NotificationBadgeController.create(context).getCount());

        Host.startServer(Host.DATA);
        Host.tutorialDone();
        MainActivity home = (MainActivity) Host.launch();
        Host.settle();
        TextView badge = home.findViewById(eu.ixmevik.delfi.R.id.notifCountTextView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        new BadgeResetReceiver().onReceive(context, new Intent("eu.ixmevik.delfi.BADGERESETBROADCAST"));
        Host.settle();
        assertEquals(0, NotificationBadgeController.create(context).getCount());
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void pushesAreNeitherShownNorCountedWithNotificationsOff() throws Exception {
        context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().putString("NOTIFICATIONS", "false").commit();
        NotificationExtender extender = Robolectric.buildService(NotificationExtender.class).create().get();
        assertTrue(extender.onNotificationProcessing(push("Third", "http://127.0.0.1:8642/article.php?id=7")));
        assertEquals(0, NotificationBadgeController.create(context).getCount());
    }

    @Test
    public void openAppFromTheWatchOpensTheArticle() {
        WearNotificationListener listener = Robolectric.buildService(WearNotificationListener.class).create().get();
        listener.onMessageReceived(new MessageEvent("open_app", "http://127.0.0.1:8642/article.php?id=7".getBytes(), "watch"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8642/article.php?id=7", started.getStringExtra("url"));
    }

    @Test
    public void watchNotificationActionsReachTheService() {
        NotificationUpdateService service = Robolectric.buildService(NotificationUpdateService.class).create().get();
        DataMap map = new DataMap();
        new NotificationData(5, "Storm", "Coast warning", "http://127.0.0.1:8642/article.php?id=7").putInDataMap(map);
        service.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED,
                new DataItem(Uri.parse("wear:/notification/5"), map.toByteArray()))));

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals("Storm", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(NotificationUpdateService.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8642/article.php?id=7", open.getStringExtra(NotificationUpdateService.KEY_ARTICLE_URL));
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotificationUpdateService.class.getName(), dismiss.getComponent().getClassName());
    }
}
