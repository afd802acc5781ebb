package eu.ixmevik.delfi.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.NotificationUpdateService;
import eu.ixmevik.delfi.common.notification.NotificationData;
import eu.ixmevik.delfi.layout.ArticleActivity;
import eu.ixmevik.delfi.layout.MainActivity;
import eu.ixmevik.delfi.sqllite.DbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28-J33: pushes, the unread badge, the badge reset and the watch listeners. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() throws Exception {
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

        MainActivity home = (MainActivity) Host.home();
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

    private static OSNotificationOpenResult opened(OSNotificationAction.ActionType type, String actionId, String url) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = url == null ? new JSONObject() : new JSONObject().put("url", url);
        result.action = new OSNotificationAction();
        result.action.type = type;
        result.action.actionID = actionId;
        return result;
    }

    /** The open handler that Application gave OneSignal. */
    private static OneSignal.NotificationOpenedHandler installedHandler() throws Exception {
        Object init = field(OneSignal.class, "mInitBuilder").get(null);
        return (OneSignal.NotificationOpenedHandler) field(init.getClass(), "mNotificationOpenedHandler").get(init);
    }

    @Test
    public void anOpenedPushOpensItsArticleOrSavesIt() throws Exception {
        String url = "http://127.0.0.1:8642/article.php?id=11&delfi=1";
        NotificationBadgeController.create(context).addArticle(url);
        OneSignal.NotificationOpenedHandler handler = installedHandler();

        handler.notificationOpened(opened(OSNotificationAction.ActionType.Opened, null, url));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
        assertEquals(0, NotificationBadgeController.create(context).getCount());

        handler.notificationOpened(opened(OSNotificationAction.ActionType.ActionTaken, "share", url));
        assertEquals("share", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("ACTION_ID"));

        handler.notificationOpened(opened(OSNotificationAction.ActionType.ActionTaken, "save", url));
        assertTrue(DbHelper.getInstance(context).isBookmarked(11L));
        assertEquals(context.getString(lv.delfi.R.string.article_bookmarked), ShadowToast.getTextOfLatestToast());
        handler.notificationOpened(opened(OSNotificationAction.ActionType.ActionTaken, "save", url));
        assertEquals(context.getString(lv.delfi.R.string.article_already_bookmarked), ShadowToast.getTextOfLatestToast());

        handler.notificationOpened(opened(OSNotificationAction.ActionType.Opened, null, null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The device has Play services (and the store that installed them), signed as the basement
     * library expects, so that GoogleApiClient connects.
     */
    private void installPlayServices() throws Exception {
        Object[] certificates = (Object[]) field(Class.forName("com.google.android.gms.common.zzd$zzd"), "zzafK").get(null);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(certificates[0]));
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 8487000;
            info.signatures = new Signature[] {signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void thePhoneFollowsTheWatchsDeletesAndDismissesAndLaunches() throws Exception {
        installPlayServices();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(3, new Notification());
        WearNotificationListener listener = Robolectric.buildService(WearNotificationListener.class).create().get();
        listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_DELETED,
                new DataItem(Uri.parse("wear:/notification/3"), new byte[0]))));
        assertEquals(0, shadowOf(notifications).size());

        Wearable.dataItems.put("/notification/4", new DataItem(Uri.parse("wear:/notification/4"), new byte[0]));
        listener.onStartCommand(new Intent("eu.ixmevik.delfi.push.DISMISS").putExtra("notificationId", 4), 0, 1);
        Host.waitFor(() -> !Wearable.dataItems.containsKey("/notification/4"));

        Robolectric.buildService(ListenerServiceFromWear.class).create().get()
                .onMessageReceived(new MessageEvent("launchAppFromWearMessageEvent", new byte[0], "watch"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWatchSendsOpenAppToEachNodeAndDeletesOnDismiss() throws Exception {
        installPlayServices();
        Wearable.nodes.add(new Node("phone"));
        NotificationUpdateService service = Robolectric.buildService(NotificationUpdateService.class).create().get();
        service.onStartCommand(new Intent("eu.ixmevik.delfi.ACTION_OPEN_APP")
                .putExtra(NotificationUpdateService.KEY_ARTICLE_URL, "http://127.0.0.1:8642/article.php?id=7"), 0, 1);
        Host.waitFor(() -> !Wearable.sentMessages.isEmpty());
        assertEquals("open_app", Wearable.sentMessages.get(0).getPath());
        assertEquals("http://127.0.0.1:8642/article.php?id=7", new String(Wearable.sentMessages.get(0).getData()));

        Wearable.dataItems.put("/notification/6", new DataItem(Uri.parse("wear:/notification/6"), new byte[0]));
        service.onStartCommand(new Intent("eu.ixmevik.delfi.push.DISMISS").putExtra("notificationId", 6), 0, 2);
        Host.waitFor(() -> !Wearable.dataItems.containsKey("/notification/6"));
    }
}
