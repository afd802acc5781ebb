/*
 * A WebView that lets a tagged region claim drag gestures from its parent. A TouchArea stored
 * under the tag R.id.touch_area gives insets in dp and the allowed axes. On each move inside the
 * inset rectangle, the view tells the parent whether to stop intercepting. Two GestureDetectors
 * decide this by classifying the drag as mostly horizontal or mostly vertical. With no tag, or
 * with both axes false, the parent's interception is left untouched.
 */
package eu.ixmevik.delfi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import eu.ixmevik.delfi.R;

public class InterceptWebView extends WebView {
    /**
     * Field initializers run after the superclass constructor, so getContext and getResources are
     * available here.
     */
    private GestureDetector xDetector = xDetector();
    private GestureDetector yDetector = yDetector();
    private float           density    = getContext().getResources().getDisplayMetrics().density;

    public InterceptWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always intercepting means child views never get touches; every event goes to this view's
        // onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchArea area = getTouchArea();
        // The detectors see each gesture from its down event, so scroll distances start there.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            xDetector.onTouchEvent(event);
            yDetector.onTouchEvent(event);
        }
        // Only move events change the parent's interception; down, up and cancel leave it as it
        // was.
        boolean shouldIntercept = area != null && area.isEnabled()
                && (event.getAction() == MotionEvent.ACTION_MOVE);
        if (shouldIntercept && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(isDisallowIntercept(event, area));
        }
        return super.onTouchEvent(event);
    }

    private boolean isDisallowIntercept(MotionEvent event, TouchArea area) {
        // Touches outside the inset rectangle return false, which lets the parent intercept.
        if (!insideBounds(event, area)) return false;
        if (area.x && area.y) return true;
        // The detectors only see down and move events. Their onScroll results say which direction
        // this move leans.
        boolean x = this.xDetector.onTouchEvent(event);
        boolean y = this.yDetector.onTouchEvent(event);
        // If neither detector reports a scroll, as on an early move within touch slop, the parent
        // is blocked. For example, distX 2 and distY 10 give x false and y true, so the parent is
        // blocked only when area.y is set.
        return (!(x || y)) || (area.x && x) || (area.y && y);
    }

    private boolean insideBounds(MotionEvent event, TouchArea area) {
        Rect rect = webViewRect(area);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private Rect webViewRect(TouchArea area) {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        addSlop(rect, area);
        return rect;
    }

    /**
     * Insets are in dp and multiplied by density: a top inset of 10 at density 2 moves the top
     * edge down 20 px. Negative values grow the rectangle instead.
     */
    private void addSlop(Rect rect, TouchArea area) {
        rect.top += (area.top * this.density);
        rect.left += (area.left * this.density);
        rect.right -= (area.right * this.density);
        rect.bottom -= (area.bottom * this.density);
    }

    private TouchArea getTouchArea() {
        return (TouchArea) getTag(R.id.touch_area);
    }

    private GestureDetector xDetector() {
        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
                // True when the horizontal distance is more than half the vertical: distX 10 and
                // distY 15 pass, because 10 > 7.5.
                return (Math.abs(distX) > (Math.abs(distY) / 2));
            }
        });
        // A finger held still before it moves still scrolls.
        detector.setIsLongpressEnabled(false);
        return detector;
    }

    private GestureDetector yDetector() {
        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
                return (Math.abs(distY) > (Math.abs(distX) / 2));
            }
        });
        // A finger held still before it moves still scrolls.
        detector.setIsLongpressEnabled(false);
        return detector;
    }

    /**
     * Insets in dp from each edge of the visible rect, plus the axes along which this view keeps
     * the gesture; with neither axis set the area is disabled.
     */
    public static class TouchArea {
        public int     left;
        public int     right;
        public int     top;
        public int     bottom;
        public boolean x;
        public boolean y;

        public boolean isEnabled() {
            return x || y;
        }
    }
}
