/*
 * Logs rating-flow analytics to Firebase. All but one event use the name "Rating" with a "feature"
 * parameter plus action details, and high ratings add a parameterless "high_rating" event.
 */
package eu.ixmevik.delfi.features.rateapp

import com.google.firebase.analytics.FirebaseAnalytics

import eu.ixmevik.delfi.Application
import eu.ixmevik.delfi.common.createBundle

object RateAppTracker {

    /**
     * A new instance is fetched on each access.
     */
    private val tracker
        get() = FirebaseAnalytics.getInstance(Application.getInstance())

    private fun track(feature: String, vararg pairs: Pair<String, Any?>) {
        tracker.logEvent("Rating", createBundle {
            putString("feature", feature)

            for (pair in pairs) {
                val (key, value) = pair
                // Int values stay numeric, all others become strings, and null stays null.
                if (value is Int) {
                    putInt(key, value)
                } else {
                    putString(key, value?.toString())
                }
            }
        })
    }

    fun openedPlayStore() {
        track("PlayStore", "action" to "open")
    }

    fun cancelPlayStore() {
        track("PlayStore", "action" to "cancel")
    }

    fun delayRateApp() {
        track("RateApp", "action" to "delay")
    }

    fun neverRateApp() {
        track("RateApp", "action" to "never")
    }

    fun trackHighRating() {
        tracker.logEvent("high_rating", null)
    }

    fun submitFeedback(stars: Int, feedback: String?) {
        // Stars are passed as text, so 5 is logged as the string "5" rather than an Int.
        track("RateApp", "action" to "submit", "stars" to stars.toString(), "feedback" to feedback)

        if (stars >= 4) {
            trackHighRating()
        }
    }
}
