/*
 * Asks the user to rate the app in the Play Store and, if they agree, opens the store page for
 * this app's package. Both buttons log the choice through RateAppTracker, and the dialog cannot be
 * dismissed any other way.
 */
package eu.ixmevik.delfi.features.rateapp

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import lv.delfi.R

class RateGooglePlayDialogFragment : DialogFragment() {

    companion object {
        val instance = RateGooglePlayDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.message_ask_google_play_rating)

        builder.setPositiveButton(R.string.google_play_rating_positive_button) { _, _ ->
            openPlayStore()
            RateAppTracker.openedPlayStore()
        }
        builder.setNegativeButton(R.string.mydelfi_cancel) { _, _ ->
            RateAppTracker.cancelPlayStore()
        }

        setCancelable(false)
        return builder.create()
    }

    private fun openPlayStore() {
        // The market: scheme targets the store app, and the package name comes from the running
        // context.
        val uri = Uri.parse("market://details?id=" + context!!.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // NO_HISTORY drops the store screen from history once the user leaves it, and
        // MULTIPLE_TASK together with NEW_DOCUMENT on API 21+ opens it as its own task.
        goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        }
        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            // no store app installed, fall back to the web page
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + context!!.packageName)))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
