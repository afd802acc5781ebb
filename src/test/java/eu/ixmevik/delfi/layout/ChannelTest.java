/*
 * Robolectric tests for the channel screens, the navigation drawer, the toolbar, the hybrid
 * article screen and the clients of a web channel's WebView, all run against the news server that
 * Host starts on the tests' data. Most tests begin with home(), which starts the server, marks the
 * tutorial done, launches the app and settles. They then click through drawer items, menu items,
 * retry rows or WebView client callbacks. Results are checked through started intents, the
 * server's recorded request lines, the visible texts Host collects and the pager's current tab.
 * Each test that stops the server to force a failure restarts it before retrying, and the @After
 * hook stops it at the end.
 */
package eu.ixmevik.delfi.layout;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.model.Content;
import eu.ixmevik.delfi.layout.channel.ChannelFragment;
import eu.ixmevik.delfi.layout.channel.WebChannelFragment;
import eu.ixmevik.delfi.widget.NestedScrollWebView;
import eu.ixmevik.delfi.widget.PreLoadingGridLayoutManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 channel screens, J12 feeds and web channels, J13 drawer and J14 toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Runs after every test, even one that has already stopped and restarted the server, so no
     * late answer reaches the next test.
     */
    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    /**
     * The launcher ends on MainActivity once the tutorial is marked done, which is why the cast
     * holds.
     */
    private static MainActivity home() throws Exception {
        return (MainActivity) Host.home();
    }

    /**
     * Several fragments of one class may be in the manager at once, so the visible-hint check
     * narrows the choice to the one on screen; with none, the test fails with the class name.
     */
    private static <T extends Fragment> T fragment(MainActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getUserVisibleHint()) return type.cast(fragment);
        }
        throw new AssertionError("no visible " + type.getSimpleName());
    }

    @Test
    public void aDirFromTheDrawerOpensItsChannelScreen() throws Exception {
        MainActivity home = home();
        // Clicks the drawer item named Topic through the drawer's own click listener, passing a
        // null view and position 0.
        for (IDrawerItem item : home.navigationDrawer.drawer.getDrawerItems()) {
            if (item instanceof Nameable && "Topic".contentEquals(((Nameable) item).getName().getText())) {
                new NavigationDrawer.ClickListener(home).onItemClick(null, 0, item);
            }
        }
        // The click only records the started intent; its reference must be the dir link for the
        // topic.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("dir://topic", open.getStringExtra("reference"));

        // Robolectric does not launch the intent, so it is started here and settled to let the
        // channel screen load its title and feed.
        ChannelActivity screen = (ChannelActivity) Host.start(open);
        Host.settle();
        assertEquals("Topic", ((TextView) screen.findViewById(eu.ixmevik.delfi.R.id.title)).getText().toString());
        assertTrue(Host.texts(screen).contains("Topic story"));
        // The request log shows that the dir screen fetched the second page.
        assertTrue(Host.server.requests.contains("GET /page/second"));
    }

    @Test
    public void aWebChannelTabLoadsItsPageWithTheBridgeAndRefreshes() throws Exception {
        MainActivity home = home();
        home.selectTab(1);
        Host.settle();
        WebChannelFragment second = fragment(home, WebChannelFragment.class);
        // The page view is looked up inside the fragment's own view, so a web channel on another
        // tab cannot be picked by mistake.
        WebView page = second.getView().findViewById(eu.ixmevik.delfi.R.id.web_channel);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Second page"));
        assertNotNull(shadowOf(page).getJavascriptInterface("AndroidMobileAPI"));

        // Counting requests before the refresh makes the refresh's first request the one at index
        // before.
        int before = Host.server.requests.size();
        second.onRefresh();
        Host.settle();
        assertEquals("GET /page/second", Host.server.requests.get(before));
    }

    @Test
    public void aFailedLoadShowsTheRetryRowWhichReloads() throws Exception {
        // The front channel has already loaded; stopping the server makes the refresh fail.
        MainActivity home = home();
        ChannelFragment front = fragment(home, ChannelFragment.class);
        Host.stopServer();
        front.onRefresh();
        Host.settle();
        RecyclerView list = home.findViewById(eu.ixmevik.delfi.R.id.channel);
        // After the failure, the adapter holds only the retry row.
        assertEquals(1, list.getAdapter().getItemCount());

        // The retry row sits in the first child; with the server back up, clicking it must reload
        // the feed.
        Host.startServer(Host.DATA);
        list.getChildAt(0).findViewById(eu.ixmevik.delfi.R.id.retry_network_connection).performClick();
        Host.settle();
        assertTrue(Host.texts(home).contains("Bridge reopens"));
    }

    @Test
    public void theRetryRowOnAChannelScreenReloadsIt() throws Exception {
        // The home screen brings up the server and config, and stopping the server afterwards
        // makes the topic screen's first load fail.
        home();
        Host.stopServer();
        ChannelActivity topic = (ChannelActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("reference", "dir://topic"));
        Host.settle();
        RecyclerView list = topic.findViewById(eu.ixmevik.delfi.R.id.channel);
        // Restarting before the retry click lets the reload reach the server.
        Host.startServer(Host.DATA);
        list.getChildAt(0).findViewById(eu.ixmevik.delfi.R.id.retry_network_connection).performClick();
        Host.settle();
        assertTrue(Host.texts(topic).contains("Topic story"));
    }

    @Test
    public void expandableDrawerSectionsHoldEachRootOnceWithItsOwnChildren() throws Exception {
        MainActivity home = home();
        // Each id adds an entry such as ",'rowing':{id:'rowing',title:'rowing'}", and substring(1)
        // below drops the leading comma so the object is valid.
        String channels = "";
        for (String id : new String[] {"rowing", "rowing:juniors", "solo", "weather", "weather:wind", "beaches"}) {
            channels += ",'" + id + "':{id:'" + id + "',title:'" + id + "'}";
        }
        // Rebuilds the drawer from a hand-made config with three sections; ids containing a colon
        // are expected to show under the channel named before the colon.
        home.navigationDrawer.createItems(eu.ixmevik.delfi.Helper.gson.fromJson("{menu:["
                + "{title:'A',items:[{type:'channel',id:'rowing'},{type:'channel',id:'rowing:juniors'}]},"
                + "{title:'B',items:[{type:'channel',id:'solo'}]},"
                + "{title:'C',items:[{type:'channel',id:'weather'},{type:'channel',id:'weather:wind'},{type:'channel',id:'beaches'}]}],"
                + "objects:{channels:{" + channels.substring(1) + "}}}", eu.ixmevik.delfi.model.Config.class));
        java.util.List<String> shown = new java.util.ArrayList<>();
        // Each shown entry is the item's name, followed by "/" and the name of each sub-item when
        // the item is expandable.
        for (IDrawerItem item : home.navigationDrawer.drawer.getDrawerItems()) {
            String name = String.valueOf(((Nameable) item).getName().getText()).trim();
            if (item instanceof com.mikepenz.fastadapter.IExpandable && ((com.mikepenz.fastadapter.IExpandable) item).getSubItems() != null) {
                for (Object sub : ((com.mikepenz.fastadapter.IExpandable) item).getSubItems()) {
                    name += "/" + String.valueOf(((Nameable) sub).getName().getText()).trim();
                }
            }
            shown.add(name);
        }
        // The first two drawer entries come before the menu sections and are skipped; each root
        // appears once, with only its own children, and roots without children stand alone.
        assertEquals(java.util.List.of("A", "rowing/rowing:juniors", "B", "solo", "C", "weather/weather:wind", "beaches"),
                shown.subList(2, shown.size()));
    }

    @Test
    public void theGridModeLaysOutTheFeedInTwoColumns() throws Exception {
        // The view mode is stored before the app starts, so the channel builds its list with the
        // grid manager from the start.
        RuntimeEnvironment.getApplication().getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit()
                .putString("VIEW_MODE", "GRID_MODE").commit();
        MainActivity home = home();
        RecyclerView list = home.findViewById(eu.ixmevik.delfi.R.id.channel);
        assertTrue(list.getLayoutManager() instanceof PreLoadingGridLayoutManager);
        // The grid must still show the feed's headline.
        assertTrue(Host.texts(home).contains("Bridge reopens"));
    }

    @Test
    public void theToolbarOffersSearchHintAndTheChannelsHeaderButtons() throws Exception {
        MainActivity home = home();
        // The hint and search items must be in the menu, and the header buttons from the config
        // must appear under their titles.
        Menu menu = home.toolbar.getMenu();
        assertTrue(menu.findItem(eu.ixmevik.delfi.R.id.action_hint).isVisible());
        assertNotNull(menu.findItem(eu.ixmevik.delfi.R.id.action_search));
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(String.valueOf(menu.getItem(i).getTitle()));
        assertTrue(titles.toString(), titles.containsAll(java.util.List.of("Go second", "Out")));
        // No menu item is titled "Hint", even though the hint action is visible.
        assertTrue(!titles.contains("Hint"));

        // The search item starts the search screen.
        home.onOptionsItemSelected(menu.findItem(eu.ixmevik.delfi.R.id.action_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Runs the header button whose title is "Go second" as if the user picked it.
        for (int i = 0; i < menu.size(); i++) {
            if ("Go second".contentEquals(menu.getItem(i).getTitle())) menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        }
        Host.settle();
        ViewPager pager = home.findViewById(eu.ixmevik.delfi.R.id.pager);
        // A header button for a channel that has a tab selects that tab and starts nothing, and
        // back then returns along the tab history to tab 0.
        assertEquals("a header button to a tab's channel selects the tab", 1, pager.getCurrentItem());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        Host.settle();
        assertEquals("back walks the tab history", 0, pager.getCurrentItem());
    }

    @Test
    public void aHybridArticleShowsItsFeedNatively() throws Exception {
        // The hybrid screen is started directly with the native flag, a headline object for
        // article 7 and a picture URL, so it needs the server but no home screen.
        Host.startServer(Host.DATA);
        Content headline = new Content();
        headline.id = 7L;
        headline.title = "Bridge reopens";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HybridArticleActivity.class)
                .putExtra("url", "http://127.0.0.1:8642/article.php?id=7&delfi=1")
                .putExtra("isNativeArticle", true).putExtra("content", headline)
                .putExtra("pictureUrl", "http://127.0.0.1:8642/pic/7.png");
        HybridArticleActivity hybrid = (HybridArticleActivity) Host.start(open);
        Host.settle();
        // Showing the article natively means fetching its feed by id and the top banner.
        assertTrue(Host.server.requests.contains("GET /feed.php?type=article&id=7&delfi=1"));
        assertTrue(Host.server.requests.contains("GET /banner.php?position=top"));
        assertTrue("the headline with the article's details", Host.texts(hybrid).containsAll(
                java.util.List.of("Bridge reopens", "18.Dec 2026 09:00", "Ann Lee", "The old bridge", "Town archive")));
        // A non-zero height shows the picture view was laid out with content.
        assertTrue("the picture", hybrid.findViewById(eu.ixmevik.delfi.R.id.imageView).getHeight() > 0);
        RecyclerView items = hybrid.findViewById(eu.ixmevik.delfi.R.id.channel);
        String body = null;
        // The article body is the NestedScrollWebView among the list's children, and it must load
        // the article URL itself.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (items.getChildAt(i) instanceof NestedScrollWebView) body = shadowOf((WebView) items.getChildAt(i)).getLastLoadedUrl();
        }
        assertEquals("the article's body", "http://127.0.0.1:8642/article.php?id=7&delfi=1", body);
    }

    @Test
    public void aHybridArticleWhoseConfigComesAfterItsStateWasSavedStillShowsIt() throws Exception {
        // setup() creates, starts and resumes the activity while no server runs, so no config is
        // available yet.
        org.robolectric.android.controller.ActivityController<HybridArticleActivity> hybrid = org.robolectric.Robolectric.buildActivity(
                HybridArticleActivity.class, new Intent().putExtra("url", "http://127.0.0.1:8642/article.php?id=7&delfi=1")).setup();
        Host.settle();
        // The state is saved and the activity stopped before the config arrives.
        hybrid.pause().saveInstanceState(new android.os.Bundle()).stop();
        // Loading the config only now means it arrives after the state was saved; the fragment
        // container must still be filled.
        Host.startServer(Host.DATA);
        eu.ixmevik.delfi.Application.getInstance().loadConfig();
        Host.settle();
        assertNotNull(hybrid.get().getSupportFragmentManager().findFragmentById(eu.ixmevik.delfi.R.id.fragment_container));
    }

    @Test
    public void pageLinksLeaveTheAppOrOpenArticles() throws Exception {
        Host.startServer(Host.DATA);
        // A channel screen on the second channel holds a web channel page whose WebView clients
        // are tested here.
        ChannelActivity home = (ChannelActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("reference", "channel://second"));
        Host.settle();
        WebView page = home.findViewById(eu.ixmevik.delfi.R.id.web_channel);
        android.webkit.WebViewClient links = shadowOf(page).getWebViewClient();
        // True means the app took the link: tel opens the dialer, mailto a view intent, and an
        // article link the article screen.
        assertTrue(links.shouldOverrideUrlLoading(page, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(links.shouldOverrideUrlLoading(page, "mailto:a@example.org"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(links.shouldOverrideUrlLoading(page, "http://127.0.0.1:8642/article.php?id=7&delfi=1"));
        assertEquals(ArticleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Another page on the same server returns false, so the WebView loads it itself.
        assertFalse(links.shouldOverrideUrlLoading(page, "http://127.0.0.1:8642/page/front"));
        // checkActivities(true) makes starting an activity with no handler fail; even then the
        // link is taken, so the page stays, and the check is switched off again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue("no app for the link: the page stays", links.shouldOverrideUrlLoading(page, "market://details?id=org.example"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // A one-element array lets the lambda store the chosen files, since a lambda cannot assign
        // a local variable.
        android.net.Uri[][] chosen = new android.net.Uri[1][];
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, files -> chosen[0] = files, null);
        // The file chooser starts a picker for a result with request code 3000, and the picked URI
        // is passed back to the page's callback.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(3000, picker.requestCode);
        shadowOf(home).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://org.example.gallery/one.jpg")));
        assertEquals("content://org.example.gallery/one.jpg", chosen[0][0].toString());

        boolean[] allowed = new boolean[1];
        // With location permission granted, the server's own origin is allowed and another site's
        // origin is refused.
        shadowOf(home).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:8642",
                (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://other.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertFalse("another site's page", allowed[0]);

        // The progress bar shows while the page is loading and is hidden at 100.
        android.widget.ProgressBar progress = home.findViewById(eu.ixmevik.delfi.R.id.progress_bar);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        assertEquals(android.view.View.VISIBLE, progress.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(android.view.View.GONE, progress.getVisibility());
    }

    @Test
    public void theDrawerOpensPopupsInTheBrowserAndLocksOffTheFirstTab() throws Exception {
        MainActivity home = home();
        // Registering a browser for http links lets the popup's view intent resolve.
        Host.installBrowser("http");
        // Clicks the drawer item named Shop, which must open its page in the browser instead of in
        // the app.
        for (IDrawerItem item : home.navigationDrawer.drawer.getDrawerItems()) {
            if (item instanceof Nameable && "Shop".contentEquals(((Nameable) item).getName().getText())) {
                new NavigationDrawer.ClickListener(home).onItemClick(null, 0, item);
            }
        }
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8642/page/shop", browser.getDataString());

        // Switching to tab 1 and then opening and closing the drawer must leave it locked closed
        // there, while returning to tab 0 unlocks it.
        android.support.v4.widget.DrawerLayout drawer = home.navigationDrawer.drawer.getDrawerLayout();
        home.selectTab(1);
        Host.settle();
        drawer.openDrawer(android.view.Gravity.START);
        drawer.closeDrawers();
        Host.settle();
        assertEquals(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(android.view.Gravity.START));
        home.selectTab(0);
        Host.settle();
        assertEquals(android.support.v4.widget.DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(android.view.Gravity.START));
    }
}
