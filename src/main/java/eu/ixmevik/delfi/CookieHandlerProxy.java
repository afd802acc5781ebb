/*
 * Lets HTTP code that uses java.net.CookieHandler share cookies with the WebView. put stores
 * response cookies in the WebView CookieManager, and get returns its stored cookies as a request
 * header.
 */
package eu.ixmevik.delfi;

import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Exposes the WebView cookie store through java.net.CookieHandler.
public class CookieHandlerProxy extends CookieHandler {

    private CookieManager webkitCookieManager;

    public CookieHandlerProxy(CookieManager cookieManager) {
        super();
        webkitCookieManager = cookieManager;
    }

    public void removeAllCookies() { webkitCookieManager.removeAllCookie(); }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // String.valueOf gives "null" for a null URI instead of throwing, and cookies are keyed by
        // the full URI string.
        String url = String.valueOf(uri);

        for (String headerKey : responseHeaders.keySet()) {
            // Header names are matched without regard to case, and both cookie header variants are
            // stored; each header value is passed to setCookie on its own.
            if ("Set-Cookie".equalsIgnoreCase(headerKey) || "Set-Cookie2".equalsIgnoreCase(headerKey)) {
                for (String headerValue : responseHeaders.get(headerKey)) {
                    webkitCookieManager.setCookie(url, headerValue);
                }
            }
        }
    }

    public String getCookie(URI uri) {
        // Returns null when there is no cookie manager, as well as when the URL has no cookies.
        return webkitCookieManager == null ? null : webkitCookieManager.getCookie(String.valueOf(uri));
    }
    public void setCookie(String url, String value) {
        if(webkitCookieManager != null)
            webkitCookieManager.setCookie(url, value);
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        Map<String, List<String>> headers = new HashMap<>();
        // CookieManager returns all cookies for the URL as one "a=1; b=2" string, so the header
        // holds a single value; with no cookies an empty map is returned.
        String cookie = webkitCookieManager == null ? null : webkitCookieManager.getCookie(String.valueOf(uri));
        if (cookie != null)
           headers.put("Cookie", Collections.singletonList(cookie));
        return headers;
    }
}
