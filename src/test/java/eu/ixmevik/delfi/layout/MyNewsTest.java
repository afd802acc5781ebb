/*
 * Robolectric tests of the My News tab and of settings. They cover the dashboard's tiles, its
 * welcome dialog and pinning, the newsfeed of followed channels and its paging, bookmarks and push
 * history with their remove-all, and settings that switch notifications and choose channels.
 * myNewsTab opens the main screen, moves to tab 2 and stores the activity in home, so it must run
 * before tap or removeAll, which act on home's views. Preferences, bookmarks and push items set up
 * before myNewsTab are what the tab then shows.
 */
package eu.ixmevik.delfi.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.layout.channel.ChannelFragment;
import eu.ixmevik.delfi.push.NotificationBadgeController;
import eu.ixmevik.delfi.sqllite.DbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12c the My News tab (dashboard, newsfeed, bookmarks, push history) and J11 settings. */
@RunWith(RobolectricTestRunner.class)
public class MyNewsTest {
    /**
     * The application context reaches preferences and the database independently of home.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity home;

    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    private void myNewsTab() throws Exception {
        ChannelFragment.mydelfiCurrentPage = -1; // a new process starts on the dashboard
        home = (MainActivity) Host.home();
        // Tab index 2 is My News.
        home.selectTab(2);
        Host.settle();
    }

    private void tap(int id) throws Exception {
        View view = home.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Sends a down event and, 10 ms later, an up event at (1,1) inside the view, so the view's
        // touch handling runs as it would for a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.settle();
    }

    private void removeAll() throws Exception {
        home.findViewById(eu.ixmevik.delfi.R.id.channelMenuButton).performClick();
        Host.settle();
        // The channel menu opens a PopupWindow, found through the application's shadow; its
        // remove-all button then asks for confirmation in an AlertDialog.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(eu.ixmevik.delfi.R.id.buttonRemoveAll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    @Test
    public void theDashboardWelcomesOnceOpensItsPagesAndPinsOne() throws Exception {
        myNewsTab();
        assertTrue(Host.texts(home).containsAll(java.util.List.of("Newsfeed", "My bookmarks", "Push history", "Settings")));
        for (int tile : new int[] {eu.ixmevik.delfi.R.id.newsfeed_icon, eu.ixmevik.delfi.R.id.my_bookmarks_icon,
                eu.ixmevik.delfi.R.id.push_history_icon, eu.ixmevik.delfi.R.id.settings_icon}) {
            // A tile whose parent has width 0 would be present but not visible.
            assertTrue("each tile shows", ((View) home.findViewById(tile).getParent()).getWidth() > 0);
        }
        assertNotNull("the welcome dialog", ShadowAlertDialog.getLatestAlertDialog());
        // Showing the welcome dialog switches its preference off, so the dialog appears once.
        assertFalse(home.getPreferences().isWelcomeMessageEnabled());

        tap(eu.ixmevik.delfi.R.id.newsfeed_icon);
        // With no channel followed, the newsfeed shows a placeholder whose button opens
        // PreferenceActivity.
        assertNotNull("no channel chosen: the placeholder", home.findViewById(eu.ixmevik.delfi.R.id.my_delfi_button));
        home.findViewById(eu.ixmevik.delfi.R.id.my_delfi_button).performClick();
        assertEquals(PreferenceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(eu.ixmevik.delfi.R.id.backButton).performClick();
        Host.settle();
        home.findViewById(eu.ixmevik.delfi.R.id.my_bookmarks_pin_icon).performClick();
        // The fallback differs between the two reads, -1 here and 0 below, so each assertion
        // proves a stored value: 1 after pinning, then -1 after unpinning.
        assertEquals(1, context.getSharedPreferences("lv.delfi", 0).getInt("MY_DELFI_PINNED_ID", -1));
        home.findViewById(eu.ixmevik.delfi.R.id.my_bookmarks_pin_icon).performClick();
        assertEquals(-1, context.getSharedPreferences("lv.delfi", 0).getInt("MY_DELFI_PINNED_ID", 0));

        tap(eu.ixmevik.delfi.R.id.settings_icon);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNewsfeedPagesTheFollowedChannelsOnceEachAndTheDashboardPagesNothing() throws Exception {
        new eu.ixmevik.delfi.Preferences(context).setMyDelfi(java.util.Set.of(eu.ixmevik.delfi.model.Reference.channel("long")));
        myNewsTab();
        StringBuilder blocks = new StringBuilder();
        // Builds 40 single-headline blocks, ids 101 to 140, titled Story 1 to Story 40. That is
        // more than one page of 30, so a second page exists.
        for (int i = 1; i <= 40; i++) {
            blocks.append(i > 1 ? "," : "[").append("{\"content\":[{\"id\":").append(100 + i)
                    .append(",\"type\":\"headline\",\"title\":\"Story ").append(i).append("\"}]}");
        }
        java.nio.file.Files.write(Host.served.resolve("feeds/long.json"), (blocks + "]").getBytes());
        tap(eu.ixmevik.delfi.R.id.newsfeed_icon);
        assertTrue(Host.texts(home).contains("Story 1"));
        home.findViewById(eu.ixmevik.delfi.R.id.backButton).performClick();
        Host.settle();
        assertFalse(Host.texts(home).contains("Story 1"));
        // No request starting with a mydelfi page was made for the feed.
        for (String request : Host.server.requests) {
            assertFalse(request, request.startsWith("GET /feed.php?channel=mydelfi&limit"));
        }

        tap(eu.ixmevik.delfi.R.id.newsfeed_icon);
        android.support.v7.widget.RecyclerView list = home.findViewById(eu.ixmevik.delfi.R.id.channel);
        // The scrolls run while the write lock from Host.holdAnswers is held. The list reaches its
        // end three times (to the bottom, up 10 pixels, down again), yet exactly one request for
        // offset 30 may result.
        java.util.concurrent.locks.ReentrantReadWriteLock answers = Host.holdAnswers();
        answers.writeLock().lock();
        try {
            list.scrollBy(0, 100000);
            list.scrollBy(0, -10);
            list.scrollBy(0, 10);
        } finally {
            answers.writeLock().unlock();
        }
        Host.settle();
        // The followed channel is sent as channels=long with an empty dirs, and offset 30 follows
        // the first page of 30.
        assertEquals(1, Host.server.requests.stream().filter(request -> request.contains("channels=long&dirs=&limit=30&offset=30")).count());
    }

    @Test
    public void bookmarksAreListedNewestFirstAndRemoveAllEmptiesThem() throws Exception {
        // Bookmark 7 is added before the tab opens, so the bookmarks page asks the server for
        // ids=7.
        DbHelper.getInstance(context).addBookmark(context, 7L);
        myNewsTab();
        tap(eu.ixmevik.delfi.R.id.my_bookmarks_icon);
        assertTrue(Host.server.requests.contains("GET /feed.php?type=bookmarks&ids=7&limit=30"));
        assertTrue(Host.texts(home).contains("Bridge reopens"));

        removeAll();
        assertTrue(DbHelper.getInstance(context).isBookmarksEmpty());
        assertNotNull("the empty placeholder", home.findViewById(eu.ixmevik.delfi.R.id.my_delfi_button));
    }

    @Test
    public void pushHistoryShowsTheServedItemsLessTheRemoved() throws Exception {
        // Adding push article 21 raises the badge count before the history is opened.
        NotificationBadgeController.create(context).addArticle("http://127.0.0.1:8642/article.php?id=21&delfi=1");
        myNewsTab();
        tap(eu.ixmevik.delfi.R.id.push_history_icon);
        assertTrue(Host.texts(home).containsAll(java.util.List.of("Storm warning", "Roads reopen")));
        assertEquals("opening the history clears the badge", 0, NotificationBadgeController.create(context).getCount());

        removeAll();
        // Remove-all records id 21 as deleted in the database, and its item is no longer listed.
        assertTrue(DbHelper.getInstance(context).isDeletedPush(21L));
        assertFalse(Host.texts(home).contains("Storm warning"));
    }

    @Test
    public void settingsTurnNotificationsOffAndChooseTheNewsfeedChannels() throws Exception {
        myNewsTab();
        // The newsfeed is opened first, so the channel change below has a feed to request.
        tap(eu.ixmevik.delfi.R.id.newsfeed_icon);
        PreferenceActivity settings = (PreferenceActivity) Host.start(new Intent(home, PreferenceActivity.class));
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);

        TwoStatePreference notifications = (TwoStatePreference) screen.findPreference("notifications");
        assertTrue(notifications.isChecked());
        NotificationBadgeController.create(context).addArticle("http://127.0.0.1:8642/article.php?id=21&delfi=1");
        // The first row of the preference list is the notifications switch. Clicking it turns
        // notifications off and resets the badge count set just before.
        screen.getListView().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(settings.getPreferences().isNotificationsEnabled());
        assertEquals(0, NotificationBadgeController.create(context).getCount());

        TwoStatePreference sport = (TwoStatePreference) screen.findPreference("channel://sport");
        // Turning the sport channel on adds it to My Delfi, and a mydelfi page request with
        // channels=sport follows.
        sport.performClick();
        Host.settle();
        assertTrue(settings.getPreferences().getMyDelfi().contains(eu.ixmevik.delfi.model.Reference.channel("sport")));
        assertTrue(Host.server.requests.toString(), Host.server.requests.contains("GET /feed.php?channel=mydelfi&channels=sport&dirs=&limit=30"));
    }
}
