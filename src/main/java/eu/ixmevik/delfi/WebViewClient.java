/*
 * Routes link clicks inside a WebView. Dial, mail and store links go to an outside app. Ad links
 * open through Helper as a popup, and article links open through Helper on a new screen.
 * Everything else loads in place. The only state is a remembered article prefix: it is set when an
 * article URL returns from an SSO round trip, and it lets later loads of that same article stay in
 * the current view.
 */
package eu.ixmevik.delfi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    private String logoUri;
    private String articleUri;

    public WebViewClient(String logoUri) {
        this.logoUri = logoUri;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String customUrlAction = null;

        // Only these three schemes leave the WebView; tel opens the dialler, the other two a plain
        // view intent.
        if (url.startsWith("tel:")) {
            customUrlAction = Intent.ACTION_DIAL;
        } else if (url.startsWith("mailto:")) {
            customUrlAction = Intent.ACTION_VIEW;
        } else if (url.startsWith("market:")) {
            customUrlAction = Intent.ACTION_VIEW;
        }

        if (customUrlAction != null) {
            Uri data = Uri.parse(url);
            Intent intent = new Intent(customUrlAction, data);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("Delfi", "No app opens " + url);
            }
            // Returns true even when no app could take the link, so the WebView never tries to
            // load the scheme itself.
            return true;
        }

        // These are plain substring checks, so a match anywhere in the URL, query included, counts
        // as an ad.
        if (url.contains("delfiad") || url.contains("adurl") || url.contains("pagead")) {
            openPopup(view, url);
            return true;
        }

        if (Helper.isArticleUrl(url)) {
            if (returningFromSSO(url)) {
                rememberArticle(url);

                return false;
            }

            if (isSameArticle(url)) {
                return false;
            }

            openArticle(view, url);
            return true;
        }

        return false;
    }

    private void rememberArticle(String url) {
        // Cuts at the first ampersand, so for instance a?id=5&sso_nonce=x is stored as a?id=5 and
        // later loads of that article match by prefix.
        int end = url.indexOf("&");
        articleUri = end < 0 ? url : url.substring(0, end);
    }

    private boolean returningFromSSO(String url) {
        return url.contains("sso_nonce");
    }
    
    private boolean isSameArticle(String url) {
        return articleUri != null && url.startsWith(articleUri);
    }

    protected void openArticle(WebView view, String url) {
        Helper.openArticle(view.getContext(), url, logoUri);
    }

    protected void openPopup(WebView view, String url) {
        Helper.openPopup(view.getContext(), url);
    }
}
