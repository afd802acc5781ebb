/*
 * Shows the in-app rating dialog in one of two layouts and acts on the user's choice. The style
 * comes from the fragment arguments set by instance, and it selects the layout and, for FANCY, a
 * window animation. The Never and Later buttons write to Preferences, log through RateAppTracker
 * and close the dialog. Submit stays disabled until the rating bar changes. It then disables
 * future prompts, logs the rating and feedback, and for a high rating opens the Play Store prompt.
 */
package eu.ixmevik.delfi.features.rateapp

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.widget.Toast
import android.view.View

import eu.ixmevik.delfi.Application
import eu.ixmevik.delfi.Preferences
import eu.ixmevik.delfi.common.createBundle

import kotlinx.android.synthetic.main.rate_app_dialog.view.*

import lv.delfi.R

class RateAppDialogFragment : DialogFragment() {

    companion object {

        private val TAG = RateAppDialogFragment::class.java.simpleName

        fun instance(style: RateAppStyle) = RateAppDialogFragment().apply {
            arguments = createBundle {
                putSerializable("style", style)
            }
        }
    }

    private lateinit var dialogView: View

    val preferences: Preferences
        get() = Preferences(Application.getInstance())

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        // The fragment must be created through instance, because the arguments are force-unwrapped
        // and cast to RateAppStyle.
        val style = arguments!!.get("style") as RateAppStyle

        // inflate user view
        val layout = when (style) {
            RateAppStyle.NORMAL -> R.layout.rate_app_dialog
            RateAppStyle.FANCY -> R.layout.rate_app_dialog_fancy
        }

        dialogView = activity!!.layoutInflater.inflate(layout, null)
        builder.setView(dialogView)

        setUpView()

        // The user must choose a button, because a back press or a tap outside does not close the
        // dialog.
        setCancelable(false)

        val dialog = builder.create()

        if (style == RateAppStyle.FANCY) {
            val window = dialog.window!!
            window.attributes.windowAnimations = R.style.rateAppDialogAnimations
        }

        return dialog
    }

    private fun setUpView() {
        dialogView.neverButton.setOnClickListener {
            preferences.setIsRateAppPermanentlyDisabled()

            RateAppTracker.neverRateApp()
            dismiss()
        }

        dialogView.laterButton.setOnClickListener {
            preferences.setRateAppDelayDate()

            RateAppTracker.delayRateApp()
            dismiss()
        }

        dialogView.submitButton.setOnClickListener { onSubmitClicked() }
        dialogView.submitButton.isEnabled = false

        dialogView.ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            onRatingChanged(rating.toInt())
        }
    }

    private fun onRatingChanged(rating: Int) {
        dialogView.submitButton?.isEnabled = true
        // Ratings of 4 or 5 hide the feedback field, and lower ones show it.
        dialogView.feedbackEditText?.visibility = if (isRatingHigh(rating)) View.GONE else View.VISIBLE
    }

    private fun onSubmitClicked() {
        preferences.setIsRateAppPermanentlyDisabled()

        // The float rating is truncated, so 3.9 becomes 3 and counts as low.
        val rating = dialogView.ratingBar.rating.toInt()
        val feedback = dialogView.feedbackEditText.text?.toString()

        submitFeedback(rating, feedback)

        if (isRatingHigh(rating)) {
            // The prompt is shown before dismiss(), while this fragment's fragmentManager is still
            // available.
            askForGooglePlayStoreRating()
        }

        dismiss()
    }

    private fun askForGooglePlayStoreRating() {
        RateGooglePlayDialogFragment.instance.show(fragmentManager, "RateGooglePlayDialog")
    }

    private fun submitFeedback(rating: Int, feedback: String?) {
        Toast.makeText(context, getString(R.string.message_feedback_thank), Toast.LENGTH_LONG).show()
        RateAppTracker.submitFeedback(rating, feedback)
    }

    private fun isRatingHigh(rating: Int): Boolean {
        // For integers this matches the stars >= 4 check in RateAppTracker.submitFeedback.
        return rating > 3
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
