/*
 * Animates ViewPager page changes. The page on the left stays fixed at full size, while the page
 * on the right is held in place against the swipe, fading and shrinking to 75 percent as it moves
 * away.
 */
package eu.ixmevik.delfi;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1)
            view.setAlpha(0);
        else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            view.setAlpha(1 - position);
            // The negative offset cancels the pager's own slide, so the page stays in place and
            // only fades and scales.
            view.setTranslationX(pageWidth * -position);

            // Scale runs from 1 at position 0 to 0.75 at position 1; at 0.5 it is 0.875, with
            // alpha 0.5.
            float scale = (1 - Math.abs(position)) * 0.25f + 0.75f;
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else
            view.setAlpha(0);
    }
}
