/*
 * WebView that turns a mostly horizontal drag into a single back or forward callback, while zoom
 * and ordinary scrolling stay with the base view. Touch events go to a gesture detector only when
 * a listener is set and swiping is allowed. Swiping is off while the page is scaled, while it can
 * scroll sideways, or when it cannot scroll vertically at all. Any event the detector does not
 * consume falls through to the WebView's own handling.
 */
package eu.ixmevik.delfi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class SwipeWebView extends WebView {
    /**
     * Built during field initialisation, which runs after the WebView constructor has supplied a
     * context.
     */
    private GestureDetector gestureDetector = createGestureDetector();

    private SwipeListener swipeListener;

    public float scale;

    public SwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WebSettings settings = getSettings();

        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
    }

    private GestureDetector createGestureDetector() {
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        final float density = getContext().getResources().getDisplayMetrics().density;

        // Scaled touch slop is already in pixels and is multiplied by density again; for example,
        // slop 24 at density 3 gives 72 px per scroll event.
        final int minDistance = (int) (viewConfiguration.getScaledTouchSlop() * density);
        final int maxOffPath = viewConfiguration.getScaledPagingTouchSlop();

        return new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            // Set once a gesture has swiped, so one drag swipes once.
            private boolean swiped;

            @Override
            public boolean onDown(MotionEvent e) {
                swiped = false;
                // Returning false lets the down event reach the WebView, so taps and normal
                // scrolling still start.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float absX = Math.abs(velocityX);
                float absY = Math.abs(velocityY);

                // Consumes a fling whose horizontal speed is more than twice its vertical speed,
                // so the WebView does not fling it as well.
                return absX / 2 > absY;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float absX = Math.abs(distanceX);
                float absY = Math.abs(distanceY);

                // distanceX and distanceY are per-event deltas, not totals, so each scroll step is
                // judged alone; the first step that qualifies fires the callback for the drag.
                if (absX / 2 > absY && absY < maxOffPath) {
                    if (absX > minDistance && !swiped) {
                        swiped = true;
                        // A positive distanceX means the finger moved left, which counts as
                        // forward.
                        if (distanceX > 0) {
                            swipeListener.onSwipeForward();
                        } else {
                            swipeListener.onSwipeBack();
                        }
                    }

                    return true;
                }

                return false;
            }
        });
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipeDisabled()) {
            return super.onTouchEvent(event);
        }

        boolean handled = false;

        if (swipeListener != null) {
            handled = gestureDetector.onTouchEvent(event);
        }

        return handled || super.onTouchEvent(event);
    }

    private boolean isSwipeDisabled() {
        return isScaled()
                || canScrollHorizontally(-1)
                || canScrollHorizontally(1)
                || (!canScrollVertically(1) && !canScrollVertically(-1));
    }

    private boolean isScaled() {
        // scale is a public field set from outside; any positive value turns swiping off.
        return scale > 0.0f;
    }

    public interface SwipeListener {
        void onSwipeBack();

        void onSwipeForward();
    }
}
