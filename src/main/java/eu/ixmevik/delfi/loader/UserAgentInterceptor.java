/*
 * Rebuilds each outgoing OkHttp request with its User-Agent header set to the string given at
 * construction, then passes it on down the chain.
 */
package eu.ixmevik.delfi.loader;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends every request with the app's User-Agent header.
 */
public class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent value the request already carries rather than adding a
        // second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
