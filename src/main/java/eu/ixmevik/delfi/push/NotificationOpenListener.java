package eu.ixmevik.delfi.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import eu.ixmevik.delfi.Application;
import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.layout.ArticleActivity;
import eu.ixmevik.delfi.layout.MainActivity;
import eu.ixmevik.delfi.sqllite.DbHelper;

import lv.delfi.R;

import org.json.JSONObject;

/**
 * Handles opened push notifications: bookmarks the article on the "save" action,
 * otherwise opens the article or the main screen.
 */

public class NotificationOpenListener implements OneSignal.NotificationOpenedHandler {

    private static final String TAG = "NotificationOpenListener";

    // Called when a notification is opened or one of its actions is taken.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        PushTracker.trackNotificationOpened();

        // An ActionTaken type means a button was pressed; any other type is treated as a plain
        // open.
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        String actionID = result.action.actionID;

        // Without additional data nothing is opened and the badge is left unchanged.
        if (data != null) {
            String url = data.optString("url", null);

            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                // Only the "save" action bookmarks; every other action ID opens the article like a
                // plain tap.
                if (TextUtils.equals(actionID, "save")) {
                    saveArticle(Application.getInstance(), url);
                } else {
                    startActivity(Application.getInstance(), url, result.action.actionID);
                }
            } else {
                startActivity(Application.getInstance(), url, result.action.actionID);
            }

            // Opening or saving marks the article as read, so its URL leaves the unread badge set.
            NotificationBadgeController
                    .create(Application.getInstance())
                    .removeArticle(url)
                    .updateBadge();
        }
    }

    private void startActivity(Context context, String url, String stringExtra) {
        Intent intent = new Intent();

        // With no url the main screen opens and no extras are attached.
        if (TextUtils.isEmpty(url)) {
            intent.setClass(context, MainActivity.class);
        } else {
            intent.setClass(context, ArticleActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("ACTION_ID", stringExtra);
        }
        // CLEAR_TOP reuses an existing instance of the target activity instead of stacking another
        // copy; NEW_TASK is needed because the context is the application, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void saveArticle(Context context, String url) {
        Long id = Helper.parseIdFromArticleURL(url);
        // URLs without a parseable article ID are ignored silently, with no toast.
        if (id == null) {
            return;
        }
        DbHelper dbHelper = DbHelper.getInstance(context);
        if (dbHelper.isBookmarked(id)) {
            Toast.makeText(context, R.string.article_already_bookmarked, Toast.LENGTH_SHORT).show();
        } else {
            dbHelper.addBookmark(context, id);
            Toast.makeText(context, R.string.article_bookmarked, Toast.LENGTH_SHORT).show();
        }
    }
}
