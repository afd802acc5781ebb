/*
 * Builds the WebView user agent through the analytics SDK's Config, registering app info once
 * before the first request; returns null when the SDK throws.
 */
package eu.ixmevik.delfi.common;

import android.content.Context;
import android.util.Log;

import com.gemius.sdk.Config;

public class UserAgentBuilder {
    private static final String TAG = "UserAgentBuilder";

    private static boolean isInitialized;

    public static String getUserAgent(Context context) {
        if (!isInitialized) {
            init();
        }

        return createUserAgent(context);
    }

    private static void init() {
        // The flag is set before the call, so a failing setAppInfo is not tried again.
        isInitialized = true;
        Config.setAppInfo("Delfi", Integer.toString(552));
    }

    private static String createUserAgent(Context context) {
        try {
            return Config.getUA4WebView(context);
        } catch (Exception e) {
            Log.e(TAG, "createUserAgent: ", e);
        }

        return null;
    }
}
