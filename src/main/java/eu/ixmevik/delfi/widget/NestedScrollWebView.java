/*
 * A WebView that acts as a nested scrolling child, so a nested scrolling parent can take part of
 * each vertical drag. The NestedScrollingChild methods all delegate to a
 * NestedScrollingChildHelper. onTouchEvent offers each move's delta to the parent first and passes
 * the event to the WebView. When the finger moves down, it reports to the parent the part the
 * WebView could not scroll past its top. nestedOffsetY adds up how far the parent has moved this
 * view, so the coordinates stay consistent.
 */
package eu.ixmevik.delfi.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    /**
     * Reused output arrays: scrollOffset receives how far this view moved in its window, and
     * scrollConsumed receives how much the parent took.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private int nestedOffsetY;
    private NestedScrollingChildHelper helper;
    private int lastY;

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        helper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return helper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return helper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        helper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return helper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return helper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return helper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return helper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return helper.dispatchNestedPreFling(velocityX, velocityY);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int action = MotionEventCompat.getActionMasked(event);
        // Reset before the offset is applied, so a new gesture starts unshifted.
        if (action == MotionEvent.ACTION_DOWN) nestedOffsetY = 0;
        int y = (int) event.getY();
        // Shifts the event by the total movement so far, so the WebView sees coordinates as if the
        // view had not moved.
        event.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            {
                result = super.onTouchEvent(event);
                lastY = y;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // Positive when the finger moves up: lastY 500 and y 480 give 20.
                int deltaY = lastY - y;
                int oldY = getScrollY();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);

                // The parent may take part of the delta first; if it consumes 12 of 20, then 8
                // remains for the checks below.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    event.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                result = super.onTouchEvent(event);
                // The next delta is measured against y corrected by the parent's shift, so a
                // moving view does not count as finger movement.
                lastY = y - scrollOffset[1];

                // Only downward finger moves report leftovers. oldY was read before
                // super.onTouchEvent, so with oldY 30 and deltaY -50 the WebView can consume -30,
                // and -20 is offered to the parent.
                if (deltaY < 0) {
                    int newScrollY = Math.max(0, oldY + deltaY);
                    int dyConsumed = newScrollY - oldY;
                    int dyUnconsumed = deltaY - dyConsumed;
                    if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                        event.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                        lastY -= scrollOffset[1];
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                result = super.onTouchEvent(event);
                // Ends the nested scroll on both up and cancel, so the parent is not left waiting.
                stopNestedScroll();
                break;
            }
        }

        return result;
    }
}
