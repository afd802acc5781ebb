/*
 * Bridges JavaScript in a WebView to the hosting BaseActivity: page script calls the
 * @JavascriptInterface methods, most of which first log and send an analytics event through track.
 * They then turn string or JSON payloads into navigation, sharing, layout, cookie or
 * push-subscription actions. JSON payloads are parsed by Helper.fromJson into string maps and
 * dispatched on a "type" or share-target key. Bridge calls arrive on a background thread, so
 * dialogs, toasts, back navigation and page callbacks are posted through runOnUiThread or
 * webView.post. Answers go back to the page by loading a javascript: URL that calls the function
 * name the page supplied.
 */
package eu.ixmevik.delfi;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.onesignal.OneSignal;
import com.squareup.okhttp.Response;

import eu.ixmevik.delfi.layout.ArticleActivity;
import eu.ixmevik.delfi.layout.BaseActivity;
import eu.ixmevik.delfi.layout.MainActivity;
import eu.ixmevik.delfi.layout.channel.BaseFragment;
import eu.ixmevik.delfi.loader.Callback;
import eu.ixmevik.delfi.loader.Loader;
import eu.ixmevik.delfi.model.Reference;
import eu.ixmevik.delfi.model.SSO;
import eu.ixmevik.delfi.widget.InterceptWebView;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileAPI {

    /**
     * Activity used by every bridge method for navigation, preferences, resources, the analytics
     * tracker and starting intents.
     */
    private BaseActivity activity;
    /**
     * WebView this bridge serves; it is the target for reloads, height changes, the touch-area tag
     * and javascript: callbacks.
     */
    private WebView webView;

    public MobileAPI(BaseActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * The raw string is tracked before Gson parses it into a Reference, so the call is logged even
     * when the JSON fails to parse.
     */
    @JavascriptInterface
    public void setSite(String site) {
        track("setSite", site);
        activity.setSite(Helper.gson.fromJson(site, Reference.class));
    }

    /**
     * Raises Loader.isAddFreeCheckNeeded before navigating. On the main screen it selects the
     * configured front page; any other activity rebuilds the task stack from its manifest parent
     * intent and starts it.
     */
    @JavascriptInterface
    public void goHome() {
        Log.d("MobileAPI", "goHome()");
        Loader.isAddFreeCheckNeeded = true;
        if (activity instanceof MainActivity) {
            activity.selectChannel(activity.getConfig().frontpage);
        } else {
            Intent upIntent = NavUtils.getParentActivityIntent(activity);
            TaskStackBuilder.create(activity)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        }
    }

    /**
     * Dispatches on the payload's "type" key. For example, {"type":"dir","id":"5"} selects
     * Reference.dir("5"), and "reload" fetches the url with Loader straight into this WebView. A
     * missing or unlisted type returns without doing anything.
     */
    @JavascriptInterface
    public void open(String payload) {
        track("open", payload);
        Map<String, String> data = Helper.fromJson(payload);
        String type = data.get("type");
        if (type == null) {
            return;
        }
        switch (type) {
            case "channel":
                activity.selectChannel(Reference.channel(data.get("id")));
                break;
            case "dir":
                activity.selectChannel(Reference.dir(data.get("id")));
                break;
            case "default":
                Helper.openArticle(webView.getContext(), data.get("url"), null);
                break;
            case "reload":
                Loader.load(data.get("url")).fetch().into(webView);
                break;
            case "popup":
                openPopup(data.get("url"));
                break;
        }
    }

    /**
     * Only the "sso" type is acted on, by finishing the activity; any other type, or a payload
     * with no type, has no effect.
     */
    @JavascriptInterface
    public void close(String payload) {
        track("close", payload);
        Map<String, String> data = Helper.fromJson(payload);
        String type = data.get("type");
        if (type == null) {
            return;
        }
        switch (type) {
            case "sso":
                activity.finish();
                break;
        }
    }

    /**
     * Returns a new random UUID on every call, so two calls never give the same value and no
     * device identifier is read.
     */
    @JavascriptInterface
    public String getIMEI() {
        track("getIMEI");
        return UUID.randomUUID().toString();
    }

    /**
     * Needs a "URL" entry in the payload; without one nothing is shared. The type picks a target
     * app or a clipboard copy with a toast, and any other type opens the link in a popup.
     */
    @JavascriptInterface
    public void sharePayload(String type, String payload) {
        track("sharePayload", type, payload);
        Map<String, String> data = Helper.fromJson(payload);
        String link = data.get("URL");
        if (link == null) {
            return;
        }
        switch (type) {
            case "facebook":
                facebook(link);
                break;
            case "twitter":
                twitter(data);
                break;
            case "whatsapp":
                whatsApp(data);
                break;
            case "copyToPasteboard":
                addToClipboard(link);
                showToast(lv.delfi.R.string.sharing_link_copied);
                break;
            default:
                openPopup(link);
                break;
        }
    }

    private void addToClipboard(String link) {
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clipData(link));
    }

    /**
     * Package-private so the clip can be built on its own; the label is fixed and the link is the
     * plain-text content.
     */
    ClipData clipData(String link) {
        return ClipData.newPlainText("Delfi", link);
    }

    private void facebook(String link) {
        share("com.facebook.katana", link, "https://www.facebook.com/sharer/sharer.php?u=" + link);
    }

    /**
     * The app receives title and link on two lines, while the web fallback passes them as url and
     * text query parameters. A missing title is concatenated as the text "null".
     */
    private void twitter(Map<String, String> data) {
        String title = data.get("title");
        String link = data.get("URL");
        share("com.twitter.android", title + "\n" + link, "https://twitter.com/intent/tweet?url=" + link + "&text=" + title);
    }

    /**
     * The fallback is a plain home page, so on that path the title and link are not passed on.
     */
    private void whatsApp(Map<String, String> data) {
        share("com.whatsapp", data.get("title") + "\n" + data.get("URL"), "http://www.whatsapp.com/");
    }

    /**
     * Relies on intent() leaving the package unset when no installed activity matches; in that
     * case the fallback URL opens in a popup and no send intent starts.
     */
    private void share(String packageName, String text, String fallback) {
        Intent shareIntent = intent(packageName);
        if (shareIntent.getPackage() == null) {
            openPopup(fallback);
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(shareIntent);
        }
    }

    /**
     * Queries every activity that accepts a plain-text ACTION_SEND and pins the intent to a
     * package whose lowercased name starts with the given prefix. If several match, the last one
     * in the resolver list wins, because the loop keeps overwriting the package.
     */
    private Intent intent(String packageName) {
        Intent shareIntent = createIntent();
        List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : activities) {
            String name = info.activityInfo.packageName;
            if (name.toLowerCase(Locale.US).startsWith(packageName)) {
                shareIntent.setPackage(name);
            }
        }
        return shareIntent;
    }

    /**
     * Package-private factory used for both the resolver query and the launched intent, so the
     * query and the launch match the same activities.
     */
    Intent createIntent() {
        return new Intent(Intent.ACTION_SEND).setType("text/plain");
    }

    /**
     * Always goes through the system chooser instead of a chosen app, joins title and link with a
     * newline, and is not tracked.
     */
    @JavascriptInterface
    public void systemShare(String title, String link) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
        activity.startActivity(Intent.createChooser(shareIntent, "Share article"));
    }

    /**
     * Only records the call: the URL and content height become the analytics label and nothing
     * else happens, as with activateAdFree, openLayer, closeLayer, enablePullToRefresh, showHeader
     * and hideHeader.
     */
    @JavascriptInterface
    public void changedURL(String url, float contentHeight) {
        track("changedURL", url, contentHeight);
    }

    @JavascriptInterface
    public void activateAdFree(String type) {
        track("activateAdFree", type);
    }

    @JavascriptInterface
    public void openLayer(String url) {
        track("openLayer", url);
    }

    @JavascriptInterface
    public void closeLayer() {
        track("closeLayer");
    }

    @JavascriptInterface
    public void setViewHeight(int height) {
        track("setViewHeight", height);
        // Converts the page's CSS pixels to device pixels with the display density, truncating the
        // result: for example, 300 at density 2.0 gives 600, and 301 at 1.5 gives 451.
        Helper.adjustHeight(webView, (int)(height * webView.getResources().getDisplayMetrics().density));
    }

    @JavascriptInterface
    public void enablePullToRefresh(boolean enabled) {
        track("enablePullToRefresh", enabled);
    }

    @JavascriptInterface
    public void showHeader() {
        track("showHeader");
    }

    @JavascriptInterface
    public void hideHeader() {
        track("hideHeader");
    }

    @JavascriptInterface
    public void jwPlayerWentFullscreen() {
        Log.d("MobileAPI", "jwPlayerWentFullscreen()");
        // Forwarded only on API level 19 (KITKAT) and below and only inside an ArticleActivity;
        // elsewhere the call is just logged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (activity instanceof ArticleActivity) {
                ((ArticleActivity) activity).jwPlayerWentFullscreen();
            }
        }
    }

    @JavascriptInterface
    public void jwPlayerLeftFullscreen() {
        Log.d("MobileAPI", "jwPlayerLeftFullscreen()");
        // Same version and activity gate as jwPlayerWentFullscreen, so enter and leave calls are
        // always forwarded as a pair or not at all.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (activity instanceof ArticleActivity) {
                ((ArticleActivity) activity).jwPlayerLeftFullscreen();
            }
        }
    }

    /**
     * Writes WebView cookies to storage, then saves the SSO JSON into preferences. It then copies
     * the first "idp" cookie from the sso_url host onto base_url and, if add_free_url is set,
     * fires an asynchronous request. A malformed sso_url is caught at the end and only printed.
     */
    @JavascriptInterface
    public void ssoIdChange(String json) {
        Log.d("MobileAPI", "json="+json);
        track("ssoIdChange", json);
        persistCookies();
        activity.getPreferences().setSSO(Helper.gson.fromJson(json, SSO.class));

        try {
            String ekspressKontoCookies = Loader.getCookieHandlerProxy().getCookie(new URI(activity.getResources().getString(lv.delfi.R.string.sso_url)));
            Log.d("AAA", "ekspressKontoCookies = " + ekspressKontoCookies);
            // No cookies for the SSO host means nothing to copy and no ad-free request.
            if (ekspressKontoCookies == null) {
                return;
            }

            // Copy the first "idp" cookie from the SSO host to the base site
            StringTokenizer details = new StringTokenizer(ekspressKontoCookies, ";");
            while (details.hasMoreTokens()) {
                String item = details.nextToken();
                // Tokens after a ';' keep their leading space, hence the trim in the check; the
                // token is passed to setCookie untrimmed.
                if (item.trim().startsWith("idp")) {
                    Loader.getCookieHandlerProxy().setCookie(activity.getResources().getString(lv.delfi.R.string.base_url), item);

                    String url = activity.getResources().getString(lv.delfi.R.string.add_free_url);
                    // An empty add_free_url ends the method here, after the cookie has already
                    // been copied.
                    if (url == null || url.isEmpty()) {
                        return;
                    }
                    // The flag is cleared only on success; onFailure is empty, so a failed request
                    // leaves it true.
                    Loader.isAddFreeCheckNeeded = true;
                    Loader.load(url).enqueue(new Callback() {
                        @Override
                        public void onSuccess(Response response) throws IOException {
                            Loader.isAddFreeCheckNeeded = false;
                        }

                        @Override
                        public void onFailure() {
                        }
                    });

                    // Stops after the first matching token, so any later idp tokens are not
                    // copied.
                    break;
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    /**
     * On the main screen every channel fragment refreshes; in any other activity the view only
     * scrolls to the top.
     */
    @JavascriptInterface
    public void reloadHeadlines() {
        track("reloadHeadlines");
        Log.d("MobileAPI", "reloadHeadlines()");
        if (activity instanceof MainActivity) {
            Log.d("MobileAPI", "got here to main");
            for (BaseFragment channelFragment : ((MainActivity)activity).getChannelFragments()) {
                channelFragment.onRefresh();
            }
        } else {
            activity.scrollUp();
        }
    }

    @JavascriptInterface
    public void navigateBack() {
        track("navigateBack");
        // Back navigation touches views, so it runs on the UI thread. Any exception there is
        // logged as a warning and swallowed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity instanceof ArticleActivity) {
                        ((ArticleActivity) activity).navigateBack();
                    } else {
                        activity.onBackPressed();
                    }
                } catch (Exception e) {
                    Log.w("Delfi", "Unable to navigate back", e);
                }
            }
        });
    }

    @JavascriptInterface
    public void setTouchArea(String dirs, String jsonMargins) {
        track("setTouchArea", dirs, jsonMargins);
        InterceptWebView.TouchArea area = parseTouchArea(dirs, jsonMargins);
        // Stored as a view tag under R.id.touch_area, replacing any area set before.
        webView.setTag(R.id.touch_area, area);
    }

    /**
     * The x and y flags are true if the letter appears anywhere in dirs, so "xy" enables both and
     * "" neither. For example, margins {"top":"10","left":"abc"} give top 10 and left, right and
     * bottom 0.
     */
    InterceptWebView.TouchArea parseTouchArea(String dirs, String jsonMargins) {
        InterceptWebView.TouchArea area = new InterceptWebView.TouchArea();
        area.x = dirs.contains("x");
        area.y = dirs.contains("y");

        Map<String, String> margins = Helper.fromJson(jsonMargins);
        area.top = getMargin(margins, "top");
        area.left = getMargin(margins, "left");
        area.right = getMargin(margins, "right");
        area.bottom = getMargin(margins, "bottom");
        return area;
    }

    /**
     * Integer.valueOf(null) also throws NumberFormatException, so an absent key yields 0 just like
     * a non-numeric value.
     */
    private Integer getMargin(Map<String, String> margins, String key) {
        try {
            return Integer.valueOf(margins.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void openPopup(String url) {
        Helper.openPopup(activity, url);
    }

    /**
     * The runtime class's simple name is the event category and the bridge method name is the
     * action. The joined params appear in both the debug log line and the event label.
     */
    void track(String method, Object... params) {
        String tag = getClass().getSimpleName();
        Log.d("Delfi", tag + "." + method + "(" + Helper.join(params) + ")");
        activity.getTracker().send(new HitBuilders.EventBuilder(tag, method).setLabel(Helper.join(params)).build());
    }

    /**
     * CookieManager.flush exists from API 21 (LOLLIPOP); older platforms sync through
     * CookieSyncManager, whose getInstance requires an earlier createInstance.
     */
    private void persistCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Posted to the UI thread because bridge calls arrive on a background thread; the message is a
     * string resource id shown for the long duration.
     */
    void showToast(final int msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * If notifications are off, a Yes/No dialog is shown. Yes enables notifications, sends the
     * entityType tag with entityId as its value and calls the callback with no arguments; No only
     * dismisses, so the callback is never called. With notifications already on, the tag is sent
     * and the callback runs at once. The callback name is spliced into the javascript: URL as
     * given.
     */
    @JavascriptInterface
    public void enablePersonalNotificationSubscriptionUsingCallback(final String entityType, final String entityId, final String callback) {
        if (!activity.getPreferences().isNotificationsEnabled()) {
        	webView.post(new Runnable() {
			    @Override
			    public void run() {
                    // The activity is wrapped in the Holo theme so the dialog takes that style
                    // whatever the activity's own theme is.
                    new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo))
                            .setTitle(activity.getString(lv.delfi.R.string.my_delfi_welcome_message_title))
                            .setMessage(activity.getString(lv.delfi.R.string.liveblog_push_confirmation))
                            .setNegativeButton(activity.getString(lv.delfi.R.string.NO), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(activity.getString(lv.delfi.R.string.YES), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.getPreferences().setNotificationsEnabled(true);
                            OneSignal.sendTag(entityType, entityId);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:" + callback + "()");
                                }
                            });
                        }
                    }).show();
                }
            });
		} else {
		    OneSignal.sendTag(entityType, entityId);
		    webView.post(new Runnable() {
			    @Override
			    public void run() {
                    webView.loadUrl("javascript:" + callback + "()");
                }
            });
		}
    }

    /**
     * Deletes the whole entityType tag whatever id it holds, then calls the callback with no
     * arguments.
     */
    @JavascriptInterface
    public void disablePersonalNotificationSubscriptionUsingCallback(final String entityType, String entityId, final String callback) {
        OneSignal.deleteTag(entityType);
        webView.post(new Runnable() {
			@Override
			public void run() {
	            webView.loadUrl("javascript:" + callback + "()");
            }
        });
    }

    /**
     * Answers true only when notifications are enabled and the stored tag for entityType equals
     * entityId. For example, tags {"team":"42"} with entityId 42 give callback(true), while 43
     * gives callback(false). A null tag set, a missing key or a JSON error all give false.
     */
    @JavascriptInterface
    public void checkPersonalNotificationSubscription(final String entityType, final String entityId, final String callback) {
		if (!activity.getPreferences().isNotificationsEnabled()) {
			webView.post(new Runnable() {
			    @Override
			    public void run() {
	                webView.loadUrl("javascript:" + callback + "(false)");
	            }
	        });
		} else {
			// Tags arrive asynchronously in a handler, so the answer is posted back to the
			// WebView's thread before loadUrl.
			OneSignal.getTags(new OneSignal.GetTagsHandler() {
				@Override
				public void tagsAvailable(final JSONObject tags) {
				    webView.post(new Runnable() {
					    @Override
					    public void run() {
                            try {
                                if (tags == null) {
                                    webView.loadUrl("javascript:" + callback + "(false)");
                                } else if (tags.has(entityType)) {
                                    webView.loadUrl("javascript:" + callback + "(" + tags.getString(entityType).equals(entityId) + ")");
                                } else {
                                    webView.loadUrl("javascript:" + callback + "(false)");
                                }
                            } catch (JSONException e) {
                                webView.loadUrl("javascript:" + callback + "(false)");
                                Log.e("MobileAPI", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
				}
			});
		}
	}
}
