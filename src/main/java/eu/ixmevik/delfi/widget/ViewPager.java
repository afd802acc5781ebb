/*
 * ViewPager that keeps small horizontal drags over plain WebViews with the web content and shrinks
 * the reported size by the page margin. It also swallows argument errors thrown while intercepting
 * touches.
 */
package eu.ixmevik.delfi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class ViewPager extends android.support.v4.view.ViewPager {
    private final int threshold = this.getThreshold();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getThreshold() {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        float density = getContext().getResources().getDisplayMetrics().density;

        // Touch slop is divided by density and then by 1.5; for example, slop 24 at density 3
        // gives 5.
        return (int) (slop / density / 1.5);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Because && binds tighter than ||, a WebView that is not an InterceptWebView claims the
        // scroll when |dx| is below threshold; otherwise the base check decides.
        return v instanceof WebView &&
                !(v instanceof InterceptWebView) &&
                Math.abs(dx) < threshold ||
                super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w - getPageMargin(), h, oldw - getPageMargin(), oldh);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // On IllegalArgumentException the event is left uninterpreted and passes on to the
            // children.
            return false;
        }
    }
}
