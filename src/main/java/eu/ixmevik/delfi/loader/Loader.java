/*
 * Builds and runs HTTP requests through one shared static OkHttpClient, and can deliver a fetched
 * HTML page into a WebView. The first Loader constructed configures the client: TLS 1.2 sockets on
 * API 16–21, a long write timeout, and a cookie handler shared with the WebView CookieManager. A
 * Loader is made with load(url), optionally given form fields with post, then run with enqueue,
 * execute or fetch. fetch and into may be called in either order, because success() posts the page
 * only once both the WebView and the body exist.
 */
package eu.ixmevik.delfi.loader;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.ConnectionSpec;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.TlsVersion;

import eu.ixmevik.delfi.CookieHandlerProxy;
import eu.ixmevik.delfi.Helper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

@SuppressWarnings("UnusedDeclaration")
public class Loader {

    /**
     * Lets OkHttp serve a cached response up to five minutes past its expiry.
     */
    final static CacheControl CACHE_CONTROL = new CacheControl.Builder()
            .maxStale(5, TimeUnit.MINUTES)
            .build();
    final static OkHttpClient HTTP_CLIENT = new OkHttpClient();
    static CookieHandlerProxy cookieHandlerProxy;
    /**
     * Set after the first constructor run, so later Loaders skip the client setup.
     */
    private static boolean isHttpClientInitialized = false;
    private static UserAgentInterceptor userAgentInterceptor;
    private String url;
    private String content;
    /**
     * Set by fetch's failure path so that a later into() shows the no-network message instead of
     * loading.
     */
    private boolean failed;
    /**
     * Ensures a fetched page is loaded into the WebView at most once.
     */
    private boolean posted;
    private WebView webView;
    private Map<String, Object> form;
    public static boolean isAddFreeCheckNeeded = true;


    private Loader(String url) {
        if (!isHttpClientInitialized) {
            // Covers API 16 up to, but not including, LOLLIPOP_MR1, and installs a socket factory
            // that adds TLSv1.1 and TLSv1.2 to each socket's enabled protocols.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    SSLContext sc = SSLContext.getInstance("TLSv1.2");
                    sc.init(null, null, null);
                    HTTP_CLIENT.setSslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));


                    // OkHttp tries these specs in order: modern TLS limited to 1.0–1.2 first, then
                    // COMPATIBLE_TLS, then CLEARTEXT so plain http URLs still work.
                    ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_0, TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                            .build();

                    List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
                    specs.add(cs);
                    specs.add(ConnectionSpec.COMPATIBLE_TLS);
                    specs.add(ConnectionSpec.CLEARTEXT);

                    HTTP_CLIENT.setConnectionSpecs(specs);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
            }

            HTTP_CLIENT.setWriteTimeout(10, TimeUnit.MINUTES);

            // Share cookies between OkHttp and the WebView cookie store
            if (HTTP_CLIENT.getCookieHandler() == null) {
                cookieHandlerProxy = new CookieHandlerProxy(CookieManager.getInstance());

                HTTP_CLIENT.setCookieHandler(cookieHandlerProxy);
            } else if (!(HTTP_CLIENT.getCookieHandler() instanceof CookieHandlerProxy)) {
                Log.w("Delfi", "Unexpected CookieHandler defined for OkHttpClient");
            }
        }

        isHttpClientInitialized = true;
        this.url = url;
    }

    /**
     * The interceptor is added at most once: a null agent is ignored, and so are later calls with
     * a different agent.
     */
    public static void setOkHttpUserAgent(String userAgent) {
        if (userAgent != null && userAgentInterceptor == null) {
            userAgentInterceptor = new UserAgentInterceptor(userAgent);
            HTTP_CLIENT.networkInterceptors().add(userAgentInterceptor);
        }
    }

    public static CookieHandlerProxy getCookieHandlerProxy() {
        return cookieHandlerProxy;
    }

    public static Loader load(String url) {
        return new Loader(url);
    }

    /**
     * If fetch has already failed, this shows the no-network message. Otherwise success() loads
     * the page if the body has arrived; if it has not, the fetch callback calls success() again
     * when the body arrives.
     */
    public synchronized void into(WebView webView) {
        this.webView = webView;

        if (failed) failure();
        else success();
    }

    public Loader post(Map<String, Object> form) {
        this.form = form;
        return this;
    }

    /**
     * Each enqueue or execute builds a fresh Request, so one Loader can issue several requests.
     */
    public Call enqueue(Callback callback) {
        Call call = call();
        call.enqueue(callback);
        return call;
    }

    public Response execute() throws IOException {
        return call().execute();
    }

    private Call call() {
        Request.Builder request = new Request.Builder()
                .cacheControl(CACHE_CONTROL)
                .url(url);
        // Setting a form turns the request into a multipart POST; without one it is a GET.
        if (form != null) request.post(body());
        return HTTP_CLIENT.newCall(request.build());
    }

    public Loader fetch() {

        enqueue(new Callback() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The whole body is read into memory and trimmed before success() may post it.
                content = response.body().string().trim();
                success();
            }

            @Override
            public void onFailure() {
                failed = true;
                failure();
            }
        });

        return this;
    }

    /**
     * String values become plain form fields. byte[] values become file parts, each using the name
     * "file" and the map key as both the filename and the MIME lookup source. Values of any other
     * type are skipped. Example: {"q":"x", "a.png":bytes} gives field q=x plus a part named file
     * with filename a.png and type image/png.
     */
    private RequestBody body() {
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);

        for (Map.Entry<String, Object> field : form.entrySet()) {
            if (field.getValue() instanceof String)
                body.addFormDataPart(field.getKey(), String.valueOf(field.getValue()));
            if (field.getValue() instanceof byte[])
                body.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + field.getKey() + "\""),
                        RequestBody.create(getMediaType(field.getKey()), (byte[]) field.getValue()));
        }

        return body.build();
    }

    private MediaType getMediaType(String fileName) {
        // The extension is lowercased before lookup, e.g. "a.JPG" maps as "jpg". A key with no dot
        // uses the whole key as its extension; an unknown extension sends the part without a type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(fileName).toLowerCase());
        return mimeType == null ? null : MediaType.parse(mimeType);
    }

    private String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }

        // Example: "photo.tar.gz" gives "gz". "README" has no dot, so lastIndexOf returns -1 and
        // the whole "README" is returned.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    private synchronized void failure() {
        if (webView == null) return;

        // Posted to the WebView's thread because failure() can be called from OkHttp's callback
        // thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                Helper.noNetworkConnection(webView.getContext());
            }
        });
    }

    private synchronized void success() {
        // Returns early until both the WebView and the content are present. The posted flag stops
        // a second load when into() and the fetch callback both reach this point.
        if (webView == null || content == null || posted) return;

        posted = true;

        webView.post(new Runnable() {
            @Override
            public void run() {
                Log.d("Loader", "loadDataWithBaseURL(" + url + ",....)");
                // url is passed as both the base URL and the history URL, so relative links in the
                // page resolve against it.
                webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", url);
            }
        });
    }
}
