package eu.ixmevik.delfi.push

import com.google.firebase.analytics.FirebaseAnalytics

import eu.ixmevik.delfi.Application
import eu.ixmevik.delfi.common.createBundle

/**
 * Logs a "Notification" analytics event with action "opened"; the Firebase Analytics instance is
 * looked up from the application on each call, not cached.
 */
object PushTracker {
    private val tracker
        get() = FirebaseAnalytics.getInstance(
                Application.getInstance()
        )

    @JvmStatic
    fun trackNotificationOpened() {
        tracker.logEvent(
                "Notification",
                createBundle {
                    putString("action", "opened")
                }
        )
    }
}
