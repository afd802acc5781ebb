/*
 * Shows one article in a swipeable WebView, loading the URL from the launching intent or, when
 * that extra is absent, from an inbound App Link once the view is attached to its window. On
 * creation it cancels any notifications named in the intent, parses a numeric id from the URL's
 * query so the article can be marked read, and shows a retry screen when offline. Swiping back
 * closes the screen, and the share item sends the URL as plain text.
 */
package eu.ixmevik.delfi.layout;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import bolts.AppLinks;

import com.facebook.FacebookSdk;

import eu.ixmevik.delfi.Application;
import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.loader.Loader;
import eu.ixmevik.delfi.sqllite.DbHelper;
import eu.ixmevik.delfi.widget.SwipeWebView;

import java.util.StringTokenizer;

import lv.delfi.R;

public class ArticleActivity extends BaseArticleActivity implements SwipeWebView.SwipeListener {

    private static String TAG = "ArticleActivity";

    private SwipeWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_article);

        super.onCreate(savedInstanceState);

        // The phone notification is cancelled only when a watch notification id is also present.
        if(getIntent().hasExtra("watchNotifId")){
            NotificationManager notifManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(getIntent().getExtras().getInt("watchNotifId"));
            if(getIntent().hasExtra("phoneNotifId"))
                notifManager.cancel(getIntent().getExtras().getInt("phoneNotifId"));
        }

        url = getIntent().getStringExtra("url");

        id = null;
        // Splitting on ?, & and = makes keys and values alternate; for x?id=42&p=1 the token after
        // id is 42. A later id wins, and a non-numeric value resets id to null.
        if(url != null && url.contains("id=")){
            StringTokenizer tokenizer = new StringTokenizer(url, "?&=");
            while (tokenizer.hasMoreElements()) {
                String elem = (String)tokenizer.nextElement();
                if(elem.equals("id") && tokenizer.hasMoreElements()) {
                    try {
                        id = Long.parseLong((String)tokenizer.nextElement());
                    } catch (NumberFormatException ex){
                        id = null;
                    }
                }
            }
        }

        webView = createWebView();
        webView.setSwipeListener(this);

        // This check only decides what is visible; the attach listener below still starts a load
        // either way.
        if (Helper.isConnected(this)) {
            webView.setVisibility(View.VISIBLE);
            findViewById(eu.ixmevik.delfi.R.id.no_network_connection).setVisibility(View.GONE);
        } else {
            noNetworkConnection();

            webView.setVisibility(View.GONE);
            findViewById(eu.ixmevik.delfi.R.id.no_network_connection).setVisibility(View.VISIBLE);

            Button retry = (Button)findViewById(eu.ixmevik.delfi.R.id.retry_network_connection);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoading();
                }
            });
            retry.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == eu.ixmevik.delfi.R.id.action_share) {
            trackNativeShare();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setType("text/plain");

            startActivity(Intent.createChooser(intent, getString(R.string.share_article)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void retryLoading() {
        super.retryLoading();
        if(Helper.isConnected(this)) {
            findViewById(eu.ixmevik.delfi.R.id.no_network_connection).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        // Loads from the intent's url extra even when still offline, and asks Application to load
        // its config again.
        Loader.load(getIntent().getStringExtra("url")).fetch().into(webView);
        Application.getInstance().loadConfig();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // Finishes at once instead of walking WebView history; navigateBack does that walk and
        // falls back to this.
        finish();
    }

    private SwipeWebView createWebView() {
        Log.d(TAG, "createWebView()");

        SwipeWebView webView = addMobileAPI((SwipeWebView) findViewById(eu.ixmevik.delfi.R.id.article));

        // The load waits until the view is attached to a window, by which point onCreate has
        // already set visibility.
        webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // no url extra: resolve the target from an inbound App Link
                if(getIntent().getStringExtra("url") == null) {
                    // The SDK is initialised only on this App Link path, just before AppLinks
                    // reads the inbound intent.
                    FacebookSdk.sdkInitialize(ArticleActivity.this);
                    Uri targetUrl =
                            AppLinks.getTargetUrlFromInboundIntent(ArticleActivity.this, getIntent());
                    if (targetUrl != null) {
                        // Nothing loads if the intent carries neither a url extra nor an App Link
                        // target.
                        Loader.load(targetUrl.toString()).fetch().into((WebView) view);
                        Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
                    }
                }
                else if(getIntent().getStringExtra("url") != null) {
                    Loader.load(getIntent().getStringExtra("url")).fetch().into((WebView) view);
                    // The article is marked read as soon as loading starts, not when it ends; App
                    // Link opens never mark it, because id comes only from the url extra.
                    if(id != null)
                        DbHelper.getInstance(view.getContext()).setIsRead(id);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {}
        });

        return webView;
    }



    @Override
    public void scrollUp() {
        Log.d(TAG, "scrollUp()");
        webView.scrollTo(0, 0);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause()");

        super.onPause();
        // The WebView is paused after the activity here and resumed after it in onResume.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");

        super.onResume();
        webView.onResume();
    }

    @Override
    public void onSwipeForward() {
        Log.d(TAG, "onSwipeForward()");
    }

    @Override
    public void onSwipeBack() {
        Log.d(TAG, "onSwipeBack");
        // The close gesture is tracked with the intent's URL before the screen finishes.
        trackGesture("close", getIntent().getStringExtra("url"));
        finish();
    }

    public void navigateBack() {
        // Goes back through WebView history first and closes the screen only when none is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackPressed();
        }
    }
}
