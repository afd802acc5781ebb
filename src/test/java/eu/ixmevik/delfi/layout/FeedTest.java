/*
 * Robolectric tests that drive the main screen against a local server run by Host. They cover the
 * front feed's first screen and its paging, watermark loading in CustomImageView, opening a
 * headline into ArticleActivity so it is marked read, and a bookmark set from the article's
 * toolbar that then shows on the feed row. Tests start from Host.home and check
 * Host.server.requests, a log of the requests the server received; the @After hook stops the
 * server after every test.
 */
package eu.ixmevik.delfi.layout;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.sqllite.DbHelper;
import eu.ixmevik.delfi.widget.SwipeWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 native feeds, J6 articles and J8 bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Runs after each test, whether it passed or failed, so no server outlives its test.
     */
    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    private static MainActivity home() throws Exception {
        return (MainActivity) Host.home();
    }

    /** The row of the visible feed whose title starts with the text. */
    private static View row(MainActivity home, String title) {
        // Only rows currently attached to the RecyclerView are searched, so a headline scrolled
        // out of view counts as missing. The first row whose title starts with the text wins.
        RecyclerView list = home.findViewById(eu.ixmevik.delfi.R.id.channel);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(eu.ixmevik.delfi.R.id.headline_title);
            if (titleView != null && titleView.getText().toString().startsWith(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void theFeedShowsItsBlocksAndPagesUntilAnEmptyPage() throws Exception {
        MainActivity home = home();
        assertTrue(Host.texts(home).containsAll(java.util.List.of("Headlines", "Bridge reopens", "2")));
        // The first page asks for 30 items with no offset, and the second continues at offset 30,
        // one page length on. A third page would therefore carry offset=60, which the loop below
        // rules out.
        assertTrue(Host.server.requests.contains("GET /feed.php?channel=front&limit=30"));
        assertTrue(Host.server.requests.toString(),
                Host.server.requests.contains("GET /feed.php?channel=front&limit=30&offset=30&deduplicate_articles=7"));
        for (String request : Host.server.requests) {
            assertFalse("an empty page ends paging", request.contains("offset=60"));
        }
    }

    @Test
    public void aPictureIsRedrawnOnceTheWatermarksOfEachListHaveLoaded() throws Exception {
        // The view is built directly with a null attribute set and no activity, so only its own
        // measuring and watermark loading are exercised.
        CustomImageView picture = new CustomImageView(org.robolectric.RuntimeEnvironment.getApplication(), null);
        for (String position : new String[] {"left top", "right bottom"}) {
            eu.ixmevik.delfi.model.Icon_v2 icon = new eu.ixmevik.delfi.model.Icon_v2();
            icon.position = position;
            icon.icon = new java.io.File("src/main/res/drawable/badge_primary.png").getAbsolutePath();
            icon.fit_to_container_width = icon.fit_to_container_height = 10;
            picture.setWatermarksList(java.util.List.of(icon));
            // Resets the shadow's flag so each position is judged on its own round, not on an
            // invalidation left over from the previous one.
            shadowOf(picture).clearWasInvalidated();
            int size = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
            // Without forceLayout, the second round's measure with the same exact 200-pixel spec
            // could be served from the measure cache and skip onMeasure.
            picture.forceLayout();
            picture.measure(size, size);
            Host.waitFor(() -> icon.bitmap != null);
            assertTrue(position, shadowOf(picture).wasInvalidated());
        }
    }

    @Test
    public void aHeadlineOpensItsArticleWhichIsThenRead() throws Exception {
        MainActivity home = home();
        row(home, "Bridge reopens").performClick();
        // Clicking the row starts a new activity; the article URL for id 7 travels in the "url"
        // extra.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8642/article.php?id=7&delfi=1", open.getStringExtra("url"));

        ArticleActivity article = (ArticleActivity) Host.start(open);
        Host.settle();
        SwipeWebView page = article.findViewById(eu.ixmevik.delfi.R.id.article);
        // The article is rendered through loadDataWithBaseURL, so its HTML is searched for the
        // headline instead of checking a loaded URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Bridge reopens"));
        assertTrue(DbHelper.getInstance(article).isRead(7L));

        ((eu.ixmevik.delfi.layout.channel.ChannelFragment) home.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        Host.settle();
        TextView title = row(home, "Bridge reopens").findViewById(eu.ixmevik.delfi.R.id.headline_title);
        assertEquals("a read title is grey", Color.GRAY, title.getCurrentTextColor());
    }

    @Test
    public void aBookmarkSetInTheArticleShowsOnItsRow() throws Exception {
        MainActivity home = home();
        // The button is looked up once and kept, so the final check proves this same view was
        // updated while the article was open.
        ImageButton rowBookmark = row(home, "Bridge reopens").findViewById(eu.ixmevik.delfi.R.id.add_to_bookmarks);
        assertFalse(rowBookmark.isSelected());

        ArticleActivity article = (ArticleActivity) Host.start(new Intent(home, ArticleActivity.class)
                .putExtra("url", "http://127.0.0.1:8642/article.php?id=7&delfi=1"));
        Host.settle();
        Menu menu = article.toolbar.getMenu();
        // The bookmark toggle is the menu item's action view, so it is clicked as a view and not
        // through onOptionsItemSelected.
        View bookmark = menu.findItem(eu.ixmevik.delfi.R.id.add_bookmark).getActionView();
        assertNotNull(bookmark);
        bookmark.performClick();
        Host.settle();
        assertTrue(DbHelper.getInstance(article).isBookmarked(7L));
        assertTrue(rowBookmark.isSelected());
    }
}
