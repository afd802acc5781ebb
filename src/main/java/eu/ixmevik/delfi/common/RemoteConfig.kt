/*
 * Wraps Firebase Remote Config for the rating feature: init sets defaults, activates the values
 * fetched earlier and starts a new fetch, and the two properties read the current values on each
 * access. Until a fetch has been activated, reads return the defaults, so rating stays disabled
 * and uses the NORMAL style.
 */
package eu.ixmevik.delfi.common

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import eu.ixmevik.delfi.features.rateapp.RateAppStyle

import java.util.concurrent.TimeUnit

object RemoteConfig {

    private val TAG = RemoteConfig::class.java.simpleName

    private val DEFAULT_CONFIGS = mapOf(
            "user_rating_enabled" to false,
            "rate_app_style" to RateAppStyle.NORMAL.name
    )

    @JvmStatic
    fun init() {
        val config = FirebaseRemoteConfig.getInstance()

        config.setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build())

        config.setDefaults(DEFAULT_CONFIGS)

        // apply the previously fetched values, then fetch new ones for the next start
        config.activateFetched()
        config.fetch(TimeUnit.HOURS.toSeconds(12))
    }

    val userRatingEnabled: Boolean
        get() = getBoolean("user_rating_enabled")

    /**
     * Matching is case-insensitive, and any unknown value, such as "bold", falls back to NORMAL.
     */
    val rateAppStyle: RateAppStyle
        get() = RateAppStyle.safeValueOf(getString("rate_app_style")) ?: RateAppStyle.NORMAL

    private fun getString(key: String): String {
        return FirebaseRemoteConfig.getInstance().getString(key)
    }

    private fun getBoolean(key: String): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean(key)
    }
}
