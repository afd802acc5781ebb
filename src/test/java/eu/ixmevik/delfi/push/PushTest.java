/*
 * Robolectric tests of push notifications and the watch link. Pushes built in the push service's
 * intent form are run through NotificationExtender. The tests then check the shown notifications,
 * the unread badge, taps on a notification and its buttons, and the watch message and data
 * listeners. The unread count is read through NotificationBadgeController, from the preferences
 * file on disk and from the home tab's badge view, and these must agree. The watch tests first
 * install Play services packages and then wait on the shared Wearable dataItems, nodes and
 * sentMessages collections that the services change.
 */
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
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

    /** A push as the push service hands it to the app, with a "save" and a "share" button. */
    private static Intent push(String body, String url) throws Exception {
        // Without a url the additionalData object stays empty, which is how a push with no article
        // is built.
        JSONObject data = url == null ? new JSONObject() : new JSONObject().put("url", url);
        // The payload is passed as one JSON string extra, and the button order fixes the action
        // indexes: save is 0, share is 1.
        return new Intent("com.onesignal.NotificationExtender").putExtra("payload", new JSONObject()
                .put("title", "News").put("body", body).put("additionalData", data)
                .put("buttons", new JSONArray().put(new JSONObject().put("id", "save").put("text", "Save"))
                        .put(new JSONObject().put("id", "share").put("text", "Share"))).toString());
    }

    /** Runs the app's NotificationExtender service on the intent, as the system would. */
    private static void deliver(Intent intent) {
        // create then startCommand runs the service's normal start path on the intent, with start
        // id 1.
        Robolectric.buildService(NotificationExtender.class, intent).create().startCommand(0, 1);
    }

    private java.util.List<Notification> shown() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The unread set as a restarted app reads it: from the preferences file. */
    private int storedUnread() throws Exception {
        context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().commit(); // after the pending writes
        // Reads the XML file itself instead of the in-memory preferences, so only what was written
        // to disk counts.
        String stored = new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/lv.delfi.xml").toPath()));
        java.util.regex.Matcher set = java.util.regex.Pattern.compile("<set name=\"NOTIFICATION_BADGE_UNREAD_ARTICLES\">(.*?)</set>",
                java.util.regex.Pattern.DOTALL).matcher(stored);
        // Counts the string entries in the set: splitting "<string>a</string><string>b</string>"
        // on "<string>" gives three parts, so two entries; with no set at all the count is 0.
        return set.find() ? set.group(1).split("<string>").length - 1 : 0;
    }

    @Test
    public void pushesCountOnceAndTheHomeTabShowsTheUnreadCount() throws Exception {
        // Four pushes, the last reusing the first body with a different url.
        deliver(push("First", "http://127.0.0.1:8642/article.php?id=7"));
        deliver(push("Second", "http://127.0.0.1:8642/article.php?id=8"));
        deliver(push("Third", "http://127.0.0.1:8642/article.php?id=9"));
        deliver(push("First", "http://127.0.0.1:8642/article.php?id=10"));
        // The duplicate is recognised by its body even though its url differs, and it adds neither
        // a notification nor an unread count.
        assertEquals("a repeated body is dropped", 3, shown().size());
        assertEquals(3, NotificationBadgeController.create(context).getCount());
        assertEquals("kept for the next start", 3, storedUnread());

        // The home screen reads the stored count on start and shows it on the tab badge.
        MainActivity home = (MainActivity) Host.home();
        TextView badge = home.findViewById(eu.ixmevik.delfi.R.id.notifCountTextView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // The reset broadcast clears the count and makes the badge INVISIBLE, so it keeps its
        // space in the layout.
        new BadgeResetReceiver().onReceive(context, new Intent("eu.ixmevik.delfi.BADGERESETBROADCAST"));
        Host.settle();
        assertEquals(0, NotificationBadgeController.create(context).getCount());
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void pushesAreNeitherShownNorCountedWithNotificationsOff() throws Exception {
        // The NOTIFICATIONS preference is stored as the string "false", not as a boolean.
        context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().putString("NOTIFICATIONS", "false").commit();
        deliver(push("Quiet", "http://127.0.0.1:8642/article.php?id=7"));
        assertEquals(0, shown().size());
        assertEquals(0, NotificationBadgeController.create(context).getCount());
    }

    @Test
    public void openAppFromTheWatchOpensTheArticle() {
        WearNotificationListener listener = Robolectric.buildService(WearNotificationListener.class).create().get();
        // An "open_app" message carries the article url as its data bytes.
        listener.onMessageReceived(new MessageEvent("open_app", "http://127.0.0.1:8642/article.php?id=7".getBytes(), "watch"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8642/article.php?id=7", started.getStringExtra("url"));
    }

    @Test
    public void eachWatchNotificationsActionsCarryItsOwnArticle() {
        NotificationUpdateService service = Robolectric.buildService(NotificationUpdateService.class).create().get();
        // Posts two notifications, ids 5 and 6, so the checks on 5 show that its intents were not
        // replaced by those of 6.
        for (int id = 5; id <= 6; id++) {
            DataMap map = new DataMap();
            new NotificationData(id, "Storm " + id, "Coast warning", "http://127.0.0.1:8642/article.php?id=" + id).putInDataMap(map);
            service.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED,
                    new DataItem(Uri.parse("wear:/notification/" + id), map.toByteArray()))));
        }

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals("Storm 5", shadowOf(notification).getContentTitle().toString());
        // The open action and the delete intent both go back to NotificationUpdateService,
        // carrying this notification's url and id.
        Intent open = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(NotificationUpdateService.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8642/article.php?id=5", open.getStringExtra(NotificationUpdateService.KEY_ARTICLE_URL));
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotificationUpdateService.class.getName(), dismiss.getComponent().getClassName());
        assertEquals(5, dismiss.getIntExtra("notificationId", 0));
    }

    /** Taps a shown notification (action -1) or one of its buttons, and runs what that sends. */
    private void tap(Notification notification, int action) throws Exception {
        (action < 0 ? notification.contentIntent : notification.actions[action].actionIntent).send();
        // The intent that the tap started is run through NotificationExtender as a service start.
        deliver(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void anOpenedPushOpensItsArticleOrSavesIt() throws Exception {
        // id=11 in the url is the article id that is checked as bookmarked below.
        String url = "http://127.0.0.1:8642/article.php?id=11&delfi=1";
        deliver(push("Eleven", url));
        Notification notification = shown().get(0);
        assertEquals(1, NotificationBadgeController.create(context).getCount());

        // Opening clears the unread count and removes the notification.
        tap(notification, -1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));
        assertEquals(0, NotificationBadgeController.create(context).getCount());
        assertEquals("the opened notification goes", 0, shown().size());

        // The notification's actions still fire after it is removed; action 1 is share, and it
        // starts an activity with ACTION_ID "share".
        tap(notification, 1);
        assertEquals("share", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("ACTION_ID"));

        // Action 0 is save: the first tap bookmarks article 11, and the second only shows the
        // already-bookmarked toast.
        tap(notification, 0);
        assertTrue(DbHelper.getInstance(context).isBookmarked(11L));
        assertEquals(context.getString(lv.delfi.R.string.article_bookmarked), ShadowToast.getTextOfLatestToast());
        tap(notification, 0);
        assertEquals(context.getString(lv.delfi.R.string.article_already_bookmarked), ShadowToast.getTextOfLatestToast());

        // A push without a url opens MainActivity instead of an article.
        deliver(push("No article", null));
        tap(shown().get(0), -1);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The device has Play services (and the store that installed them), signed as the basement
     * library expects, so that GoogleApiClient connects.
     */
    private void installPlayServices() throws Exception {
        // Reads a certificate list from a static field in the Play services library and builds a
        // Signature from the first entry's bytes.
        Object[] certificates = (Object[]) field(Class.forName("com.google.android.gms.common.zzd$zzd"), "zzafK").get(null);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(certificates[0]));
        // Play services and the store are both installed as enabled packages carrying that
        // signature.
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

    /**
     * Looks up a declared field, private ones included, and makes it readable.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void thePhoneFollowsTheWatchsDeletesAndDismissesAndLaunches() throws Exception {
        // Play services must be installed before the listeners reach GoogleApiClient.
        installPlayServices();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(3, new Notification());
        WearNotificationListener listener = Robolectric.buildService(WearNotificationListener.class).create().get();
        // A TYPE_DELETED event for /notification/3 cancels phone notification 3.
        listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_DELETED,
                new DataItem(Uri.parse("wear:/notification/3"), new byte[0]))));
        assertEquals(0, shadowOf(notifications).size());

        Wearable.dataItems.put("/notification/4", new DataItem(Uri.parse("wear:/notification/4"), new byte[0]));
        // A DISMISS intent for id 4 deletes the data item /notification/4, and the test waits
        // because the deletion completes later.
        listener.onStartCommand(new Intent("eu.ixmevik.delfi.push.DISMISS").putExtra("notificationId", 4), 0, 1);
        Host.waitFor(() -> !Wearable.dataItems.containsKey("/notification/4"));

        // The launch message from the watch opens MainActivity.
        Robolectric.buildService(ListenerServiceFromWear.class).create().get()
                .onMessageReceived(new MessageEvent("launchAppFromWearMessageEvent", new byte[0], "watch"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWatchSendsOpenAppToEachNodeAndDeletesOnDismiss() throws Exception {
        installPlayServices();
        // With one node present, the open_app message is sent to it carrying the url bytes.
        Wearable.nodes.add(new Node("phone"));
        NotificationUpdateService service = Robolectric.buildService(NotificationUpdateService.class).create().get();
        service.onStartCommand(new Intent("eu.ixmevik.delfi.ACTION_OPEN_APP")
                .putExtra(NotificationUpdateService.KEY_ARTICLE_URL, "http://127.0.0.1:8642/article.php?id=7"), 0, 1);
        Host.waitFor(() -> !Wearable.sentMessages.isEmpty());
        assertEquals("open_app", Wearable.sentMessages.get(0).getPath());
        assertEquals("http://127.0.0.1:8642/article.php?id=7", new String(Wearable.sentMessages.get(0).getData()));

        // NotificationUpdateService handles DISMISS in the same way, deleting /notification/6.
        Wearable.dataItems.put("/notification/6", new DataItem(Uri.parse("wear:/notification/6"), new byte[0]));
        service.onStartCommand(new Intent("eu.ixmevik.delfi.push.DISMISS").putExtra("notificationId", 6), 0, 2);
        Host.waitFor(() -> !Wearable.dataItems.containsKey("/notification/6"));
    }
}
