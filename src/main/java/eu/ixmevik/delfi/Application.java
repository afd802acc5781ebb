/*
 * Sets up process-wide services when the app process starts and holds the state that activities
 * share: preferences, the fetched Config and the set of activities waiting for it. onCreate runs
 * the initializers in a fixed order, because OneSignal setup reads preferences and preferences
 * need the analytics tracker. Activities register through addConfigListener. The config is fetched
 * at most once per successful load, cached in config, and handed to each registered activity on
 * its UI thread. A failed load tells each registered activity that there is no network. Startup
 * also schedules a daily repeating alarm that broadcasts a badge reset.
 */
package eu.ixmevik.delfi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;
import com.squareup.okhttp.Response;

import eu.ixmevik.delfi.common.RemoteConfig;
import eu.ixmevik.delfi.common.UserAgentBuilder;
import eu.ixmevik.delfi.layout.BaseActivity;
import eu.ixmevik.delfi.loader.Callback;
import eu.ixmevik.delfi.loader.Loader;
import eu.ixmevik.delfi.model.Config;
import eu.ixmevik.delfi.push.BadgeResetReceiver;
import eu.ixmevik.delfi.push.NotificationBadgeController;
import eu.ixmevik.delfi.push.NotificationOpenListener;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class Application extends android.app.Application {

    private static final String TAG = "Application";
    /**
     * Static handle set at the start of onCreate; it is null before then, so static callers such
     * as LocalConfig only work after the application has been created.
     */
    private static Application instance;
    private Tracker tracker;

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    public Preferences preferences;
    public Config config;
    /**
     * A copy-on-write set lets the load callback iterate while activities register or unregister,
     * without a ConcurrentModificationException; the set also ignores duplicates.
     */
    public Collection<BaseActivity> activities = new CopyOnWriteArraySet<>();

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Assigned first so that any initializer below which reaches the application through
        // getInstance already sees it.
        instance = this;

        initializeCookieManager();
        initializeCrashlytics();
        // Must run before initializeOneSignal, which reads preferences; building Preferences also
        // creates the tracker through getTracker.
        initializePreferences();
        initializeOneSignal();
        initializeUserAgent();

        RemoteConfig.init();

        // Badge failures are only logged, so startup still reaches the alarm scheduling; when
        // notifications are off the stored badges are cleared before the badge is updated.
        try {
            if(preferences.isNotificationsEnabled())
                NotificationBadgeController.create(this).updateBadge();
            else
                NotificationBadgeController.create(this).clearAll().updateBadge();
        } catch(Exception e) {
            // String.valueOf turns a null message into the text "null", because Log.e does not
            // accept a null message.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }

        initializeBadgeResetAlarm();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    /**
     * Synchronized so that concurrent first calls create a single tracker, which is then reused.
     */
    synchronized public Tracker getTracker() {
        if(tracker == null) {

            tracker = GoogleAnalytics.getInstance(this).newTracker(lv.delfi.R.xml.tracker);

            tracker.setAppId("lv.delfi");
            tracker.setAppName(getString(lv.delfi.R.string.app_name));
        }

        return tracker;
    }

    private void initializeCookieManager() {
        // CookieSyncManager must be created only on API levels below Lollipop; on newer levels
        // CookieManager syncs by itself.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.createInstance(this);
    }

    protected void initializeCrashlytics() {
        Fabric.with(this, new Crashlytics());
    }

    private void initializePreferences() {
        preferences = new Preferences(getApplicationContext(), getTracker());
    }

    private void initializeOneSignal() {
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationOpenListener())
                .init();
        // Re-applies the stored notification preference to the push subscription on every process
        // start.
        OneSignal.setSubscription(preferences.isNotificationsEnabled());
    }

    protected void initializeUserAgent() {
        Loader.setOkHttpUserAgent(UserAgentBuilder.getUserAgent(this));
    }

    /**
     * Fetches the base URL asynchronously and parses the body as a response wrapper whose data
     * becomes the cached config; each outcome is broadcast to every registered activity.
     */
    public void loadConfig() {
        Loader.load(getString(lv.delfi.R.string.base_url)).enqueue(new Callback() {

            @Override public void onSuccess(Response response) throws IOException {

                // The cache is assigned before the loop, so an activity that registers during
                // delivery gets the new config from addConfigListener instead of from this loop.
                Application.this.config = Helper.gson
                        .fromJson(response.body().charStream(), eu.ixmevik.delfi.model.Response.Config.class)
                        .getData();

                for(BaseActivity activity : activities) {
                    configReceived(activity, config);
                }
            }

            // The config field is left unchanged, so if nothing was cached yet, the next new
            // listener starts another load.
            @Override public void onFailure() {

                for(BaseActivity activity: activities)
                    activity.noNetworkConnection();

            }
        });
    }

    /**
     * A repeat registration returns early, so it neither gets a second delivery nor starts another
     * load; otherwise a cached config is delivered at once and a missing one triggers loadConfig.
     */
    public void addConfigListener(BaseActivity activity) {

        if(activities.contains(activity))
            return;

        activities.add(activity);

        if(config != null)
            configReceived(activity, config);
        else
            loadConfig();
    }

    /**
     * runOnUiThread runs the delivery on the activity's UI thread whatever thread the caller is
     * on, and runs it at once if the caller is already on that thread.
     */
    private void configReceived(final BaseActivity activity, final Config config) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                activity.configReceived(config);
            }
        });
    }

    public void removeConfigListener(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * Triggers at 23:59:59 today and then every INTERVAL_DAY; for example, a launch at 14:00 fires
     * first at 23:59:59 the same day. The same intent, request code 0 and flags 0 give back the
     * same PendingIntent, so each launch replaces the earlier alarm instead of adding another.
     */
    private void initializeBadgeResetAlarm() {
        alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, BadgeResetReceiver.class);
        intent.setAction("eu.ixmevik.delfi.BADGERESETBROADCAST");
        alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        // Only the hour, minute and second are overwritten; the milliseconds of the current time
        // stay in alarmTime.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        long alarmTime = calendar.getTimeInMillis();

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                alarmTime, AlarmManager.INTERVAL_DAY, alarmIntent);
    }
}
