/*
 * Robolectric tests of login state. MobileAPI.ssoIdChange reports a login or a logout, and after a
 * pause and resume the main screen's drawer and progress holder follow it. In LoginActivity the
 * SSO flow trades the nonce from the server's redirect for an sso_session cookie, and logout
 * removes that cookie. redirectOf plays the browser tab by asking the local server for the link
 * without following redirects, and cookies reads the shared cookie store.
 */
package eu.ixmevik.delfi.layout;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.MobileAPI;
import eu.ixmevik.delfi.loader.Loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: login, logout and the logged-in user in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    private static String firstDrawerItem(MainActivity home) {
        // When logged in, the first drawer item shows the user's display name; when logged out, it
        // shows the login button's text.
        return String.valueOf(((Nameable) home.navigationDrawer.drawer.getDrawerItems().get(0)).getName().getText());
    }

    @Test
    public void theDrawerFollowsLoginAndLogout() throws Exception {
        MainActivity home = (MainActivity) Host.home();
        // The bridge runs on a throwaway WebView, and ssoIdChange is fed the JSON a page would
        // send.
        MobileAPI page = new MobileAPI(home, new WebView(home));

        page.ssoIdChange("{\"idp\":\"local\",\"displayName\":\"Reader\"}");
        // The login change reaches the drawer through the home screen's pause and resume.
        home.onPause();
        home.onResume();
        Host.settle();
        assertEquals("Reader", firstDrawerItem(home));

        // An idp of "false" reports a logout.
        page.ssoIdChange("{\"idp\":\"false\"}");
        home.onPause();
        home.onResume();
        Host.settle();
        assertEquals(home.getString(lv.delfi.R.string.login_button), firstDrawerItem(home));
    }

    @Test
    public void aLoginWhoseAdFreeCheckFailsLeavesNoProgressShown() throws Exception {
        MainActivity home = (MainActivity) Host.home();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the tabs' loading is over
        // Stopping the server makes the ad-free check after this login fail; the progress holder
        // must still end up GONE.
        Host.stopServer();
        new MobileAPI(home, new WebView(home)).ssoIdChange("{\"idp\":\"local\",\"displayName\":\"Reader\"}");
        home.onPause();
        home.onResume();
        Host.settle();
        assertEquals(android.view.View.GONE, home.findViewById(eu.ixmevik.delfi.R.id.progressBarHolder).getVisibility());
    }

    /** The cookies for the SSO host in the store that the app's requests and WebViews share. */
    private static String cookies() throws Exception {
        return Loader.getCookieHandlerProxy().getCookie(new URI("127.0.0.1"));
    }

    /** What the browser of the Custom Tab does with the link: the redirect it is sent to. */
    private static String redirectOf(Uri link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link.toString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read; the
        // connection is closed whether or not the assertion holds.
        connection.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, connection.getResponseCode());
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void loginExchangesTheNonceForACookieAndLogoutClearsIt() throws Exception {
        MainActivity home = (MainActivity) Host.home();
        // While logged out, position 0 is the login item, so this starts LoginActivity.
        new NavigationDrawer.ClickListener(home).onItemClick(null, 0, home.navigationDrawer.drawer.getDrawerItems().get(0));
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, open).setup();
        LoginActivity login = controller.get();
        Host.settle();
        WebView page = login.findViewById(eu.ixmevik.delfi.R.id.web_channel);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("sso/idp.php"));

        // The preinit URL is intercepted (the method returns true) and opened in an external tab
        // instead of the WebView; the tab's return address r uses the app's own scheme.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8642/sso/idp.php?action=preinit"));
        Intent tab = shadowOf(login).getNextStartedActivity();
        assertEquals("lv.delfi://dcdb-sso-app/login", tab.getData().getQueryParameter("r"));
        String back = redirectOf(tab.getData());
        // The redirect target comes back through onNewIntent, as the browser would deliver it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        Host.settle();
        assertTrue(String.valueOf(cookies()).contains("sso_session="));

        // Delivering the same redirect again reuses its nonce and must end in the generic error
        // toast.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        Host.settle();
        assertEquals("a nonce is exchanged once", login.getString(lv.delfi.R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

        // Logout takes the same route: intercept, open the tab, follow the redirect back. After
        // it, no cookie remains for the host.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8642/sso/index.php?a=logout");
        Intent logout = shadowOf(login).getNextStartedActivity();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectOf(logout.getData()))));
        Host.settle();
        assertNull(cookies());
    }
}
