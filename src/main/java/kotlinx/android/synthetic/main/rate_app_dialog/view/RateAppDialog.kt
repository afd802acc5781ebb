// The view properties that Kotlin's synthetic view binding generates for rate_app_dialog (the
// fancy layout holds the same ids).
package kotlinx.android.synthetic.main.rate_app_dialog.view

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import lv.delfi.R

val View.neverButton: Button get() = findViewById(R.id.neverButton)!!
val View.laterButton: Button get() = findViewById(R.id.laterButton)!!
val View.submitButton: Button get() = findViewById(R.id.submitButton)!!
val View.ratingBar: RatingBar get() = findViewById(R.id.ratingBar)!!
val View.feedbackEditText: EditText get() = findViewById(R.id.feedbackEditText)!!
