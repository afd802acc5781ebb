// Stand-in for the audience-measurement SDK's Config (not served): keeps the app's name and version
// and builds the WebView user agent with that app info appended.
package com.gemius.sdk;

import android.content.Context;
import android.webkit.WebSettings;

public class Config {
    private static String appName;
    private static String appVersion;

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public static String getUA4WebView(Context context) {
        String agent = WebSettings.getDefaultUserAgent(context);
        return appName == null ? agent : agent + " " + appName + "/" + appVersion;
    }
}
