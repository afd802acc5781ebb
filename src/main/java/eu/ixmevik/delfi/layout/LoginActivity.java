/*
 * Intercepts single sign-on pages inside the channel's web view, opens them in a Custom Tab, and
 * handles the browser's redirect back as a new intent. shouldHandleUrl recognises login and logout
 * pages on the host that onCreate reads from the sso_url string. It appends a redirect address
 * built from the package name before opening the page. onNewIntent routes the returning "/login"
 * or "/logout" path: login trades the returned nonce for a cookie over the network, logout clears
 * the cookies, and both then reload the web channel.
 */
package eu.ixmevik.delfi.layout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.okhttp.Response;

import eu.ixmevik.delfi.BuildConfig;
import eu.ixmevik.delfi.layout.channel.WebChannelFragment;
import eu.ixmevik.delfi.loader.Callback;
import eu.ixmevik.delfi.loader.Loader;

import java.io.IOException;
import java.net.URLEncoder;

import lv.delfi.R;

import org.json.JSONObject;

public class LoginActivity extends ChannelActivity implements WebChannelFragment.URLHandler {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private String mLoginHost;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent that carries no data string leaves the activity as it is.
        if (TextUtils.isEmpty(intent.getDataString()))
            return;

        Uri uri;
        String path;
        try {
            uri = Uri.parse(intent.getDataString());
            path = uri.getPath();
        } catch (Exception e) {
            return;
        }

        if (TextUtils.equals(path, "/login")) {
            handleLoginResult(uri);
        } else if (TextUtils.equals(path, "/logout")) {
            handleLogoutResult();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only the host is kept, and isLoginUri and isLogoutUri compare URLs against it.
        mLoginHost = Uri.parse(getString(R.string.sso_url)).getHost();
    }

    @Override
    protected void onChannelCreated() {
        // The handler is attached once the channel fragment exists, and the cast requires that
        // fragment to be a WebChannelFragment.
        super.onChannelCreated();
        ((WebChannelFragment) fragment).setURLHandler(this);
    }

    @Override
    public boolean shouldHandleUrl(String urlStr) {
        Uri uri = Uri.parse(urlStr);
        if (isLoginUri(uri))
            return handleLoginUri(uri);
        else if (isLogoutUri(uri))
            return handleLogoutUri(uri);

        return false;
    }

    private boolean handleLogoutUri(Uri uri) {
        // The logout URL keeps only its scheme, authority and path, so its original query is
        // replaced by a=logout plus the redirect r.
        Uri requestNonceUri = new Uri.Builder()
                .scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .path(uri.getPath())
                .appendQueryParameter("a", "logout")
                .appendQueryParameter("r", buildRedirectUri("logout"))
                .build();
        launchUriInBrowser(requestNonceUri);
        return false;
    }

    private boolean handleLoginUri(Uri uri) {
        // Unlike logout, the login URL keeps its existing query, such as action=preinit, and only
        // gains r.
        Uri requestNonceUri = uri.buildUpon()
                .appendQueryParameter("r", buildRedirectUri("login"))
                .build();
        launchUriInBrowser(requestNonceUri);
        return true;
    }

    private void handleLoginResult(Uri uri) {
        String sso_nonce = uri.getQueryParameter("sso_nonce");
        if (TextUtils.isEmpty(sso_nonce))
            return;

        Uri ssoUri = Uri.parse(getString(R.string.sso_url));
        // The "ee" build uses a path with its domain; every other build uses the short path.
        String path = BuildConfig.APPLICATION_ID.startsWith("ee") ? "delfi.ee/sso/m2m.php" : "sso/m2m.php";
        Uri nonceUri = new Uri.Builder()
                .scheme(ssoUri.getScheme())
                .encodedAuthority(ssoUri.getEncodedAuthority())
                .path(path)
                .appendQueryParameter("nonce", sso_nonce)
                .appendQueryParameter("a", "nonce")
                .build();

        Loader.load(nonceUri.toString()).enqueue(new Callback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The body must be JSON with name and value for setCookies; the channel reloads
                // whether or not the cookie was stored.
                setCookies(response.body().string());
                reloadChannel();
            }

            @Override
            public void onFailure() {
                // The toast is posted to the UI thread, since the loader callback is not assumed
                // to run there.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(LoginActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void handleLogoutResult() {
        // Logout clears every cookie in the loader's cookie store, not only the sign-on cookie.
        Loader.getCookieHandlerProxy().removeAllCookies();
        reloadChannel();
    }

    private boolean isLogoutUri(Uri uri) {
        // Requires the sign-on host, a path containing /sso/index.php and a=logout; a null path
        // fails before contains is called.
        return TextUtils.equals(mLoginHost, uri.getHost()) &&
                uri.getPath() != null &&
                uri.getPath().contains("/sso/index.php") &&
                TextUtils.equals(uri.getQueryParameter("a"), "logout");
    }

    private boolean isLoginUri(Uri uri) {
        return TextUtils.equals(mLoginHost, uri.getHost()) &&
                uri.getPath() != null &&
                uri.getPath().contains("/sso/idp.php") &&
                TextUtils.equals(uri.getQueryParameter("action"), "preinit");
    }

    private String buildRedirectUri(String action) {
        return getPackageName() + "://dcdb-sso-app/" + action;
    }

    private void launchUriInBrowser(Uri uri) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // NO_HISTORY keeps the browser tab out of the back stack once the user leaves it.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabsIntent.launchUrl(this, uri);
    }

    private void reloadChannel() {
        ((WebChannelFragment) fragment).loadChannel();
    }

    private void setCookies(String cookieJson) {
        try {
            JSONObject json = new JSONObject(cookieJson);
            String cookieName = json.getString("name");
            String cookieValue = json.getString("value");
            // Only the value is URL-encoded as UTF-8, so name "s" with value "a b" gives "s=a+b".
            String fullCookie = cookieName + "=" + URLEncoder.encode(cookieValue, "utf-8");
            Loader.getCookieHandlerProxy().setCookie(mLoginHost, fullCookie);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
