/*
 * Decides when to show two one-time bookmark hints, then shows them: a tap-target highlight on a
 * given view and an explanation dialog. Each shouldShow check needs the LocalConfig flag on and
 * the matching Preferences flag unset. The discovery hint also needs the bookmarks table to be
 * empty. Each show method records its flag before displaying, and it does no checks of its own, so
 * callers must call the matching shouldShow first.
 */
package eu.ixmevik.delfi.layout.tutorial;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import eu.ixmevik.delfi.LocalConfig;
import eu.ixmevik.delfi.Preferences;
import eu.ixmevik.delfi.sqllite.DbHelper;

import lv.delfi.R;

public class BookmarksFeatureTutorialManager {

    private FragmentActivity mActivity;

    public BookmarksFeatureTutorialManager(FragmentActivity activity) {
        mActivity = activity;
    }

    public boolean shouldShowDiscovery() {
        return LocalConfig.isBookmarksFeatureDiscoveryEnabled()
                && !showedDiscovery()
                && DbHelper.getInstance(mActivity).isBookmarksEmpty();
    }

    public void showDiscovery(final View actionView) {
        // The flag is saved before the overlay appears, so a hint that is dismissed at once, or
        // never finishes showing, still counts as shown and is not offered again.
        setDiscoveryShowed();

        TapTargetView.showFor(mActivity,
                TapTarget.forView(actionView,
                        mActivity.getString(R.string.title_bookmarks_feature_discovery),
                        mActivity.getString(R.string.description_bookmarks_feature_discovery))
                        .outerCircleColor(R.color.primary)
                        .transparentTarget(true)
                        .cancelable(true),
                new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);

                        // After the default target-click handling, a click is forwarded to the
                        // real view, so tapping the highlight also runs that view's own action.
                        actionView.performClick();
                    }
                });
    }

    public boolean shouldShowExplanation() {
        return LocalConfig.isBookmarksFeatureDiscoveryEnabled()
                && !showedExplanation();
    }

    public void showExplanation() {
        setExplanationShowed();

        BookmarksFeatureExplanationDialogFragment.newInstance()
                .show(mActivity.getSupportFragmentManager(), "BOOKMARKS_DESCRIPTION");
    }

    /**
     * Each preference helper builds a new Preferences over the activity; this class keeps no flag
     * state of its own.
     */
    private boolean showedDiscovery() {
        return new Preferences(mActivity).isBookmarksFeatureDiscoveryShowed();
    }

    private void setDiscoveryShowed() {
        new Preferences(mActivity).setBookmarksFeatureDiscoveryShowed();
    }

    private boolean showedExplanation() {
        return new Preferences(mActivity).isBookmarksFeatureExplanationShowed();
    }

    private void setExplanationShowed() {
        new Preferences(mActivity).setBookmarksFeatureExplanationShowed();
    }
}
