/*
 * Typed getters and setters over the app's private SharedPreferences file "lv.delfi". Most values
 * go through save, which writes them as Gson JSON strings and reports key and JSON as an analytics
 * event when a Tracker is present; the getters parse them back with JSON-text defaults. The
 * bookmark, rate-app and channel-discovery flags are stored as native boolean or long entries and
 * are not tracked. Turning notifications off also updates the push subscription and clears the
 * notification count and badge.
 */
package eu.ixmevik.delfi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import eu.ixmevik.delfi.model.Reference;
import eu.ixmevik.delfi.model.SSO;
import eu.ixmevik.delfi.push.NotificationBadgeController;

import java.util.Set;

public class Preferences {

    private final Context context;
    /**
     * Null when the one-argument constructor is used; track then only logs.
     */
    private final Tracker tracker;

    public Preferences(Context context) {
        this(context, null);
    }

    public Preferences(Context context, Tracker tracker) {
        this.context = context;
        this.tracker = tracker;
    }

    public Set<Reference> getMyDelfi() {
        // The "[]" default parses to an empty set, so callers get an empty set rather than null
        // before anything is saved.
        return Helper.gson.fromJson(getSharedPreferences().getString("MY_DELFI", "[]"), new TypeToken<Set<Reference>>(){}.getType());
    }

    public void setMyDelfi(Set<Reference> refs) {
        save("MY_DELFI", refs);
    }

    public void setWelcomeMessageEnabled(boolean enabled) {save("HAS_WELCOME_MESSAGE_BEEN_SHOWN",enabled);}

    public boolean isWelcomeMessageEnabled() {
        // Shares its key with setWelcomeMessageEnabled; the "true" default means true until a
        // value is stored.
        return Helper.gson.fromJson(getSharedPreferences().getString("HAS_WELCOME_MESSAGE_BEEN_SHOWN", "true"), Boolean.class);
    }

    public SSO getSSO() {
        // The default is null, and Gson returns null for null input, so this yields null until an
        // SSO has been saved.
        return Helper.gson.fromJson(getSharedPreferences().getString("SSO", null), SSO.class);
    }
    public void setSSO(SSO sso) {
        save("SSO", sso);
    }
    public boolean isTutorialEnabled() {
        // The LocalConfig switch takes priority: when it is off the stored flag is never read and
        // the result is false; isTutorial2Enabled works the same way.
        if (!LocalConfig.isTutorialEnabled())
            return false;
        return Helper.gson.fromJson(getSharedPreferences().getString("TUTORIAL", "true"), Boolean.class);
    }

    public boolean isTutorial2Enabled() {
        if (!LocalConfig.isTutorial2Enabled())
            return false;
        return Helper.gson.fromJson(getSharedPreferences().getString("TUTORIAL2", "true"), Boolean.class);
    }

    public boolean isNotificationsEnabled() {
        // Defaults to true, so notifications count as enabled until the user turns them off.
        return Helper.gson.fromJson(getSharedPreferences().getString("NOTIFICATIONS", "true"), Boolean.class);
    }
    public void setTutorialEnabled(boolean enabled) {
        save("TUTORIAL", enabled);
    }

    public void setTutorial2Enabled(boolean enabled) {
        save("TUTORIAL2", enabled);
    }

    /**
     * Stores the flag, then updates the push subscription. Only when disabling does it zero
     * NOTIF_COUNT in the same file and clear the badge; exceptions from the badge controller are
     * logged and ignored.
     */
    public void setNotificationsEnabled(boolean enabled) {
        save("NOTIFICATIONS", enabled);
        OneSignal.setSubscription(enabled);
        if (!enabled) {
            context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().putInt("NOTIF_COUNT",0).apply();
            try {
                NotificationBadgeController.create(context).clearAll().updateBadge();
            } catch (Exception e) {
                Log.e("Application", e.getMessage());
            }
        }
    }

    /**
     * Resources are checked in the order big picture, list, grid, and each non-empty one overrides
     * the last, so grid wins whenever its resource is non-empty. A stored VIEW_MODE takes
     * priority; the bare default name such as GRID_MODE is parsed by Gson as the enum constant.
     */
    public ViewMode getViewMode() {
        ViewMode defaultMode = ViewMode.GRID_MODE;
        if (context.getString(lv.delfi.R.string.preferences_app_big_picture_mode) != null && !context.getString(lv.delfi.R.string.preferences_app_big_picture_mode).isEmpty()) {
            defaultMode = ViewMode.BIG_PICTURE_MODE;
        }
        if (context.getString(lv.delfi.R.string.preferences_app_list_mode) != null && !context.getString(lv.delfi.R.string.preferences_app_list_mode).isEmpty()) {
            defaultMode = ViewMode.LIST_MODE;
        }
        if (context.getString(lv.delfi.R.string.preferences_app_grid_mode) != null && !context.getString(lv.delfi.R.string.preferences_app_grid_mode).isEmpty()) {
            defaultMode = ViewMode.GRID_MODE;
        }
        return Helper.gson.fromJson(getSharedPreferences().getString("VIEW_MODE", "" + defaultMode), ViewMode.class);
    }

    /**
     * Tracks before writing; apply updates the in-memory value at once and writes to disk
     * asynchronously.
     */
    private void save(String key, Object value) {
        String json = Helper.gson.toJson(value);
        track(key, json);
        getSharedPreferences().edit().putString(key, json).apply();
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE);
    }

    /**
     * Always writes the debug log; the analytics event is sent only when a tracker was given.
     */
    void track(String method, String label) {
        String tag = getClass().getSimpleName();
        Log.d("Delfi", tag + "." + method + "=" + label);
        if (tracker == null) {
            return;
        }
        tracker.send(new HitBuilders.EventBuilder(tag, method).setLabel(label).build());
    }

    public boolean isBookmarksFeatureDiscoveryShowed() {
        return getSharedPreferences().getBoolean("BOOKMARKS_FEATURE_DISCOVERY", false);
    }

    public void setBookmarksFeatureDiscoveryShowed() {
        getSharedPreferences().edit().putBoolean("BOOKMARKS_FEATURE_DISCOVERY", true).apply();
    }

    public boolean isBookmarksFeatureExplanationShowed() {
        return getSharedPreferences().getBoolean("BOOKMARKS_FEATURE_EXPLANATION", false);
    }

    public void setBookmarksFeatureExplanationShowed() {
        getSharedPreferences().edit().putBoolean("BOOKMARKS_FEATURE_EXPLANATION", true).apply();
    }

    /**
     * Set-only flag: its setter writes true and nothing in this class writes false.
     */
    public Boolean getIsRateAppPermanentlyDisabled() {
        return getSharedPreferences().getBoolean("RATE_APP", false);
    }

    public void setIsRateAppPermanentlyDisabled() {
        getSharedPreferences().edit().putBoolean("RATE_APP", true).apply();
    }

    /**
     * Returns -1 until the setter stores the current time in milliseconds.
     */
    public long getRateAppDelayDate() {
        return getSharedPreferences().getLong("RATE_APP_DELAY_DATE", -1);
    }

    public void setRateAppDelayDate() {
        getSharedPreferences().edit().putLong("RATE_APP_DELAY_DATE", System.currentTimeMillis()).apply();
    }

    /**
     * One flag per channel, keyed by appending the channel key; for example, "sport" becomes
     * CHANNEL_FEATURE_DISCOVERY_SHOWN_sport.
     */
    public boolean isChannelFeatureDiscoveryShown(String channelKey) {
        return getSharedPreferences().getBoolean("CHANNEL_FEATURE_DISCOVERY_SHOWN_" + channelKey, false);
    }

    public void setChannelFeatureDiscoveryShown(String channelKey) {
        getSharedPreferences().edit().putBoolean("CHANNEL_FEATURE_DISCOVERY_SHOWN_" + channelKey, true).apply();
    }

    /**
     * Stored under VIEW_MODE as the constant's name in JSON.
     */
    public enum ViewMode {
        GRID_MODE, LIST_MODE, BIG_PICTURE_MODE
    }

}
