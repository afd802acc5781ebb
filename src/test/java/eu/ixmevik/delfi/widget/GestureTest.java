/*
 * Robolectric tests that drive the app's web view subclasses with made-up drags and check what
 * reaches a recording parent. Each test builds its view, wraps it in a Parent, which measures and
 * lays it out at 400x400, and then feeds it events through drag. The test then checks the Parent's
 * lists or the counters of a swipe listener. drag calls onTouchEvent directly, so no parent gets
 * an onInterceptTouchEvent pass during these drags.
 */
package eu.ixmevik.delfi.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The web views' own gestures: touch areas, nested scrolling and swipes between articles. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A parent that notes what its child asks of it. */
    private static class Parent extends FrameLayout {
        /**
         * One entry for each requestDisallowInterceptTouchEvent call, in order; the override does
         * not pass the request further up.
         */
        final List<Boolean> disallowed = new ArrayList<>();
        /**
         * Holds the dyConsumed of each nested scroll, so a page that scrolled up by 30 pixels
         * records -30.
         */
        final List<Integer> consumedByChild = new ArrayList<>();

        Parent(Context context, View child) {
            super(context);
            addView(child);
            // addView gave the child match-parent size, so after this layout the child is also
            // 400x400 and can scroll.
            measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
            layout(0, 0, 400, 400);
        }

        @Override public void requestDisallowInterceptTouchEvent(boolean disallow) {
            disallowed.add(disallow);
        }

        /**
         * Accepting every nested scroll lets the child's nested scroll calls reach onNestedScroll
         * below.
         */
        @Override public boolean onStartNestedScroll(View child, View target, int axes) {
            return true;
        }

        @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            consumedByChild.add(dyConsumed);
        }
    }

    /**
     * points holds x,y pairs: the first pair is the DOWN, each later pair a MOVE, and the last
     * pair is sent again as the UP. At least one pair is needed. Times step 10 ms per array index:
     * four values give DOWN at 0, MOVE at 20 and UP at 40.
     */
    private static void drag(View view, float... points) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            view.onTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 10 * points.length, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], 0));
    }

    @Test
    public void aTouchAreaForOneAxisLeavesTheOtherToTheParent() {
        // The host's web view has no frame of its own: this one fills the screen's top 400x400.
        InterceptWebView page = new InterceptWebView(context, null) {
            @Override public boolean getGlobalVisibleRect(android.graphics.Rect rect, android.graphics.Point offset) {
                rect.set(0, 0, 400, 400);
                return true;
            }
        };
        InterceptWebView.TouchArea area = new InterceptWebView.TouchArea();
        // Only the horizontal axis is marked as the page's; the view reads this object from its
        // tag.
        area.x = true;
        page.setTag(eu.ixmevik.delfi.R.id.touch_area, area);
        Parent parent = new Parent(context, page);

        // A vertical drag of 60 pixels.
        drag(page, 200, 100, 200, 160);
        assertEquals("a vertical drag is the parent's", List.of(false), parent.disallowed);
        // Clearing keeps the next assertion to the second drag's requests.
        parent.disallowed.clear();
        drag(page, 100, 200, 160, 200);
        assertEquals("a horizontal drag is the page's", List.of(true), parent.disallowed);
    }

    @Test
    public void aDragPastTheTopReportsWhatThePageScrolled() {
        NestedScrollWebView page = new NestedScrollWebView(context, null);
        Parent parent = new Parent(context, page);
        page.scrollTo(0, 30);

        // Dragging down 50 pixels asks to scroll up by 50, but only the 30 already scrolled can be
        // taken.
        drag(page, 100, 100, 100, 150);
        assertEquals("the page scrolled 30 of the 50 up", List.of(-30), parent.consumedByChild);
    }

    @Test
    public void oneDragSwipesOnce() {
        SwipeWebView article = new SwipeWebView(context, null) {
            // The page always reports that it can still scroll vertically while the horizontal
            // drags below run.
            @Override public boolean canScrollVertically(int direction) {
                return true;
            }
        };
        new Parent(context, article);
        int[] swipes = new int[2];
        article.setSwipeListener(new SwipeWebView.SwipeListener() {
            @Override public void onSwipeBack() {
                swipes[0]++;
            }

            @Override public void onSwipeForward() {
                swipes[1]++;
            }
        });

        // A leftward drag of 280 pixels in moves of 100, 100 and 80 must count as one forward
        // swipe, not one per move.
        drag(article, 300, 100, 200, 100, 100, 100, 20, 100);
        assertEquals(1, swipes[1]);
        // A rightward drag of 200 pixels in two moves counts as one back swipe.
        drag(article, 20, 100, 120, 100, 220, 100);
        assertEquals(1, swipes[0]);
    }
}
