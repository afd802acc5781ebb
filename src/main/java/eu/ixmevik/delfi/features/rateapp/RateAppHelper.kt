/*
 * Decides whether the rating dialog may appear, and shows it. It is allowed only when the remote
 * flag is on, the user has not opted out, and the stored delay date is either unset or
 * Helper.areDaysPassed reports that the LocalConfig interval has elapsed.
 */
package eu.ixmevik.delfi.features.rateapp

import android.support.v4.app.FragmentManager

import eu.ixmevik.delfi.Application
import eu.ixmevik.delfi.Helper
import eu.ixmevik.delfi.LocalConfig
import eu.ixmevik.delfi.Preferences
import eu.ixmevik.delfi.common.RemoteConfig

object RateAppHelper {

    private val TAG = RateAppHelper::class.java.simpleName

    val preferences: Preferences
        get() = Preferences(Application.getInstance())

    @JvmStatic
    fun shouldShow(): Boolean {
        return RemoteConfig.userRatingEnabled &&
                !preferences.getIsRateAppPermanentlyDisabled() &&
                needToAskAgain
    }

    private val needToAskAgain: Boolean
        get() {
            val delayDate = preferences.getRateAppDelayDate()
            if (delayDate < 0) { // not set
                return true
            }
            return Helper.areDaysPassed(delayDate, LocalConfig.doNotRequestAppRateForDays())
        }

    @JvmStatic
    fun show(fragmentManager: FragmentManager) {
        // Stamping the delay before showing restarts the wait each time the dialog is displayed.
        preferences.setRateAppDelayDate()
        RateAppDialogFragment
                .instance(RemoteConfig.rateAppStyle)
                .show(fragmentManager, "RateAppDialog")
    }
}
