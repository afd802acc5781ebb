/*
 * Provides a shared base for the app's screens. It builds an AppCompat toolbar and action bar on
 * top of a plain FragmentActivity, fills the toolbar menu with fixed search and hint items plus
 * per-channel header buttons, and sends analytics events through the application's tracker. Its
 * main job is addMobileAPI, which sets up a WebView and routes the WebView's callbacks back into
 * this activity: file picks return through onActivityResult with request code 3000, and location
 * prompts return through onRequestPermissionsResult with code 4000. Subclasses must call
 * setContentView before super.onCreate, and a connectivity receiver active between onResume and
 * onPause calls retryLoading once a network returns after a failure.
 */
package eu.ixmevik.delfi.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import eu.ixmevik.delfi.Application;
import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.MobileAPI;
import eu.ixmevik.delfi.Preferences;
import eu.ixmevik.delfi.R;
import eu.ixmevik.delfi.WebViewClient;
import eu.ixmevik.delfi.common.UserAgentBuilder;
import eu.ixmevik.delfi.layout.hint.AddFilesAction;
import eu.ixmevik.delfi.layout.hint.ContentExtractor;
import eu.ixmevik.delfi.model.Channel;
import eu.ixmevik.delfi.model.Config;
import eu.ixmevik.delfi.model.Reference;
import eu.ixmevik.delfi.widget.Fullscreen;
import eu.ixmevik.delfi.widget.SwipeWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Implements AppCompatCallback so the activity itself can be handed to AppCompatDelegate.create in
 * onCreate. The action-mode callbacks near the end do nothing, and returning null from
 * onWindowStartingSupportActionMode leaves the delegate to build its own action mode.
 */
public abstract class BaseActivity extends FragmentActivity implements AppCompatCallback {
    /**
     * Layout id recorded by setContentView and inflated later by the delegate in onCreate; stays 0
     * if a subclass never sets it.
     */
    private int contentView;
    protected String logoUri;
    /**
     * Non-null only while a WebView custom view is on screen; onShowCustomView also uses it to
     * tell whether one is already showing.
     */
    public Fullscreen fullscreen;
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    protected ProgressBar progressBar;

    public static boolean wasLoggedIn = false;
    /**
     * Set by noNetworkConnection so the warning appears once per failure, and cleared by
     * retryLoading.
     */
    private boolean mIsLoadingFailed = false;

    private ImageView logo;
    /**
     * Geolocation prompt waiting for an answer while the runtime permission dialog is open; each
     * new prompt replaces it.
     */
    private LocationRequest locationRequest;

    /**
     * WebView file-chooser callbacks, kept until onActivityResult can answer them with the picked
     * files.
     */
    private ValueCallback<Uri> singleFilePathCallback;
    private ValueCallback<Uri[]> multipleFilePathCallback;

    @Override
    public void setContentView(@LayoutRes int resId) {
        contentView = resId;
    }

    /**
     * Order matters: the delegate must inflate the layout before createToolbar looks up views, and
     * the toolbar must exist before it becomes the support action bar.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate delegate = AppCompatDelegate.create(this, this);
        delegate.onCreate(savedInstanceState);
        delegate.setContentView(contentView);
        super.onCreate(savedInstanceState);
        createToolbar();
        createToolbarShadow();
        delegate.setSupportActionBar(toolbar);
        actionBar = delegate.getSupportActionBar();
        // The built-in title stays hidden because setTitle shows text in the toolbar's own title
        // view instead; the up arrow is replaced by a home icon.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);
        Drawable upIcon = Helper.createIcon(this, GoogleMaterial.Icon.gmd_home, 20);
        actionBar.setHomeAsUpIndicator(upIcon);
        // May be null when the layout has no progress bar; onProgressChanged checks for that.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // On MainActivity, home jumps to the front-page channel from config. Other screens rebuild
        // the parent stack from the parent-activity intent. Each handled item returns true so it
        // is not passed on.
        if (id == android.R.id.home) {
            if (this instanceof MainActivity) {
                selectChannel(getConfig().frontpage);
            } else {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
            }
            return true;
        } else if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (id == R.id.action_hint) {
            startActivity(new Intent(this, HintActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses opt in to config updates; onDestroy removes the listener whether or not it was
     * added.
     */
    protected void attachConfigListener() {
        getDelfiApplication().addConfigListener(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        getDelfiApplication().removeConfigListener(this);
    }

    public void configReceived(Config config) {
    }

    public void selectChannel(Reference reference) {
        Helper.openChannel(this, reference);
    }

    public void scrollUp() {
    }

    /**
     * Can be called off the UI thread, so the message is posted with runOnUiThread. Because the
     * flag is checked and set first, repeated calls before retryLoading show one message.
     */
    public void noNetworkConnection() {
        if (mIsLoadingFailed) {
            return;
        }

        mIsLoadingFailed = true;

        runOnUiThread(new Runnable() {
            @Override public void run() {
                Helper.noNetworkConnection(toolbar.getContext());
            }
        });
    }

    public void retryLoading() {
        // Only clears the flag here; subclasses that override it can reload their content.
        mIsLoadingFailed = false;
    }

    public Config getConfig() {
        return getDelfiApplication().config;
    }

    public Tracker getTracker() {
        return getDelfiApplication().getTracker();
    }

    public Preferences getPreferences() {
        return getDelfiApplication().preferences;
    }

    /**
     * Config, preferences and the tracker all come from the Application singleton, not from this
     * activity's own context.
     */
    private Application getDelfiApplication() {
        return Application.getInstance();
    }

    public void trackNativeShare() {
        getTracker().send(new HitBuilders.EventBuilder("Article", "native_share").build());
    }

    public void trackChannel(String action, Reference ref) {
        // ref must be non-null, since toString is called for both the log line and the label.
        Log.d("BaseActivity", "trackChannel(" + action + "," + ref.toString() + ")");
        getTracker().send(new HitBuilders.EventBuilder("Channel", action).setLabel(ref.toString()).build());
    }

    public void trackGesture(String action, String label) {
        Log.d("BaseActivity", "trackGesture(" + action + "," + label + ")");
        getTracker().send(new HitBuilders.EventBuilder("Gesture", action).setLabel(label).build());
    }

    public void trackMyDelfi(String action, String label) {
        Log.d("BaseActivity", "trackMyDelfi(" + action + "," + label + ")");
        getTracker().send(new HitBuilders.EventBuilder("MyDelfi", action).setLabel(label).build());
    }

    /**
     * Shares the "Channel" category with trackChannel but takes a free-form label instead of a
     * Reference.
     */
    public void trackChannelUsage(String action, String label) {
        Log.d("BaseActivity", "trackChannelUsage(" + action + "," + label + ")");
        getTracker().send(new HitBuilders.EventBuilder("Channel", action).setLabel(label).build());
    }

    /**
     * Progress-bar hooks do nothing by default, and isProgressBarVisible reports false unless a
     * subclass overrides it.
     */
    public void showProgressBar() {
    }

    public void hideProgressBar() {
    }

    public boolean isProgressBarVisible() {
        return false;
    }

    protected void createMenuItems(Menu menu) {
        // Inflates the main menu into the toolbar, then styles search and, if enabled, the hint
        // item, looking both up by id in the passed menu.
        toolbar.inflateMenu(lv.delfi.R.menu.main);
        createSearchMenuItem(menu);
        if (hintsEnabled()) {
            createHintMenuItem(menu);
        }
    }

    private boolean hintsEnabled() {
        // The hint feature is switched on by the hint_url string resource: an empty value hides
        // the hint item.
        return ! getString(lv.delfi.R.string.hint_url).isEmpty();
    }

    private void createHintMenuItem(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_hint);
        menuItem.setIcon(lv.delfi.R.drawable.hint_icon);
        menuItem.setVisible(true);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void createSearchMenuItem(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setIcon(Helper.createIcon(this, GoogleMaterial.Icon.gmd_search, 16));
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public void setSite(Reference site) {
    }

    public void setHeaderButtons(Reference item) {
        Config config = getConfig();
        // A missing config, or a reference the config cannot resolve, gives a null list, which
        // clears the dynamic buttons.
        Channel channel = config == null ? null : config.resolve(item);
        setHeaderButtons(channel != null ? channel.header_buttons : null);
    }

    protected void setHeaderButtons(final List<Reference.HeaderButton> headerButtons) {
        Menu menu = toolbar.getMenu();

        // Old buttons are removed before the null check, so passing null clears the menu back to
        // the fixed items.
        removePreviousHeaderButtons(menu);

        if (headerButtons == null) return;

        for (Reference.HeaderButton headerButton : headerButtons) {
            addHeaderButtonToMenu(menu, headerButton);
        }
    }

    private void removePreviousHeaderButtons(Menu menu) {
        // Ids are collected first because removing while indexing would shift later items and skip
        // some. Dynamic buttons are added with no id, so one id can appear several times, and each
        // removeItem call removes one matching entry.
        List<Integer> removableItems = new ArrayList<>(menu.size());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (! isStatic(menuItem)) {
                removableItems.add(menuItem.getItemId());
            }
        }
        for (int itemId : removableItems) {
            menu.removeItem(itemId);
        }
    }

    private void addHeaderButtonToMenu(Menu menu, final Reference.HeaderButton headerButton) {
        // A button with id "send-a-hint" is skipped, since hints have their own fixed menu item.
        if (headerButton != null && headerButton.id != null && headerButton.id.equals("send-a-hint")) {
            // hint buttons are not added to the menu
            return;
        }
        // An android-specific override supplies the title, and the URL below, when present;
        // otherwise the generic text and url are used.
        String title = headerButton.android == null ? headerButton.text : headerButton.android.text;
        menu.add(title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                // External buttons open their URL in a popup. Others are tracked and opened as a
                // channel, since a HeaderButton is also a Reference.
                if (headerButton.isExternal()) {
                    String url = headerButton.android == null ? headerButton.url : headerButton.android.url;
                    Helper.openPopup(BaseActivity.this, url);
                } else {
                    trackChannel("header_button", headerButton);
                    selectChannel(headerButton);
                }
                return true;
            }
        });
    }

    /**
     * Only the search and hint items count as fixed; every other menu item is treated as a header
     * button.
     */
    private boolean isStatic(MenuItem menuItem) {
        return menuItem.getItemId() == R.id.action_hint || menuItem.getItemId() == R.id.action_search;
    }

    protected void setLogo(String logo) {
        // The URI is stored before setTitle(null) hides the title text, because setTitle reads
        // logoUri to decide whether the separator shows.
        logoUri = logo;
        setTitle(null);
        if (logoUri == null || logoUri.isEmpty()) {
            return;
        }

        // Posting to the logo view defers the Glide load until the view has been laid out. The
        // application context keeps the load from being tied to this activity.
        this.logo.post(new Runnable() {
            @Override public void run() {
                Glide.with(getApplicationContext()).load(logoUri).fitCenter().into(BaseActivity.this.logo);
            }
        });
    }

    /**
     * Hides the title for null, empty or "about:blank" text. Otherwise the title is shown, with
     * the separator visible only when a logo URI is set.
     */
    protected void setTitle(String title) {
        TextView titleView = (TextView) toolbar.findViewById(R.id.title);
        if (titleView == null) {
            return;
        }
        if (title == null || title.isEmpty() || "about:blank".equals(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.separator).setVisibility(logoUri == null ? View.GONE : View.VISIBLE);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        // 3000 matches the request code used by showFileChooser.
        case 3000:
            if (resultCode == Activity.RESULT_OK) {
                // The keys of the map built by ContentExtractor are the picked URIs; they go to
                // whichever callback is set, and the single-file callback gets the first one.
                Set<Uri> resultUris = new ContentExtractor(this, data).fromData().keySet();
                if (multipleFilePathCallback != null) {
                    multipleFilePathCallback.onReceiveValue(resultUris.toArray(new Uri[resultUris.size()]));
                }
                if (singleFilePathCallback != null) {
                    singleFilePathCallback.onReceiveValue(resultUris.iterator().next());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (multipleFilePathCallback != null) {
                    // A null answer tells the WebView the pick was cancelled, so the page can open
                    // the chooser again.
                    multipleFilePathCallback.onReceiveValue(null);
                }
                if (singleFilePathCallback != null) {
                    singleFilePathCallback.onReceiveValue(null);
                }
            }
            break;
        default:
        }
    }


    /**
     * Configures the given WebView and returns the same instance with its own type, so callers can
     * chain or assign the call.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public <T extends WebView> T addMobileAPI(T oWebview) {
        setAcceptThirdPartyCookies(oWebview);

        WebSettings mWebSettings = oWebview.getSettings();
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        // Geolocation state is stored under the app's private files directory.
        mWebSettings.setGeolocationDatabasePath(getFilesDir().getPath());
        mWebSettings.setUserAgentString(UserAgentBuilder.getUserAgent(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets secure pages load some insecure content, such as images, on
            // Lollipop and later.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Pages loaded in this WebView reach MobileAPI through the global JavaScript name
        // AndroidMobileAPI.
        oWebview.addJavascriptInterface(new MobileAPI(this, oWebview), "AndroidMobileAPI");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo applicationInfo = getApplicationInfo();
            int appFlags = applicationInfo.flags;
            // Remote WebView debugging is turned on only when the app is built as debuggable.
            boolean debuggable = (0 != (appFlags & ApplicationInfo.FLAG_DEBUGGABLE));
            if (debuggable) WebView.setWebContentsDebuggingEnabled(true);
        }

        // Multiple windows must be enabled, or onCreateWindow below is never called.
        mWebSettings.setSupportMultipleWindows(true);

        oWebview.setWebChromeClient(new WebChromeClient() {
            @Override public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // requestFocusNodeHref fills the message's data bundle with the focused link under
                // the key "url".
                Message href = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(href);
                String url = href.getData().getString("url");
                // Article links open in the native article screen and return false, so no window
                // is created. Any other link gets a new WebView passed back through the transport,
                // and returning true confirms the window.
                if (Helper.isArticleUrl(url)) {
                    Helper.openArticle(getBaseContext(), url, logoUri);
                    return false;
                } else {
                    WebView newWebView = new WebView(view.getContext());
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }
            }

            @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Logs page console output with its level and source:line, for example
                // "console.log LOG hello app.js:12".
                Log.d("Delfi", "console.log " + consoleMessage.messageLevel() +
                    " " + consoleMessage.message() + " " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                return super.onConsoleMessage(consoleMessage);
            }
            @Override public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                locationRequest = new LocationRequest(callback, origin);
                // Only the news server's own pages get the location; other origins are refused.
                if (!Uri.parse(getString(R.string.base_url)).getHost().equals(Uri.parse(origin).getHost())) {
                    locationRequest.deny();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = checkSelfPermission(ACCESS_FINE_LOCATION);
                    if (permissionCheck != PERMISSION_GRANTED) {
                        String[] permissions = { ACCESS_FINE_LOCATION };
                        requestPermissions(permissions, 4000);
                    } else {
                        locationRequest.invoke();
                    }
                } else {
                    locationRequest.invoke();
                }
            }
            @Override public void onProgressChanged(WebView view, int newProgress) {
                BaseActivity.this.onProgressChanged(view, newProgress);
            }

            @Override public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.i("ViewName", view.getClass().getName());
                // A second custom view while one is showing is dismissed at once rather than
                // stacked.
                if (fullscreen != null) {
                    callback.onCustomViewHidden();
                } else {
                    fullscreen = new Fullscreen(BaseActivity.this).show(view, callback);
                }

            }

            @Override public void onHideCustomView() {
                if (fullscreen == null) {
                    return;
                }
                fullscreen.hide();
                // Clearing the field lets the next onShowCustomView show a new view.
                fullscreen = null;
            }

            @Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                multipleFilePathCallback = filePathCallback;
                showFileChooser();
                // Returning true tells the WebView this activity will answer filePathCallback
                // later, from onActivityResult.
                return true;
            }

            private void showFileChooser() {
                // Opens a pick screen for all MIME types with multiple selection allowed; the
                // result arrives under request code 3000.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                AddFilesAction.allowMultipleFiles(galleryIntent);
                galleryIntent.setType("*/*");
                startActivityForResult(galleryIntent, 3000);
            }
        });

        oWebview.setWebViewClient(new WebViewClient(logoUri) {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override public void onPageFinished(WebView view, String url) {
                boolean hasLogo = logoUri != null;
                // The "title" extra decides whether the page title is shown, and it defaults to
                // true only when there is no logo. With no extra, a screen without a logo shows
                // the title and a screen with one does not.
                if (getIntent().getBooleanExtra("title", !hasLogo)) {
                    setTitle(view.getTitle());
                }

                // Scale resets to 0 on each finished page and is then kept current by
                // onScaleChanged.
                setScale(view, 0);
            }

            @Override public void onScaleChanged(WebView webView, float oldScale, float newScale) {
                super.onScaleChanged(webView, oldScale, newScale);
                setScale(webView, newScale);
            }

            private void setScale(WebView view, float newScale) {
                if (view instanceof SwipeWebView) {
                    ((SwipeWebView) view).scale = newScale;
                }
            }
        });

        return oWebview;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 4000:
            if (locationRequest != null) {
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                    locationRequest.invoke();
                } else {
                    locationRequest.deny();
                }
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected void onProgressChanged(WebView view, int newProgress) {
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(newProgress);
        // The bar shows while loading and hides at 100: progress 45 leaves it visible at 45, and
        // 100 hides it.
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override public void onSupportActionModeStarted(ActionMode mode) {
    }

    @Override public void onSupportActionModeFinished(ActionMode mode) {
    }

    @Nullable @Override public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setAcceptThirdPartyCookies(WebView oWebview) {
        // Third-party cookies are set per WebView only on Lollipop and later; older versions skip
        // this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(oWebview, true);
        }
    }

    private void createToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Tapping the toolbar calls the scrollUp hook, which does nothing unless a subclass
            // overrides it.
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    scrollUp();
                }
            });
            logo = (ImageView) toolbar.findViewById(R.id.logo);
        }
    }

    private void createToolbarShadow() {
        // The shadow view is shown only below Lollipop, where toolbar elevation is not available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View toolbarShadow = findViewById(R.id.shadow);
            if (toolbarShadow != null) {
                toolbarShadow.setVisibility(View.VISIBLE);
            }
        }
    }

    private BroadcastReceiver mNetworkChangeListener = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Retries only when a failure is pending and the device reports a connection again.
            if(Helper.isConnected(context)) {
                if (mIsLoadingFailed) {
                    retryLoading();
                }
            }
        }
    };

    @Override protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

        // Registered here and unregistered in onPause; the two must stay paired, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        this.registerReceiver(
            mNetworkChangeListener,
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }

    @Override protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);

        this.unregisterReceiver(mNetworkChangeListener);
    }

    /**
     * Holds a WebView geolocation callback and its origin so the answer can be given later, after
     * the permission dialog. Both answers pass false for retain, so the WebView asks again on
     * later requests.
     */
    public static class LocationRequest {
        private GeolocationPermissions.Callback callback;
        private String origin;

        public LocationRequest(GeolocationPermissions.Callback callback, String origin) {
            this.callback = callback;
            this.origin = origin;
        }

        public void invoke() {
            callback.invoke(origin, true, false);
        }

        public void deny() {
            callback.invoke(origin, false, false);
        }
    }
}
