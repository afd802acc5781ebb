/*
 * Calls the MobileAPI object that app WebViews register as "AndroidMobileAPI" directly from Java,
 * as a page's JavaScript would, and checks what each call does to the screen. The effects checked
 * are the selected pager tab, started intents, the clipboard and toasts, layout params and view
 * tags, and the JavaScript callback URLs loaded back into the page. Each test first calls
 * homeWithAPage, which opens the home screen with the tutorial done and switches to the web
 * channel tab so its page and bridge exist. The @After hook stops the server.
 */
package eu.ixmevik.delfi.layout;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.MobileAPI;
import eu.ixmevik.delfi.widget.InterceptWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: the page's JS bridge, the object that every app WebView holds as AndroidMobileAPI. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * These three fields are only set once homeWithAPage has run, and each test calls it first.
     */
    private MainActivity home;
    private WebView page;
    private MobileAPI bridge;

    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    private void homeWithAPage() throws Exception {
        home = (MainActivity) Host.home();
        // Tab 1 holds the web channel; settling lets its page load and register the bridge before
        // the bridge is looked up.
        home.selectTab(1);
        Host.settle();
        page = home.findViewById(eu.ixmevik.delfi.R.id.web_channel);
        // The shadow returns the object added with addJavascriptInterface under that name.
        bridge = (MobileAPI) shadowOf(page).getJavascriptInterface("AndroidMobileAPI");
    }

    /**
     * Takes the next started intent off the shadow's queue and returns its target class name if it
     * names one, or else its action, so explicit and implicit intents can be checked the same way.
     */
    private String nextStarted() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void openGoesToTabsChannelsAndArticlesAndGoHomeReturns() throws Exception {
        homeWithAPage();
        ViewPager pager = home.findViewById(eu.ixmevik.delfi.R.id.pager);
        // goHome selects tab 0, and opening a channel that has a tab ("second") selects tab 1
        // instead of starting a screen.
        bridge.goHome();
        assertEquals(0, pager.getCurrentItem());
        bridge.open("{\"type\":\"channel\",\"id\":\"second\"}");
        assertEquals(1, pager.getCurrentItem());

        // A dir reference starts a channel screen, and a default link starts the article screen.
        bridge.open("{\"type\":\"dir\",\"id\":\"topic\"}");
        assertEquals(ChannelActivity.class.getName(), nextStarted());
        bridge.open("{\"type\":\"default\",\"url\":\"http://127.0.0.1:8642/article.php?id=7&delfi=1\"}");
        assertEquals(ArticleActivity.class.getName(), nextStarted());
        // A reload loads its URL into the same WebView; settling lets the request answer before
        // the page's HTML is read.
        bridge.open("{\"type\":\"reload\",\"url\":\"http://127.0.0.1:8642/page/second\"}");
        Host.settle();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Second page"));
    }

    @Test
    public void sharingCopiesSharesOrFallsBackToTheBrowser() throws Exception {
        homeWithAPage();
        // copyToPasteboard puts the payload's URL on the clipboard and confirms it with a toast.
        bridge.sharePayload("copyToPasteboard", "{\"URL\":\"http://127.0.0.1:8642/article.php?id=7\"}");
        Host.settle();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:8642/article.php?id=7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(home.getString(lv.delfi.R.string.sharing_link_copied), ShadowToast.getTextOfLatestToast());

        // A browser for https links is registered so that the facebook share, with no app of its
        // own to take it, falls back to a sharer link that carries the URL unencoded.
        Host.installBrowser("https");
        bridge.sharePayload("facebook", "{\"URL\":\"http://127.0.0.1:8642/a\"}");
        Intent fallback = shadowOf(home).getNextStartedActivity();
        assertTrue(fallback.getDataString().endsWith("sharer.php?u=http://127.0.0.1:8642/a"));

        // systemShare joins the title and the URL with a newline in the chooser's wrapped intent.
        bridge.systemShare("Title", "http://127.0.0.1:8642/a");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Title\nhttp://127.0.0.1:8642/a", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePageSizesItselfAndSetsItsTouchArea() throws Exception {
        homeWithAPage();
        // Fixed layout params are set first so the height change can be read back.
        page.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 100));
        // The height given is in dp and is scaled by display density, so 50 at density 2.0 becomes
        // 100 px; the int cast truncates any fraction.
        bridge.setViewHeight(50);
        Host.settle();
        assertEquals((int) (50 * home.getResources().getDisplayMetrics().density), page.getLayoutParams().height);

        // An axis of "x" sets only the x flag; numeric strings are parsed, and the non-numeric
        // right edge ends up as 0.
        bridge.setTouchArea("x", "{\"top\":\"10\",\"left\":\"5\",\"right\":\"x\"}");
        InterceptWebView.TouchArea area = (InterceptWebView.TouchArea) page.getTag(eu.ixmevik.delfi.R.id.touch_area);
        assertTrue(area.x);
        assertFalse(area.y);
        assertEquals(10, (int) area.top);
        assertEquals(0, (int) area.right);
        assertFalse(bridge.getIMEI().isEmpty());
    }

    @Test
    public void anArticlesPageMayNameASiteThatTheConfigLacks() throws Exception {
        homeWithAPage();
        // An article screen opened over home has its own bridge on its article WebView.
        ArticleActivity article = (ArticleActivity) Host.start(new Intent(home, ArticleActivity.class)
                .putExtra("url", "http://127.0.0.1:8642/article.php?id=7&delfi=1"));
        Host.settle();
        MobileAPI articleBridge = (MobileAPI) shadowOf((WebView) article.findViewById(eu.ixmevik.delfi.R.id.article))
                .getJavascriptInterface("AndroidMobileAPI");
        // A site reference to a channel the config lacks must leave the screen open.
        articleBridge.setSite("{\"type\":\"channel\",\"id\":\"gone\"}");
        Host.settle();
        assertFalse(article.isFinishing());
    }

    @Test
    public void aPagesSubscriptionIsKeptPerEntity() throws Exception {
        homeWithAPage();
        // The subscription calls answer by loading a javascript: URL that calls the named
        // callback; the check passes true or false for the given type and id, so id "2" stays
        // unsubscribed.
        bridge.enablePersonalNotificationSubscriptionUsingCallback("story", "1", "subscribed");
        Host.settle();
        assertEquals("javascript:subscribed()", shadowOf(page).getLastLoadedUrl());
        bridge.checkPersonalNotificationSubscription("story", "1", "done");
        Host.settle();
        assertEquals("javascript:done(true)", shadowOf(page).getLastLoadedUrl());
        bridge.checkPersonalNotificationSubscription("story", "2", "done");
        Host.settle();
        assertEquals("javascript:done(false)", shadowOf(page).getLastLoadedUrl());

        // After unsubscribing, the same entity must check as false again.
        bridge.disablePersonalNotificationSubscriptionUsingCallback("story", "1", "unsubscribed");
        Host.settle();
        assertEquals("javascript:unsubscribed()", shadowOf(page).getLastLoadedUrl());
        bridge.checkPersonalNotificationSubscription("story", "1", "done");
        Host.settle();
        assertEquals("javascript:done(false)", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSubscriptionWhileNotificationsAreOffAsksFirst() throws Exception {
        homeWithAPage();
        // With notifications off, the check reports false even before any subscription exists.
        home.getPreferences().setNotificationsEnabled(false);
        bridge.checkPersonalNotificationSubscription("story", "1", "done");
        Host.settle();
        assertEquals("javascript:done(false)", shadowOf(page).getLastLoadedUrl());

        // Subscribing while notifications are off shows a dialog first; its positive button turns
        // notifications on, and only then does the page receive its subscribed callback.
        bridge.enablePersonalNotificationSubscriptionUsingCallback("story", "1", "subscribed");
        Host.settle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(home.getPreferences().isNotificationsEnabled());
        assertEquals("javascript:subscribed()", shadowOf(page).getLastLoadedUrl());

        // Closing with the sso type finishes the home activity.
        bridge.close("{\"type\":\"sso\"}");
        assertTrue(home.isFinishing());
    }
}
