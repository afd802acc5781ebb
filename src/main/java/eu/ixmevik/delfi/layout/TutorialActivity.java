/*
 * Shows a swipeable tutorial whose slides depend on two saved flags, and turns both flags off once
 * the user finishes it. The activity's ViewPager is fed by TutorialPagerAdapter, which builds a
 * fixed list of Slide resource triples when it is created and adds one empty DummyFragment page
 * after them. Each TutorialFragment gets its slide through argument keys and reaches back into the
 * activity's pager field to step forward or to call closeTutorial. The tutorial ends either when a
 * close button is pressed or when the user swipes onto the trailing empty page, which the page
 * listener detects.
 */
package eu.ixmevik.delfi.layout;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import eu.ixmevik.delfi.Application;
import eu.ixmevik.delfi.DepthPageTransformer;
import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.Preferences;

import java.util.ArrayList;
import java.util.List;

import lv.delfi.R;

/**
 * Hosts the tutorial pager and owns the exit path that clears both tutorial flags and returns to
 * the parent activity.
 */
public class TutorialActivity extends FragmentActivity {

    /**
     * Shared with every TutorialFragment through getTutorial, so buttons can move the pager to
     * another page.
     */
    private ViewPager tutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        tutorial = (ViewPager) findViewById(eu.ixmevik.delfi.R.id.tutorial);
        tutorial.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), this));
        tutorial.setPageTransformer(true, new DepthPageTransformer());
        tutorial.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The count is the slide count plus one, so count minus 2 is the last real slide
                // and only the trailing empty page gets past this check. With 6 slides the count
                // is 7, and landing on position 6 closes the tutorial.
                if (position > tutorial.getAdapter().getCount() - 2)
                    closeTutorial();
            }
        });
    }

    /**
     * Clears both tutorial flags whichever part was shown, so neither part appears again on later
     * launches. It then starts the parent activity declared for this one, together with that
     * activity's parent back stack.
     */
    private void closeTutorial() {
        // Disable the tutorial
        new Preferences(this).setTutorialEnabled(false);

        // Disable the second part of tutorial too
        new Preferences(this).setTutorial2Enabled(false);

        Intent intent = NavUtils.getParentActivityIntent(this);
        TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities();
    }

    @Override
    public void onBackPressed() {
        // Back moves to the previous slide; only from the first slide does it leave through the
        // default handling.
        if (tutorial.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            tutorial.setCurrentItem(tutorial.getCurrentItem() - 1);
        }
    }

    /**
     * Renders one slide from arguments set by TutorialPagerAdapter.getItem: the image and text
     * resource ids, the button's string id, a 1-based page number and the page total.
     */
    public static class TutorialFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Captured for the click listener below; this relies on the host being a
            // TutorialActivity whose pager was already set in onCreate.
            final ViewPager tutorial = getTutorial();
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial, container, false);

            // Image
            ImageView image = (ImageView) layout.findViewById(eu.ixmevik.delfi.R.id.tutorial_image);
            // The height is set to the screen width in pixels, so the image area is a full-width
            // square.
            image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getDisplayWidth()));
            Glide.with(getContext()).load(getArguments().getInt("image")).into(image);

            // Text
            TextView text = (TextView) layout.findViewById(eu.ixmevik.delfi.R.id.tutorial_text);
            text.setText(getFormattedText(getString(getArguments().getInt("text"))));

            // Button
            final Button button = (Button) layout.findViewById(eu.ixmevik.delfi.R.id.tutorial_button);
            int buttonText = getArguments().getInt("button");
            button.setText(buttonText);

            // The button's role comes from its label: only the tutorial_next string advances, and
            // any other label closes. The adapter therefore marks the last slide of each part by
            // giving it tutorial_close.
            final boolean hasNext = buttonText == R.string.tutorial_next;
            if (hasNext) {
                button.setCompoundDrawables(null, null, nextIcon(), null);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasNext) {
                        tutorial.setCurrentItem(tutorial.getCurrentItem() + 1);
                    } else {
                        ((TutorialActivity) getActivity()).closeTutorial();
                    }
                }
            });

            // Pages
            float density = getContext().getResources().getDisplayMetrics().density;
            // Each dot is 24 dp, converted to pixels by density; at density 2.0 a dot is 48 by 48
            // px. One params object is shared by every dot.
            ActionBar.LayoutParams params = new ActionBar.LayoutParams((int) (density * 24), (int) (density * 24));
            LinearLayout pages = (LinearLayout) layout.findViewById(eu.ixmevik.delfi.R.id.tutorial_pages);

            for (int page = 0; page < getArguments().getInt("pages"); page++) {
                ImageView dot = new ImageView(getContext());
                dot.setLayoutParams(params);
                // The page argument is 1-based while the loop is 0-based, hence page + 1. On page
                // 3 of 6, the third dot is big and the other five are small.
                dot.setImageResource(getArguments().getInt("page") == page + 1 ? R.drawable.dot_big : R.drawable.dot_small);
                pages.addView(dot);
            }

            return layout;
        }

        // Resolve the image width
        private int getDisplayWidth() {
            Point size = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            return size.x;
        }

        // Change the color of spans marked up with *'s
        private SpannableString getFormattedText(String text) {
            // Asterisks are removed from the text that is displayed, while the highlight positions
            // come from the text as passed in, through Helper.markupIndexes.
            SpannableString formattedText
                    = new SpannableString(text.replaceAll("\\*", ""));
            List<Integer> indexes = Helper.markupIndexes(text);

            // Positions are read in pairs, each pair being the start and end of one highlighted
            // span, so the list must hold an even count; a lone last entry would make get(index +
            // 1) throw.
            for (int index = 0; index < indexes.size(); index += 2) {
                int start = indexes.get(index);
                int end = indexes.get(index + 1);

                formattedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                                        R.color.tutorial_highlight)), start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return formattedText;
        }

        private ViewPager getTutorial() {
            return ((TutorialActivity) getActivity()).tutorial;
        }

        private Drawable nextIcon() {
            return new IconicsDrawable(getContext())
                      .icon(GoogleMaterial.Icon.gmd_navigate_next)
                      .color(ContextCompat.getColor(getContext(), R.color.tutorial_button))
                      .sizeDp(12);
        }
    }

    /**
     * A blank page placed after the last slide; swiping onto it is what the activity's page
     * listener turns into closing the tutorial.
     */
    public static class DummyFragment extends Fragment {
        public static DummyFragment getInstance() {
            return new DummyFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Returning null gives the page no view, so it shows nothing while it is swiped in.
            return null;
        }
    }

    /**
     * Builds the slide list once, from the flags as they stand when the adapter is created; later
     * flag changes do not alter an existing adapter.
     */
    public static class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        List<Slide> slides = new ArrayList<>();

        public TutorialPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            // Add first part of tutorial if enabled
            if (Application.getInstance().preferences.isTutorialEnabled()) {
                slides.add(new Slide(R.drawable.tutorial_welcome,
                                     R.string.tutorial_slide_welcome,
                                     R.string.tutorial_next));

                slides.add(new Slide(R.drawable.tutorial_swipe,
                                     R.string.tutorial_slide_swipe,
                                     R.string.tutorial_next));

                slides.add(new Slide(R.drawable.tutorial_my_delfi,
                                     R.string.tutorial_slide_my_delfi,
                                     R.string.tutorial_next));

                slides.add(new Slide(R.drawable.tutorial_back,
                                     R.string.tutorial_slide_back,
                                     R.string.tutorial_next));

                slides.add(new Slide(R.drawable.tutorial_menu,
                                     R.string.tutorial_slide_menu,
                                     R.string.tutorial_next));

                // The last slide of part one closes the tutorial only when part two will not
                // follow; otherwise it moves on into part two.
                slides.add(new Slide(R.drawable.tutorial_share,
                                     R.string.tutorial_slide_share,
                                       Application.getInstance().preferences.isTutorial2Enabled()
                                     ? R.string.tutorial_next
                                     : R.string.tutorial_close));
            }

            // Add second part of tutorial if enabled
            if (Application.getInstance().preferences.isTutorial2Enabled()) {
                // Part two is appended after part one when both flags are on, so page numbers and
                // totals run across both parts, for example 10 slides in all.
                slides.add(new Slide(R.drawable.tutorial_dashboard,
                                     R.string.tutorial_slide_dashboard,
                                     R.string.tutorial_next));

                slides.add(new Slide(R.drawable.tutorial_bookmark,
                                     R.string.tutorial_slide_bookmarking,
                                     R.string.tutorial_next));

                slides.add(new Slide(R.drawable.tutorial_pushhistory,
                		R.string.tutorial_slide_pushhistory,
                		R.string.tutorial_next));
                
                slides.add(new Slide(R.drawable.tutorial_badge,
                                     R.string.tutorial_slide_badge,
                                     R.string.tutorial_close));
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Any position at or past the slide count, which can only be the extra last page, gets
            // the empty fragment.
            if (position >= slides.size())
                return DummyFragment.getInstance();

            Slide slide = slides.get(position);

            TutorialFragment fragment = new TutorialFragment();
            Bundle config = new Bundle();

            config.putInt("image", slide.image);
            config.putInt("text", slide.text);
            config.putInt("button", slide.button);
            config.putInt("page", position + 1);
            config.putInt("pages", slides.size());

            fragment.setArguments(config);
            return fragment;
        }

        @Override
        public int getCount() {
            // One more than the number of slides, to make room for the trailing empty page; with
            // both flags off, the pager holds only that empty page.
            return slides.size() + 1;
        }
    }

    /**
     * Holds three resource ids: a drawable, a text string and a button label string.
     */
    public static class Slide {

        int image;
        int text;
        int button;

        public Slide(int image, int text, int button) {
            this.image = image;
            this.text = text;
            this.button = button;
        }
    }

}
