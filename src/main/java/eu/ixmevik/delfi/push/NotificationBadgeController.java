package eu.ixmevik.delfi.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Tracks unread pushed article URLs in shared preferences and mirrors their count onto the
 * launcher icon badge.
 */
public class NotificationBadgeController {

    private static final String TAG = "NotificationBadgeController";
    private final Context mContext;

    public static NotificationBadgeController create(Context context) {
        return new NotificationBadgeController(context);
    }

    public NotificationBadgeController(Context context) {
        mContext = context;
    }

    /**
     * Empty or null URLs are ignored; adding a URL already present leaves the count unchanged,
     * since the store is a set.
     */
    public NotificationBadgeController addArticle(String articleUrl) {
        if (!TextUtils.isEmpty(articleUrl)) {
            // getUnreadArticles returns a copy: the set from getStringSet must not be modified in
            // place, because SharedPreferences may hand back its own cached instance.
            Set<String> articles = getUnreadArticles();
            articles.add(articleUrl);
            saveArticles(articles);
        }
        return this;
    }

    /**
     * Removing a URL that is not stored still rewrites the same set and is otherwise a no-op.
     */
    public NotificationBadgeController removeArticle(String articleUrl) {
        if (!TextUtils.isEmpty(articleUrl)) {
            Set<String> articles = getUnreadArticles();
            articles.remove(articleUrl);
            saveArticles(articles);
        }
        return this;
    }

    public NotificationBadgeController clearAll() {
        saveArticles(new HashSet<String>());
        return this;
    }

    public int getCount() {
        return getUnreadArticles().size();
    }

    /**
     * The change broadcast is sent even when applying the badge count fails.
     */
    public NotificationBadgeController updateBadge() {
        try {
            ShortcutBadger.applyCount(mContext, getCount());
        } catch (Exception ex) {
            // Badge updates may fail on some launchers; the error is only logged.
            ex.printStackTrace();
        }

        sendChangeBroadcast();

        return this;
    }

    private void sendChangeBroadcast() {
        Intent intent = new Intent("eu.ixmevik.push.NOTIFICATION_BADGE_UPDATED");
        mContext.sendBroadcast(intent);
    }


    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty set when nothing has been saved yet, so getCount is 0.
     */
    private Set<String> getUnreadArticles() {
        return new HashSet<String>(getSharedPreferences().getStringSet("NOTIFICATION_BADGE_UNREAD_ARTICLES", new HashSet<String>()));
    }

    /**
     * apply writes asynchronously, but later reads in this process already see the new set.
     */
    private void saveArticles(Set<String> articles) {
        getSharedPreferences().edit().putStringSet("NOTIFICATION_BADGE_UNREAD_ARTICLES", articles).apply();
    }
}
