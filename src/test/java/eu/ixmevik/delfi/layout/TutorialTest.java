/*
 * Robolectric tests of the first-run tutorial and several home screen features. They cover the
 * tutorial's slides, back navigation and close button, and the rate-app dialog switched on by
 * remote config. They also check a one-time feature discovery overlay on a tab and a web page's
 * video taking over the screen. Tests drive the activities through Host, settle the main looper
 * after steps that post work, and read the results back from views, fragments and shared
 * preferences. The @After stops any server a test started.
 */
package eu.ixmevik.delfi.layout;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

import eu.ixmevik.delfi.Host;
import eu.ixmevik.delfi.common.RemoteConfig;
import eu.ixmevik.delfi.layout.tutorial.ChannelFeatureDiscoveryManager;
import eu.ixmevik.delfi.model.FeatureDiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 tutorial, J21 rate app, J24 channel feature discovery and J25 fullscreen video. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() throws Exception {
        Host.stopServer();
    }

    /**
     * Finds the slide the pager is showing: among the fragment manager's fragments, the one whose
     * view sits inside the pager and whose user-visible hint is set, since the pager keeps
     * neighbouring slides attached too. If none matches it throws AssertionError, which fails the
     * calling test.
     */
    private static View currentSlide(TutorialActivity tutorial, ViewPager slides) {
        for (Fragment fragment : tutorial.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && slides.indexOfChild(view) >= 0 && fragment.getUserVisibleHint()) return view;
        }
        throw new AssertionError("no slide");
    }

    @Test
    public void theTutorialWalksItsSlidesAndClosesOnce() throws Exception {
        Host.startServer(Host.DATA);
        TutorialActivity tutorial = (TutorialActivity) Host.launch();
        Host.settle();
        ViewPager slides = tutorial.findViewById(eu.ixmevik.delfi.R.id.tutorial);
        // Eleven pages in all, the slides of both tutorial parts plus a blank closing page, so the
        // last slide with content is index 9.
        assertEquals("both parts and the closing blank page", 11, slides.getAdapter().getCount());

        TextView text = currentSlide(tutorial, slides).findViewById(eu.ixmevik.delfi.R.id.tutorial_text);
        assertEquals("Welcome to the news app", text.getText().toString());
        // The welcome text carries a ForegroundColorSpan; the first such span must cover exactly
        // the word "Welcome".
        ForegroundColorSpan[] marked = ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals("Welcome", text.getText().subSequence(((Spanned) text.getText()).getSpanStart(marked[0]),
                ((Spanned) text.getText()).getSpanEnd(marked[0])).toString());

        // The slide's button moves forward one page, and back then steps one page back instead of
        // leaving the activity.
        currentSlide(tutorial, slides).findViewById(eu.ixmevik.delfi.R.id.tutorial_button).performClick();
        Host.settle();
        assertEquals(1, slides.getCurrentItem());
        tutorial.onBackPressed();
        assertEquals(0, slides.getCurrentItem());

        // Jumping to index 9 reaches the last slide with content, whose button reads as the close
        // label instead of next.
        slides.setCurrentItem(9);
        Host.settle();
        Button close = currentSlide(tutorial, slides).findViewById(eu.ixmevik.delfi.R.id.tutorial_button);
        assertEquals(context.getString(lv.delfi.R.string.tutorial_close), close.getText().toString());
        close.performClick();
        // Closing starts MainActivity, and a fresh launch no longer shows the tutorial, so
        // finishing it is remembered.
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Host.launch() instanceof MainActivity);
    }

    @Test
    public void theRateDialogFollowsTheRemoteConfigAndASubmitEndsIt() throws Exception {
        Host.startServer(Host.DATA);
        Host.tutorialDone();
        RemoteConfig.init();
        // Polls up to 100 times, 20 ms apart (about two seconds), until the firebase_remote_config
        // preferences hold the "fetched" key, because the fetch completes apart from this thread.
        for (int i = 0; i < 100 && !context.getSharedPreferences("firebase_remote_config", 0).contains("fetched"); i++) {
            Thread.sleep(20);
        }
        RemoteConfig.init(); // the next start activates what was fetched
        assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("user_rating_enabled"));

        MainActivity home = (MainActivity) Host.launch();
        Host.settle();
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("RateAppDialog");
        assertNotNull(dialog);
        // The dialog window must use the rateAppDialogAnimations style as its animations.
        assertEquals("the served style", lv.delfi.R.style.rateAppDialogAnimations,
                dialog.getDialog().getWindow().getAttributes().windowAnimations);
        android.widget.RatingBar stars = dialog.getDialog().findViewById(eu.ixmevik.delfi.R.id.ratingBar);
        View feedback = dialog.getDialog().findViewById(eu.ixmevik.delfi.R.id.feedbackEditText);
        // Two stars reveals the feedback field and five hides it again, so the field follows the
        // rating in both directions.
        stars.setRating(2);
        assertEquals("a low rating asks for feedback", View.VISIBLE, feedback.getVisibility());
        stars.setRating(5);
        assertEquals(View.GONE, feedback.getVisibility());
        // Submitting with five stars opens the store dialog instead of asking for feedback.
        dialog.getDialog().findViewById(eu.ixmevik.delfi.R.id.submitButton).performClick();
        Host.settle();
        android.support.v4.app.DialogFragment store =
                (android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("RateGooglePlayDialog");
        assertTrue("a high rating offers the store", store.getDialog().isShowing());

        // A fresh launch finds no rate dialog, so a submit ends the prompting for good.
        MainActivity again = (MainActivity) Host.launch();
        Host.settle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("RateAppDialog"));
    }

    @Test
    public void aTabsFeatureDiscoveryShowsOnceAndItsTapSelectsTheTab() throws Exception {
        Host.startServer(Host.DATA);
        // Adds a feature_discovery object to the second navbar entry in the served config.json
        // before launch, so that tab gets an overlay.
        Path config = Host.served.resolve("config.json");
        JsonObject json = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        json.getAsJsonArray("navbar").get(1).getAsJsonObject()
                .add("feature_discovery", JsonParser.parseString("{\"title\": \"New\", \"text\": \"Try this tab\"}"));
        Files.writeString(config, json.toString());
        Host.tutorialDone();
        MainActivity home = (MainActivity) Host.launch();
        Host.settle();
        // Robolectric does not draw by itself, so a pre-draw is dispatched by hand and the main
        // looper is advanced 300 ms before the TapTargetView is looked for.
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        TapTargetView target = (TapTargetView) Host.find(home.getWindow().getDecorView(), TapTargetView.class);
        assertNotNull(target);
        // Showing the overlay sets a flag in the lv.delfi preferences whose key ends in the
        // channel id "second".
        assertTrue(context.getSharedPreferences("lv.delfi", 0).getBoolean("CHANNEL_FEATURE_DISCOVERY_SHOWN_second", false));

        android.support.design.widget.TabLayout tabs = home.findViewById(eu.ixmevik.delfi.R.id.sliding_tabs);
        View tab = tabs.getTabAt(1).getCustomView();
        int[] at = new int[2];
        tab.getLocationOnScreen(at);
        int[] origin = new int[2];
        target.getLocationOnScreen(origin);
        // Converts the tab's screen position into the overlay's own coordinates and aims at the
        // tab's centre; e.g. a tab at (200,100), 100 wide and 48 high, under an overlay at (0,24)
        // gives x=250, y=100.
        float x = at[0] - origin[0] + tab.getWidth() / 2f, y = at[1] - origin[1] + tab.getHeight() / 2f;
        // A down and an up at the same point, 10 ms apart, make one tap on the target.
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // The tap selects tab 1, and because the flag is now set, shouldShow answers false for
        // "second".
        assertEquals(1, ((ViewPager) home.findViewById(eu.ixmevik.delfi.R.id.pager)).getCurrentItem());
        assertFalse(ChannelFeatureDiscoveryManager.shouldShow(new FeatureDiscovery(), "second"));
    }

    @Test
    public void aPagesVideoGoesFullscreenAndBack() throws Exception {
        MainActivity home = (MainActivity) Host.home();
        // addMobileAPI installs the WebView's WebChromeClient, which the shadow hands back so the
        // test can call it directly.
        WebChromeClient chrome = shadowOf(home.addMobileAPI(new WebView(home))).getWebChromeClient();
        // Each slot records whether the callback of the matching show request has been called.
        boolean[] hidden = new boolean[2];
        chrome.onShowCustomView(new View(home), () -> hidden[0] = true);
        assertNotNull(home.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        assertTrue(home.fullscreen.getParent() == home.getWindow().getDecorView());

        // While one video is fullscreen, a second request is answered at once through its own
        // callback and changes nothing.
        chrome.onShowCustomView(new View(home), () -> hidden[1] = true);
        assertTrue("a second request is refused", hidden[1]);

        // Hiding drops the fullscreen view, calls the first request's callback and turns the
        // screen back to portrait.
        chrome.onHideCustomView();
        assertNull(home.fullscreen);
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
    }
}
