/*
 * Renders a newsletter sign-up row inside a preference list: a description, an email field, a
 * subscribe button and an optional terms-of-service checkbox with a link. All wiring happens in
 * onBindViewHolder, which looks up the views, fills them from the stored strings and attaches
 * listeners. The button is enabled only while the field holds text matching the platform email
 * pattern. Tapping it is the only path to the base Preference click handling, and that path is
 * gated by the terms checkbox when the checkbox is visible. After the first layout pass, the row
 * copies padding from a title view elsewhere in the list.
 */
package eu.ixmevik.delfi.widget;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.ixmevik.delfi.R;

public class NewsletterPreference extends Preference {

    /**
     * Padding copied from a list title view at first layout; any side the title reports as zero
     * keeps its previous value, which starts at 0.
     */
    private int mPaddingTop;
    private int mPaddingBottom;
    private int mPaddingRight;
    private int mPaddingLeft;

    private TextView descriptionTextView;
    private EditText subscribeEmail;
    private Button subscribeButton;
    private CheckBox tosCheckbox;
    private LinearLayout tosContainer, subscribeContainer;
    private TextView tosUrlTextView;

    /**
     * Values applied at each bind: description and buttonTitle only when non-null, and the terms
     * link only when both termsUrl and termsText are non-empty.
     */
    private String description, buttonTitle, email, termsUrl, termsText;

    /**
     * The empty body keeps a tap anywhere on the row from firing the preference's click handling;
     * only the base call inside the button listener does.
     */
    @Override
    public void performClick() {
        // Clicks are handled by the subscribe button.
    }

    /**
     * Passes a null context to Preference; the button's own context serves when it is tapped.
     */
    protected NewsletterPreference() {
        super(null);
    }

    /**
     * View lookups and listeners are redone on every bind, and each call replaces the stored view
     * references with those from the given holder.
     */
    @Override
    public void onBindViewHolder(final PreferenceViewHolder view) {
        Log.d("KKK", "BINDERA");
        descriptionTextView = (TextView) view.findViewById(R.id.description_textview);
        subscribeContainer = (LinearLayout) view.findViewById(R.id.subscribeContainer);
        subscribeButton = (Button) view.findViewById(R.id.subscribe_button);
        tosContainer = (LinearLayout) view.findViewById(R.id.tosContainer);
        tosCheckbox = (CheckBox) view.findViewById(R.id.tos_checkbox);
        tosUrlTextView = (TextView) view.findViewById(R.id.tosUrlTextView);

        if (description != null)
            descriptionTextView.setText(description);

        subscribeEmail = (EditText) view.findViewById(R.id.subscribe_email);
        subscribeEmail.setText(email);

        // Padding depends on a measured neighbour view, so it is deferred until the first global
        // layout after binding.
        descriptionTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Ensure you call it only once :
                descriptionTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // This expects the description's grandparent to be the RecyclerView; findViewById
                // then returns the first android.R.id.title in the list, for example another
                // preference's title.
                RecyclerView recyclerView = (RecyclerView) descriptionTextView.getParent().getParent();
                if (recyclerView != null) {
                    View preferenceLayoutView = recyclerView.findViewById(android.R.id.title);
                    if (preferenceLayoutView != null) {
                        // Only positive paddings are copied, so a title with left padding 48 and
                        // top padding 0 sets mPaddingLeft to 48 and leaves mPaddingTop unchanged.
                        if (preferenceLayoutView.getPaddingLeft() > 0)
                            mPaddingLeft = preferenceLayoutView.getPaddingLeft();

                        if (preferenceLayoutView.getPaddingTop() > 0)
                            mPaddingTop = preferenceLayoutView.getPaddingTop();

                        if (preferenceLayoutView.getPaddingRight() > 0)
                            mPaddingRight = preferenceLayoutView.getPaddingRight();

                        if (preferenceLayoutView.getPaddingBottom() > 0)
                            mPaddingBottom = preferenceLayoutView.getPaddingBottom();

                    }
                }

                descriptionTextView.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
                subscribeContainer.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
                tosContainer.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingTop);
            }
        });


        subscribeEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                    subscribeButton.setClickable(true);
                    subscribeButton.setEnabled(true);
                    subscribeButton.setBackgroundResource(lv.delfi.R.drawable.btn_primary);
                } else {
                    // Disabling runs only while the button is both enabled and clickable, so
                    // repeated invalid keystrokes don't reset the background each time.
                    if(subscribeButton.isEnabled() && subscribeButton.isClickable()) {
                        subscribeButton.setClickable(false);
                        subscribeButton.setEnabled(false);
                        subscribeButton.setBackgroundResource(lv.delfi.R.drawable.btn_primary_disabled);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        subscribeEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and consumes the action; other actions return false and
                // fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        if (buttonTitle != null)
            subscribeButton.setText(buttonTitle);

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms gate applies only while the checkbox is visible; if the box is
                // unchecked, a toast is shown instead of the click.
                if(tosCheckbox.getVisibility() == View.VISIBLE) {
                    if(tosCheckbox.isChecked())
                        NewsletterPreference.super.performClick();
                    else
                        Toast.makeText(subscribeButton.getContext(),
                                v.getContext().getResources().getString(lv.delfi.R.string.preferences_newsletter_must_accept_tos), Toast.LENGTH_LONG).show();
                } else {
                    NewsletterPreference.super.performClick();
                }

                // Runs whether or not the click was accepted, and closes the keyboard.
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // Tos:
        if(!TextUtils.isEmpty(termsUrl) && !TextUtils.isEmpty(termsText)) {
            // The container is made visible only here; otherwise it keeps the visibility that the
            // layout gave it.
            tosContainer.setVisibility(View.VISIBLE);
            // Builds an anchor so the terms text shows as a link; the movement method set below
            // lets a tap open it.
            tosUrlTextView.setText(Html.fromHtml("<a href='"+termsUrl+"'>"+termsText+"</a>"));
            tosUrlTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Default button state:
        if (!TextUtils.isEmpty(subscribeEmail.getText()) && Patterns.EMAIL_ADDRESS.matcher(subscribeEmail.getText()).matches()) {
            subscribeButton.setClickable(true);
            subscribeButton.setEnabled(true);
            subscribeButton.setBackgroundResource(lv.delfi.R.drawable.btn_primary);
        } else {
            subscribeButton.setClickable(false);
            subscribeButton.setEnabled(false);
            subscribeButton.setBackgroundResource(lv.delfi.R.drawable.btn_primary_disabled);
        }

        super.onBindViewHolder(view);
    }

}
