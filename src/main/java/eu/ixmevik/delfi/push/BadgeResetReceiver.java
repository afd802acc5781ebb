package eu.ixmevik.delfi.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BadgeResetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The stored unread set is emptied first so the badge and the change broadcast report
        // zero.
        NotificationBadgeController.create(context).clearAll().updateBadge();
    }
}
