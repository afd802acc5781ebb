/*
 * Decides whether a feature-discovery highlight should appear for a channel and shows it once its
 * target view sits fully on screen. shouldShow checks a flag kept in this singleton for the
 * process and a per-channel preference. show sets that flag and creates a FeatureDiscoveryHandler,
 * which waits for drawing to settle, checks the view's bounds against the display, then opens a
 * TapTargetView and reports through Callbacks. show never writes the preference itself, so callers
 * must call markShown for the channel to stay skipped after the process ends.
 */
package eu.ixmevik.delfi.layout.tutorial

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.Display
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView

import eu.ixmevik.delfi.Application
import eu.ixmevik.delfi.Preferences
import eu.ixmevik.delfi.model.FeatureDiscovery

import java.lang.ref.WeakReference

import lv.delfi.R

object ChannelFeatureDiscoveryManager {
    @Suppress("unused")
    @JvmStatic
    private val TAG = ChannelFeatureDiscoveryManager::class.java.simpleName

    private var preferenceDelegate: WeakReference<Preferences>? = null
    private var shownInThisSession = false

    /**
     * Falls back to the application's preferences when no delegate is set or its referent has been
     * collected.
     */
    val preferences: Preferences
        get() = preferenceDelegate?.get() ?: Application.getInstance().preferences

    /**
     * False for a null discovery, after any discovery was shown in this process, or once the
     * channel is marked shown.
     */
    @JvmStatic
    fun shouldShow(featureDiscovery: FeatureDiscovery?, channelId: String) =
            featureDiscovery != null && !shownInThisSession && !preferences.isChannelFeatureDiscoveryShown(channelId)

    @JvmStatic
    fun markShown(channelId: String){
        preferences.setChannelFeatureDiscoveryShown(channelId)
    }

    @JvmStatic
    fun show(activity: Activity, view: View, featureDiscovery: FeatureDiscovery, callbacks: Callbacks) {
            // Set before waiting for visibility, so a later shouldShow returns false even if this
            // view never becomes fully visible and nothing is shown.
            shownInThisSession = true

            // The handler is not kept here; its pre-draw listener, which refers back to it, stays
            // registered on the view tree observer.
            FeatureDiscoveryHandler(activity, view, featureDiscovery, callbacks)
    }

    class FeatureDiscoveryHandler(
            private val activity: Activity,
            private val view: View,
            private val featureDiscovery: FeatureDiscovery,
            private val callbacks: Callbacks
    ) {

        // Re-checks visibility once the view has not been redrawn for 200 ms
        private val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.removeCallbacks(viewStateListener)
                view.postDelayed(viewStateListener, 200)

                // Returning true lets each draw pass go ahead unchanged.
                return true
            }
        }

        private val viewStateListener: Runnable = object : Runnable {
            override fun run() {
                // When the view is cut off, the listener stays registered and the next draw pass
                // schedules another check.
                if (isFullyVisible(view)) {
                    // Removed before showing, so later draws, such as the overlay's own, cannot
                    // schedule a second show.
                    view.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                    show()
                }
            }
        }


        init {
            view.viewTreeObserver.addOnPreDrawListener(preDrawListener)
        }

        private fun show() {
            TapTargetView.showFor(
                    activity,
                    TapTarget.forView(view, featureDiscovery.title, featureDiscovery.text)
                            .outerCircleColor(R.color.feature_discovery_yellow)
                            .titleTextColor(R.color.black)
                            .textColor(R.color.black)
                            .transparentTarget(true)
                            .cancelable(true),
                    object : TapTargetView.Listener() {
                        override fun onTargetClick(tapTargetView: TapTargetView) {
                            super.onTargetClick(tapTargetView)
                            callbacks.onTargetClick()
                        }
                    }
            )

            // Called right after showFor, without waiting for any user interaction.
            callbacks.onDiscoveryVisible()
        }

        private val Display.size: Pair<Int, Int>
            get() {
                val size = Point()
                getSize(size)

                return Pair(size.x, size.y)
            }

        private fun isFullyVisible(view: View): Boolean {
            val windowManager = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val defaultDisplay = windowManager.defaultDisplay
            val (width, height) = defaultDisplay.size


            val location = intArrayOf(0, 0)
            view.getLocationOnScreen(location)

            val x = location[0]
            val y = location[1]

            // Example: on a 1080x1920 display, a view at y=1800 with height 200 ends at 2000 >
            // 1920, so it counts as not fully visible.
            return x >= 0 && (x + view.width) <= width && y >= 0 && (y + view.height) <= height
        }

    }


    /**
     * The host activity or view is notified when the overlay appears and when the user taps the
     * highlighted target.
     */
    interface Callbacks {
        fun onDiscoveryVisible()

        fun onTargetClick()
    }
}
