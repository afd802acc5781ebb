/*
 * Reads feature flags and limits from the app's bundled resources through the application
 * singleton, so it can only be used after Application.onCreate has run. Bookmark feature discovery
 * is on only when both its own flag and the bookmarks flag are set.
 */
package eu.ixmevik.delfi;

import android.content.res.Resources;

public class LocalConfig {

    private static Resources getResources() {
        return Application.getInstance().getResources();
    }

    public static boolean isTutorialEnabled() {
        return getResources().getBoolean(lv.delfi.R.bool.is_tutorial_enabled);
    }

    public static boolean isTutorial2Enabled() {
        return getResources().getBoolean(lv.delfi.R.bool.is_tutorial2_enabled);
    }

    public static boolean isBookmarksFeatureDiscoveryEnabled() {
        return getResources().getBoolean(lv.delfi.R.bool.bookmarks_feature_discovery_enabled) && isBookmarksEnabled();
    }

    public static int doNotRequestAppRateForDays() {
        return getResources().getInteger(lv.delfi.R.integer.do_not_request_app_rate_for_days);
    }

    public static boolean isBookmarksEnabled() {
        return getResources().getBoolean(lv.delfi.R.bool.bookmarks_enabled);
    }

}
