/*
 * A Preference that, when bound, shows linkText underlined across its full length in the
 * R.id.language TextView and then lets the base class bind the rest of the row.
 */
package eu.ixmevik.delfi.widget;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import eu.ixmevik.delfi.R;

public class LanguagePreference extends Preference {
    private String linkText;

    protected LanguagePreference() {
        super(null);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        TextView textView = (TextView) holder.findViewById(R.id.language);
        // When linkText is null, the TextView keeps whatever text the layout gives it.
        if (this.linkText != null) {
            SpannableString underLineLinkText = new SpannableString(this.linkText);
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either end from being underlined.
            underLineLinkText.setSpan(new UnderlineSpan(), 0, this.linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(underLineLinkText);
        }
        super.onBindViewHolder(holder);
    }

}
