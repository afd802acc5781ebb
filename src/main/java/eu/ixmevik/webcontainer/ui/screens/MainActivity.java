/*
 * Hosts a WebView page driven through WebViewController, plus a media session client and a
 * push-notification prompt. A target URL comes from the launching or new intent, read from the
 * "url" extra before the intent data; only http or https addresses are kept, otherwise the default
 * address is loaded. onCreate wires the views, controller listeners, refresh, retry and back
 * handlers, and after recreation the saved WebView state replaces the first load. Each onStart
 * reconnects a MediaController to MediaPlaybackService, and onDestroy detaches the player listener
 * and releases the pending connection.
 */
package eu.ixmevik.webcontainer.ui.screens;

import ae.f_2;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.e0_2;
import androidx.activity.g0_2;
import androidx.activity.result.ActivityResultLauncher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.y_2;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.media3.session.c0_2;
import androidx.media3.session.h_2;

import app.main.AppModule;
import app.main.IdRes;
import app.main.LayoutRes;
import app.main.StringRes;
import app.main.StyleRes;

import c4.k_2;

import com.google.android.material.snackbar.SnackbarContentLayout;

import contracts.SignInContract;

import ef.b_2;

import eu.ixmevik.webcontainer.ui.widgets.FallibleProgressView;
import eu.ixmevik.webcontainer.ui.widgets.webcontroller.WebViewController;
import eu.ixmevik.webcontainer.utils.MediaPlaybackService;

import f.d_2;

import i6.t0_2;

import java.util.List;

import app.main2.HiltComponentActivity;
import app.main2.LoginEventHandler;
import app.main2.MailIntentFunction;
import app.main2.MainCallbackLambda;
import main.MediaControllerConnector;
import app.main2.PlaybackErrorListener;
import app.main2.SplashScreenInstaller;

import m0.l_2;
import m0.m_2;

import n9.o_2;

import nd.c_2;
import nd.e_2;

import prefs.PushPromptConfig;
import prefs.PushPromptPreferences;

import push.PushPromptController;

import settings.AppSettings;

import vd.n_2;

import web.ActivityWebListener;
import web.MailWebListener;

public final class MainActivity extends HiltComponentActivity {
    public static final int DEFAULT_OPTIONS;

    public AppSettings appSettings;

    public final ef.a_2 logger = b_2.d;

    /**
     * Read only through getWebController, which calls getValue on this holder and casts the result
     * to WebViewController; every controller use below goes through that method.
     */
    public final n_2 webController = f_2.W0(new m_2(this, 5));
    public ViewGroup rootView;
    public WebView container;
    public k_2 swipeRefreshLayout;
    public FallibleProgressView fallibleProgressView;
    public MediaController mediaController;
    public c0_2 mediaControllerFuture;
    /**
     * Fallback address, used whenever no http or https URL came with an intent; onCreate also
     * stores it as the controller's currentUrl.
     */
    public final Uri defaultUrl = Uri.parse("https://news.example/");
    /**
     * Last http or https URL taken from an intent via webUrl, or null when none was usable.
     */
    public Uri intentUrl;
    public final PlaybackErrorListener playerListener = new PlaybackErrorListener();

    /**
     * Registered while the activity is constructed, because the Activity Result API requires
     * registration before the activity starts; onCreate launches it for POST_NOTIFICATIONS.
     */
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new d_2(0), new h_2(7));
    /**
     * True from construction until playPlaylist runs, whether or not a controller was present
     * then.
     */
    public boolean needsInitialLoad;

    static {
        DEFAULT_OPTIONS = 0;
    }

    public MainActivity() {
        // The sign-in launcher is registered here for the same timing reason but is not kept; its
        // results go to a LoginEventHandler bound to this activity.
        registerForActivityResult(new SignInContract(), new LoginEventHandler(this));
        needsInitialLoad = true;
    }

    @Override
    public final void applyOverrideConfiguration(Configuration configuration) {
        // Below API 26 the override is dropped when the activity's uiMode already matches the
        // application's; from API 26 on, every override reaches super.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && getResources().getConfiguration().uiMode == getApplicationContext().getResources().getConfiguration().uiMode)
            return;

        super.applyOverrideConfiguration(configuration);
    }

    @Override
    public final AssetManager getAssets() {
        // Assets come from getResources(), so they follow the same Resources object as the rest of
        // this activity.
        return getResources().getAssets();
    }

    public final WebViewController getWebController() {
        return (WebViewController) this.webController.getValue();
    }

    public final void connectMediaController() {
        // Binds to MediaPlaybackService through a session token; the future is kept so the next
        // connection or onDestroy can release it.
        if (this.mediaControllerFuture != null) {
            MediaController.releaseFuture(this.mediaControllerFuture);
        }
        // A new future for the session of MediaPlaybackService, addressed by its ComponentName.
        c0_2 controllerFuture = new oa.b_2(this, new SessionToken(this, new ComponentName(this, MediaPlaybackService.class))).h();
        // The future and this activity are passed to MediaControllerConnector, started through
        // e_2.Q; the connection result is handled there.
        e_2.Q(y_2.p(this), null, new MediaControllerConnector(controllerFuture, this, null), 3);
        // Stored after the launch so that the next call, or onDestroy, releases this future.
        this.mediaControllerFuture = controllerFuture;
    }

    /**
     * When no controller has been set, this only clears needsInitialLoad. Calling
     * connectMediaController here replaces the future but not the local controller, so the steps
     * below still act on the controller read at entry.
     */
    public final void playPlaylist(List items, long position) {
        MediaController mediaController = this.mediaController;
        if (mediaController != null) {
            if (!mediaController.isConnected())
                connectMediaController();

            mediaController.T0();

            // Every entry is checked with b_2.h, and the message names the index, e.g. "items must
            // not contain null, index=2" for a null third item.
            for (int index = 0, size = items.size(); index < size; index++) {
                boolean notNull = items.get(index) != null;
                androidx.media3.session.b_2.h(notNull, "items must not contain null, index=" + index);
            }

            // The list is handed over only while connected; a disconnected controller logs and
            // keeps its previous items, yet the calls after this still run.
            if (!mediaController.isConnected()) {
                r1.m_2.f("MediaController", "The controller is not connected. Ignoring setMediaItems().");
            } else {
                mediaController.c.J0(items);
            }

            mediaController.U(true);
            // Seeks to item 0 at the given position in milliseconds, so playback starts inside the
            // first entry of the new list.
            mediaController.seekTo(0, position);
            mediaController.b();
            mediaController.i0();
        }
        // Cleared on every call, including when mediaController was null.
        this.needsInitialLoad = false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AppModule sees every result first; only results it reports as unhandled reach the
        // superclass.
        boolean resultIsHandled = AppModule.INSTANCE.handleActivityResult(requestCode, resultCode, data);

        if (!resultIsHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Theme and splash are set before super.onCreate; API 31 and newer use m0.k_2, older
        // versions l_2, and the SplashScreenInstaller callback is given to it.
        setTheme(StyleRes.Theme_Application);

        l_2 splashScreen;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            splashScreen = new m0.k_2(this);
        } else {
            splashScreen = new l_2(this);
        }

        splashScreen.a();

        SplashScreenInstaller callback = new SplashScreenInstaller(this);

        splashScreen.b(callback);

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main);

        // Each view is looked up and passed to f_2.q before the cast; the casts assume
        // activity_main declares these exact view types.
        View rootView = findViewById(IdRes.root);
        f_2.q(rootView, "findViewById(...)");
        this.rootView = (ViewGroup) rootView;

        View container = findViewById(IdRes.container);
        f_2.q(container, "findViewById(...)");
        this.container = (WebView) container;

        View swipeRefreshLayout = findViewById(IdRes.swipeRefreshLayout);
        f_2.q(swipeRefreshLayout, "findViewById(...)");
        this.swipeRefreshLayout = (k_2) swipeRefreshLayout;

        View fallibleProgressView = findViewById(IdRes.fallibleProgressView);
        f_2.q(fallibleProgressView, "findViewById(...)");
        this.fallibleProgressView = (FallibleProgressView) fallibleProgressView;

        Intent intent = getIntent();

        String stringExtra;
        // The "url" string extra wins; intent data is read only when that extra is missing, so
        // when an intent carries both, the extra is loaded.
        Uri parse = (intent == null || (stringExtra = intent.getStringExtra("url")) == null) ? null :
                Uri.parse(stringExtra);

        Uri data;
        if ((parse == null) && (parse = intent != null ? intent.getData() : null) == null) {
            data = null;
        } else {
            data = parse;
        }
        // webUrl drops anything but http or https; e.g. a mailto: data URI leaves intentUrl null,
        // and the default address is loaded below.
        this.intentUrl = webUrl(data);

        WebViewController webController = getWebController();
        ActivityWebListener webListener = new ActivityWebListener(this);
        // Both listeners go into the listeners collection of the one controller, the activity
        // listener first and the mail listener second.
        webController.listeners.add(webListener);

        WebViewController mailController = getWebController();
        MailWebListener mailListener = new MailWebListener(new MailIntentFunction(this));
        mailController.listeners.add(mailListener);

        k_2 refreshLayout = this.swipeRefreshLayout;

        if (refreshLayout == null) {
            f_2.I1("swipeRefreshLayout");
            throw null;
        }
        // Pull-to-refresh goes to LoginEventHandler, the same class used for the sign-in result.
        refreshLayout.setOnRefreshListener(new LoginEventHandler(this));

        WebViewController lifecycleController = getWebController();
        getLifecycle().a(lifecycleController);

        androidx.lifecycle.c0_2 liveData = getWebController().liveData;
        MainCallbackLambda progressCallback = new MainCallbackLambda(this, 0);

        f_2.r(liveData, "liveData");
        c_2 observer = new c_2(0, progressCallback);
        // Changes in the controller's liveData reach MainCallbackLambda variant 0 through c_2 and
        // nd.d_2, with this activity passed as the owner.
        liveData.d(this, new nd.d_2(observer));

        FallibleProgressView progressView = this.fallibleProgressView;
        if (progressView == null) {
            f_2.I1("fallibleProgressView");
            throw null;
        }

        // Retry on the progress view is handled by e0_2 wrapping the controller.
        e0_2 retryListener = new e0_2(getWebController(), 2);
        progressView.setOnRetryClickListener(retryListener);

        WebViewController urlController = getWebController();
        Uri parsedUrl = this.defaultUrl;
        f_2.r(parsedUrl, "url");
        // The controller's currentUrl is set to the default address here, even when an intent URL
        // is loaded below.
        urlController.currentUrl = parsedUrl;

        PushPromptController pushNotificationUseCase = new PushPromptController(
                AppModule.pushPromptPreferences(this),
                AppModule.pushPromptConfig(this),
                AppModule.notificationChecker(this));

        // The prompt is shown when notifications are off and the configured number of days has passed
        boolean shouldShowCta;
        // No stored time means the prompt shows now. Days are whole days of the absolute gap: e.g.
        // 3.5 days is 302,400,000 ms, which divides down to 3, so with intervalDays 7 the prompt
        // stays hidden. A stored time in the future counts the same as a past one.
        if (!((nd.k_2) pushNotificationUseCase.notificationChecker).a()) {
            PushPromptPreferences preferences = (PushPromptPreferences) pushNotificationUseCase.preferences;
            ne.h_2 lastShownProperty = PushPromptPreferences.delegatedProperties[0];
            Number lastShown = (Long) preferences.lastPromptTime.getValue(preferences, lastShownProperty);
            if (lastShown != null) {
                long lastShownMillis = lastShown.longValue();
                int daysSinceShown = (int) (Math.abs(System.currentTimeMillis() - lastShownMillis) / 1000L / 3600 / 24);
                PushPromptConfig config = (PushPromptConfig) pushNotificationUseCase.config;
                ne.h_2 intervalProperty = PushPromptConfig.delegatedProperties[0];
                shouldShowCta = daysSinceShown >= ((Number) config.intervalDays.getValue(config, intervalProperty)).intValue();
            } else {
                shouldShowCta = true;
            }
        } else {
            shouldShowCta = false;
        }

        if (shouldShowCta) {
            View view = this.rootView;
            if (view == null) {
                f_2.I1("root");
                throw null;
            }

            PushPromptPreferences preferences = (PushPromptPreferences) pushNotificationUseCase.preferences;
            Long now = System.currentTimeMillis();
            ne.h_2 lastShownProperty = PushPromptPreferences.delegatedProperties[0];
            // The time is recorded before the snackbar is built, so the interval restarts whether
            // or not the user reacts to the prompt.
            preferences.lastPromptTime.setValue(lastShownProperty, now);

            int textRes = StringRes.push_notification_cta_text;
            PushPromptConfig config = (PushPromptConfig) pushNotificationUseCase.config;
            ne.h_2 durationProperty = PushPromptConfig.delegatedProperties[1];
            // The snackbar duration also comes from config rather than from a constant.
            int duration = ((Number) config.snackbarDuration.getValue(config, durationProperty)).intValue();
            CharSequence text = view.getResources().getText(textRes);

            // Find the closest coordinator layout or content frame to host the snackbar
            ViewGroup parentGroup = null;
            // Walking up from root, a CoordinatorLayout or the android.R.id.content FrameLayout
            // ends the search. Any other FrameLayout is remembered and the walk goes on, so the
            // topmost such frame is used when neither is found.
            do {
                if (view instanceof CoordinatorLayout) {
                    parentGroup = (ViewGroup) view;
                    break;
                }
                if (view instanceof FrameLayout) {
                    if (view.getId() == android.R.id.content) {
                        parentGroup = (ViewGroup) view;
                        break;
                    }
                    parentGroup = (ViewGroup) view;
                }
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    view = null;
                }
            } while (view != null);
            // Reached only when no CoordinatorLayout or FrameLayout lies on the path to the top.
            if (parentGroup == null) {
                throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }

            Context context = parentGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            TypedArray array = context.obtainStyledAttributes(n9.m_2.C);
            int resourceId = array.getResourceId(0, -1);
            int resourceId1 = array.getResourceId(1, -1);
            array.recycle();
            // The mtrl layout is chosen only when both styled attributes resolve to a resource,
            // otherwise the design layout; it is inflated with parentGroup's layout params but not
            // attached.
            SnackbarContentLayout layout = (SnackbarContentLayout) inflater.inflate(resourceId != -1 && resourceId1 != -1
                    ? w8.g_2.mtrl_layout_snackbar_include
                    : w8.g_2.design_layout_snackbar_include, parentGroup, false);
            n9.m_2 snackbar = new n9.m_2(context, parentGroup, layout, layout);
            ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getMessageView().setText(text);
            snackbar.k = duration;

            int actionRes = StringRes.push_notification_cta_action;
            t0_2 action = new t0_2(pushNotificationUseCase, 6);
            CharSequence actionText = context.getText(actionRes);
            Button actionView = ((SnackbarContentLayout) snackbar.i.getChildAt(0)).getActionView();
            // An action appears only for non-empty text; B records whether it did, and the timeout
            // below depends on it.
            if (!TextUtils.isEmpty(actionText)) {
                snackbar.B = true;
                actionView.setVisibility(View.VISIBLE);
                actionView.setText(actionText);
                actionView.setOnClickListener(new n9.l_2(snackbar, action));
            } else {
                actionView.setVisibility(View.GONE);
                actionView.setOnClickListener(null);
                snackbar.B = false;
            }

            o_2 manager = o_2.b();
            int snackbarDuration = snackbar.k;
            int timeout = -2;
            // A duration of -2 passes through unchanged. On API 29 and newer, AccessibilityManager
            // may lengthen the time, given flags for icons and text, plus controls when an action
            // exists. Older versions use -2 when an action exists and touch exploration is on, and
            // the configured duration otherwise.
            if (snackbarDuration != -2) {
                AccessibilityManager accessibilityManager = snackbar.A;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    timeout = accessibilityManager.getRecommendedTimeoutMillis(snackbarDuration, 2 | ((snackbar.B ? 4 : 0) | 1));
                } else {
                    timeout = snackbar.B && accessibilityManager.isTouchExplorationEnabled() ? -2 : snackbarDuration;
                }
            }
            n9.g_2 snackbarCallback = snackbar.t;
            // Under manager.a's lock: if manager.c accepts this callback, the current record takes
            // the new timeout, its pending handler messages are dropped and manager.d is called on
            // it. Otherwise the queued record is reused for the same callback or replaced; when
            // there is no current record or manager.a(current, 4) is false, current is cleared and
            // manager.e runs.
            synchronized (manager.a) {
                if (manager.c(snackbarCallback)) {
                    n9.n_2 current = manager.c;
                    current.b = timeout;
                    manager.b.removeCallbacksAndMessages(current);
                    manager.d(manager.c);
                } else {
                    n9.n_2 next = manager.d;
                    if (next != null && snackbarCallback != null && next.a.get() == snackbarCallback) {
                        manager.d.b = timeout;
                    } else {
                        manager.d = new n9.n_2(timeout, snackbarCallback);
                    }
                    n9.n_2 current = manager.c;
                    if (current == null || !manager.a(current, 4)) {
                        manager.c = null;
                        manager.e();
                    }
                }
            }
        }

        // On a fresh start the intent URL, or the default, is loaded and hasError is cleared.
        // After recreation the WebView restores its saved state instead, so the intent URL is not
        // loaded again.
        if (savedInstanceState == null) {
            WebViewController loadController = getWebController();
            Uri url = this.intentUrl;
            if (url == null) {
                url = this.defaultUrl;
            }
            f_2.r(url, "url");
            loadController.webView.loadUrl(url.toString());
            loadController.hasError = false;
        } else {
            WebView containerView = this.container;
            if (containerView == null) {
                f_2.I1("container");
                throw null;
            }
            containerView.restoreState(savedInstanceState);
        }

        String[] requestedPermissions;
        // The check runs on every version, but the request is launched only on API 33 and newer,
        // when d0.i_2.a returns nonzero for POST_NOTIFICATIONS.
        if ((d0.i_2.a(this, (requestedPermissions = new String[]{Manifest.permission.POST_NOTIFICATIONS})[0]) != 0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityResultLauncher permissionLauncher = this.permissionLauncher;
            permissionLauncher.launch(requestedPermissions[0]);
        }

        OnBackPressedDispatcher backDispatcher = getOnBackPressedDispatcher();
        MainCallbackLambda backCallback = new MainCallbackLambda(this, 1);

        f_2.r(backDispatcher, "<this>");
        // Back presses go to MainCallbackLambda variant 1 through a g0_2 created with true.
        backDispatcher.addCallback(new g0_2(backCallback, true));
    }

    @Override
    public final void onDestroy() {
        // playerListener is passed to X on the controller before the future is released and
        // super.onDestroy runs.
        MediaController controller = this.mediaController;
        if (controller != null) {
            controller.X(playerListener);
        }
        c0_2 future = this.mediaControllerFuture;
        if (future != null) {
            MediaController.releaseFuture(future);
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Uri parsed;
        String extra;
        f_2.r(intent, "intent");
        super.onNewIntent(intent);

        // Same precedence as in onCreate: the "url" extra first, then the intent data.
        extra = intent.getStringExtra("url");

        if ((extra == null || (parsed = Uri.parse(extra)) == null) && (parsed = intent.getData()) == null) {
            parsed = null;
        }

        parsed = webUrl(parsed);

        // An intent without a usable http or https URL leaves the current page and intentUrl
        // untouched.
        if (parsed == null) return;

        this.intentUrl = parsed;
        WebViewController controller = getWebController();
        Uri controllerUrl = this.intentUrl;

        if (controllerUrl == null) {
            controllerUrl = this.defaultUrl;
        }

        f_2.r(controllerUrl, "url");
        controller.webView.loadUrl(controllerUrl.toString());
        // hasError is cleared after each load, as in onCreate.
        controller.hasError = false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        f_2.r(outState, "outState");
        // The WebView's state goes into the same Bundle that onCreate later passes to
        // restoreState.
        super.onSaveInstanceState(outState);
        WebView containerView = this.container;
        if (containerView == null) {
            f_2.I1("container");
            throw null;
        }
        containerView.saveState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Connects again on every start; each call releases and replaces mediaControllerFuture.
        connectMediaController();
    }

    private static Uri webUrl(Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) ? uri : null;
    }
}
