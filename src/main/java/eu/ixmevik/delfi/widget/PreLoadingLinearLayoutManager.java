/*
 * Linear layout manager that lays out an extra screen height of items beyond the visible area, so
 * those items are prepared before they scroll into view.
 */
package eu.ixmevik.delfi.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

public class PreLoadingLinearLayoutManager extends LinearLayoutManager {

    private int extraLayoutSpace = -1;

    public PreLoadingLinearLayoutManager(Context context) {
        super(context);

        Point size = new Point();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        w.getDefaultDisplay().getSize(size);
        // Height of the default display in pixels, returned as the off-screen layout margin for
        // every layout pass.
        extraLayoutSpace = size.y;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace;
    }

    @Override public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
