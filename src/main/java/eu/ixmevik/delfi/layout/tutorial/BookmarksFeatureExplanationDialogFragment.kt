/*
 * Shows a dialog explaining the bookmarks feature, with one "got it" button; newInstance takes no
 * arguments, so the message is fixed and onCreateDialog builds the whole dialog each time it is
 * asked.
 */
package eu.ixmevik.delfi.layout.tutorial

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import lv.delfi.R

class BookmarksFeatureExplanationDialogFragment : DialogFragment() {
    companion object {
        @JvmStatic
        fun newInstance() = BookmarksFeatureExplanationDialogFragment()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)

        builder.setMessage(R.string.description_bookmarks_feature_explanation)

        builder.setPositiveButton(R.string.got_it, null)
        // Turns off dismissal by back press and by touching outside, so only the button, whose
        // null listener still dismisses by AlertDialog's default, closes it.
        isCancelable = false

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
