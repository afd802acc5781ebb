package eu.ixmevik.delfi.layout;

import android.webkit.WebView;

import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.MobileAPI;

import static org.junit.Assert.assertEquals;

/** J10: the logged-in user in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void stopServer() {
        Host.stopServer();
    }

    private static String firstDrawerItem(MainActivity home) {
        return String.valueOf(((Nameable) home.navigationDrawer.drawer.getDrawerItems().get(0)).getName().getText());
    }

    @Test
    public void theDrawerFollowsLoginAndLogout() throws Exception {
        Host.startServer(Host.DATA);
        Host.tutorialDone();
        MainActivity home = (MainActivity) Host.launch();
        Host.settle();
        MobileAPI page = new MobileAPI(home, new WebView(home));

        page.ssoIdChange("{\"idp\":\"local\",\"displayName\":\"Reader\"}");
        home.onPause();
        home.onResume();
        Host.settle();
        assertEquals("Reader", firstDrawerItem(home));

        page.ssoIdChange("{\"idp\":\"false\"}");
        home.onPause();
        home.onResume();
        Host.settle();
        assertEquals(home.getString(lv.delfi.R.string.login_button), firstDrawerItem(home));
    }
}
