/*
 * Asks the hint activity to validate its form again after every edit to the message, ignoring what
 * the edit was.
 */
package eu.ixmevik.delfi.layout.hint;

import android.text.Editable;
import android.text.TextWatcher;

import eu.ixmevik.delfi.layout.HintActivity;

/**
 * Re-checks the hint form whenever the message text changes.
 */
public class MessageChanged implements TextWatcher {
    private final HintActivity activity;

    public MessageChanged(HintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // By this point the Editable already holds the new text, so validation sees the current
        // message.
        activity.validate();
    }
}
