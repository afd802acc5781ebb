/*
 * Robolectric tests of app start. With the data server up, a first launch lands on the tutorial.
 * The home screen built from the served data shows three tabs, a headline and a drawer whose first
 * two entries are login and settings. A launch with no server shows the offline view until the
 * server starts and retry is tapped. The shared @After stops whatever server a test started, so no
 * test inherits one.
 */
package eu.ixmevik.delfi.layout;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eu.ixmevik.delfi.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1-J3: the application starts, loads the config and shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Runs after every test, also after a failing one, so a server started in one test never
     * answers the next; the retry test depends on no server running when it launches.
     */
    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    @Test
    public void firstRunShowsTheTutorial() throws Exception {
        Host.startServer(Host.DATA);
        assertTrue(Host.launch() instanceof TutorialActivity);
    }

    @Test
    public void homeShowsATabPerNavbarEntryAndTheDrawer() throws Exception {
        MainActivity home = (MainActivity) Host.home();

        TabLayout tabs = home.findViewById(eu.ixmevik.delfi.R.id.sliding_tabs);
        // Three tabs are expected from the served data, and the pager must start on the first one,
        // index 0.
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, ((ViewPager) home.findViewById(eu.ixmevik.delfi.R.id.pager)).getCurrentItem());
        // A headline from the served data must appear among the home screen's texts, which shows
        // that content was loaded and not just the frame.
        assertTrue(Host.texts(home).contains("Bridge reopens"));

        List<String> drawer = new ArrayList<>();
        // Each drawer item is cast to Nameable to read its label, so every item in this drawer
        // must be nameable or the cast fails the test.
        for (IDrawerItem item : home.navigationDrawer.drawer.getDrawerItems()) {
            drawer.add(String.valueOf(((Nameable) item).getName().getText()));
        }
        // Only the first two fixed entries are checked by position; the other labels come from the
        // served data and are checked as a set, with the whole list printed on failure.
        assertEquals(home.getString(lv.delfi.R.string.login_button), drawer.get(0));
        assertEquals(home.getString(lv.delfi.R.string.settings), drawer.get(1));
        assertTrue(drawer.toString(), drawer.containsAll(List.of("First", "More", "Second", "Topic")));
    }

    @Test
    public void retryLoadsTheConfigOnceTheServerIsUp() throws Exception {
        // The tutorial is marked done but no server is started, so the launch goes straight to
        // MainActivity and its load fails.
        Host.tutorialDone();
        MainActivity home = (MainActivity) Host.launch();
        // settle lets the failed load finish before the offline view is checked.
        Host.settle();
        View offline = home.findViewById(eu.ixmevik.delfi.R.id.no_network_connection);
        assertEquals(View.VISIBLE, offline.getVisibility());

        // The server must be up before the click, or the retry would fail again and the offline
        // view would stay visible.
        Host.startServer(Host.DATA);
        home.findViewById(eu.ixmevik.delfi.R.id.retry_network_connection).performClick();
        Host.settle();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(3, ((TabLayout) home.findViewById(eu.ixmevik.delfi.R.id.sliding_tabs)).getTabCount());
        // After a successful retry the drawer is unlocked on the start edge, so it can be opened
        // from the front page.
        assertEquals("the drawer opens on the front page", android.support.v4.widget.DrawerLayout.LOCK_MODE_UNLOCKED,
                home.navigationDrawer.drawer.getDrawerLayout().getDrawerLockMode(android.view.Gravity.START));
    }
}
