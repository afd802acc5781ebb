package eu.ixmevik.delfi.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

/**
 * Grid twin of PreLoadingLinearLayoutManager: lays out items up to one screen height beyond the
 * visible area, so cells are created before they scroll into view.
 */
public class PreLoadingGridLayoutManager extends GridLayoutManager {

    private int extraLayoutSpace = -1;

    public PreLoadingGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);

        Point size = new Point();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        w.getDefaultDisplay().getSize(size);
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
