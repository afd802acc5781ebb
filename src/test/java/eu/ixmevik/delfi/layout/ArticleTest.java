/*
 * Robolectric tests that drive the article and search screens against the local news server that
 * Host runs on the tests' data. A test starts the server, starts the activity through Host.start
 * so it reaches the resumed, visible state, and calls Host.settle so requests and posted work
 * finish before anything is asserted. Assertions read what the screen left behind: started
 * intents, the HTML handed to the WebView, view visibility, toasts and the bookmark database. The
 * @After hook stops the server after every test.
 */
package eu.ixmevik.delfi.layout;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.sqllite.DbHelper;
import eu.ixmevik.delfi.widget.SwipeWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 article screen, J22 / J23 bookmark explanation and discovery, J9 search. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
    /**
     * Loopback port 8642 is the port Host.startServer binds, and id 7 is the article whose
     * bookmark state the bookmark test checks.
     */
    private static final String URL = "http://127.0.0.1:8642/article.php?id=7&delfi=1";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs even when a test fails, so calls still in flight finish before the next test and its
     * served copy of the data is removed.
     */
    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    /**
     * The server must be up before the activity starts, because onCreate may already request the
     * page; settling afterwards lets that load finish.
     */
    private static ArticleActivity article(Intent intent) throws Exception {
        Host.startServer(Host.DATA);
        ArticleActivity article = (ArticleActivity) Host.start(intent);
        Host.settle();
        return article;
    }

    private Intent open() {
        return new Intent(context, ArticleActivity.class).putExtra("url", URL);
    }

    /**
     * Returns the HTML last given to loadDataWithBaseURL, or null if the view has been given none
     * yet.
     */
    private static String page(ArticleActivity article) {
        SwipeWebView view = article.findViewById(eu.ixmevik.delfi.R.id.article);
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void shareSendsTheUrlThroughAChooserAndASwipeCloses() throws Exception {
        // With the "share" action id, the screen opens a chooser as soon as it starts; the chooser
        // wraps an intent whose text is the article URL.
        ArticleActivity shared = article(open().putExtra("ACTION_ID", "share"));
        Intent chooser = shadowOf(shared).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(URL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The toolbar's share item must lead to the same chooser as the start-up action.
        shared.onOptionsItemSelected(shared.toolbar.getMenu().findItem(eu.ixmevik.delfi.R.id.action_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(shared).getNextStartedActivity().getAction());

        // A back swipe closes the screen.
        shared.onSwipeBack();
        assertTrue(shared.isFinishing());
    }

    @Test
    public void offlineTheNoNetworkPageShowsAndTheConnectionComingBackLoads() throws Exception {
        // The current network info is kept so it can be restored later; setting it to null leaves
        // the device with no active network while the screen starts.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ArticleActivity article = article(open());
        assertEquals(View.VISIBLE, article.findViewById(eu.ixmevik.delfi.R.id.no_network_connection).getVisibility());

        // Restoring the network and broadcasting CONNECTIVITY_ACTION, as the system would, must
        // hide the no-network view and load the article.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertEquals(View.GONE, article.findViewById(eu.ixmevik.delfi.R.id.no_network_connection).getVisibility());
        assertTrue(page(article).contains("Bridge reopens"));
    }

    @Test
    public void theFirstBookmarkIsDiscoveredThenExplainedThenToasted() throws Exception {
        // a first run: the database singleton of an earlier test's process is not kept
        java.lang.reflect.Field database = DbHelper.class.getDeclaredField("instance");
        // With the static instance cleared, the activity must see no bookmarks, which is the
        // condition for the discovery overlay to appear.
        database.setAccessible(true);
        database.set(null, null);
        ArticleActivity article = article(open());
        View bookmark = article.toolbar.getMenu().findItem(eu.ixmevik.delfi.R.id.add_bookmark).getActionView();
        assertEquals(View.VISIBLE, bookmark.getVisibility());
        // Host.find searches the view tree depth first and returns null if no TapTargetView is
        // present.
        TapTargetView discovery = (TapTargetView) Host.find(article.getWindow().getDecorView(), TapTargetView.class);
        assertNotNull("discovery while there are no bookmarks", discovery);

        int[] at = new int[2];
        bookmark.getLocationOnScreen(at);
        int[] origin = new int[2];
        discovery.getLocationOnScreen(origin);
        // The bookmark's centre in the overlay's own coordinates: screen position minus the
        // overlay's screen position plus half the size, so a 96×96 bookmark at (900, 60) over an
        // overlay at (0, 0) gives (948, 108).
        float x = at[0] - origin[0] + bookmark.getWidth() / 2f, y = at[1] - origin[1] + bookmark.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event followed by an up event at the same point, 10 ms later, makes a tap on the
        // highlighted target.
        discovery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        discovery.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        Host.settle();
        // The tap both bookmarks article 7 and adds the explanation fragment under its tag.
        assertTrue("tapping the discovery bookmarks", DbHelper.getInstance(article).isBookmarked(7L));
        assertNotNull("the one-time explanation", article.getSupportFragmentManager().findFragmentByTag("BOOKMARKS_DESCRIPTION"));

        // The first click removes the bookmark just added; the second adds it back and must show
        // the added toast.
        bookmark.performClick();
        assertFalse(DbHelper.getInstance(article).isBookmarked(7L));
        bookmark.performClick();
        assertEquals(context.getString(lv.delfi.R.string.bookmark_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubmittedSearchShowsTheMatchesAndRetryRunsItAgain() throws Exception {
        // The search screen starts without a settled home screen, so the server is started here
        // directly.
        Host.startServer(Host.DATA);
        SearchActivity search = (SearchActivity) Host.start(new Intent(context, SearchActivity.class));
        Host.settle();
        SearchView box = search.findViewById(eu.ixmevik.delfi.R.id.search_view);
        assertFalse("opens expanded", box.isIconified());

        // With the server stopped, the first submitted query fails; retryLoading after the restart
        // must send the same query again, with the space encoded as + and a limit of 30.
        Host.stopServer();
        box.setQuery("bridge re", true);
        Host.settle();
        Host.startServer(Host.DATA);
        search.retryLoading();
        Host.settle();
        assertTrue(Host.server.requests.contains("GET /feed.php?type=search&query=bridge+re&limit=30"));
        assertTrue(Host.texts(search).contains("Bridge reopens"));

        // A second query must replace the earlier results, not add to them.
        box.setQuery("zeppelin", true);
        Host.settle();
        assertFalse("a new search shows only its own results", Host.texts(search).contains("Bridge reopens"));
    }
}
