/*
 * A GridLayout placed in a RecyclerView that sizes itself to the parent's visible height minus the
 * action bar height and arranges exactly four children as equal cells of a 2x2 grid. For any
 * package name other than the four listed, onMeasure starts a Glide load of a background drawable
 * at the measured size. The Glide callback stores the bitmap and invalidates, and dispatchDraw
 * then paints it behind the children.
 */
package eu.ixmevik.delfi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class CustomGridLayout extends GridLayout {
    /**
     * Stays null until Glide delivers a bitmap; until then dispatchDraw draws only the children.
     */
    private Bitmap mBitmap = null;
    private Paint  paint   = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();

        // The parent is cast to RecyclerView, so any other parent type throws ClassCastException
        // here.
        Rect rect = new Rect();
        ((RecyclerView) getParent()).getDrawingRect(rect);

        int abSize = 0;
        
        // If the theme does not resolve actionBarSize, abSize stays 0 and the full parent height
        // is used. For example, a parent 1920 px tall with a 168 px action bar gives a height of
        // 1752.
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(lv.delfi.R.attr.actionBarSize, tv, true))
        {
            abSize = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        setMeasuredDimension(measuredWidth, rect.height() - abSize);

        // This branch runs on every measure pass, so each onMeasure call issues a new Glide
        // request.
        if (!(getContext().getPackageName().equals("lv.delfi") || getContext().getPackageName().equals("lv.delfi.ru")
                || getContext().getPackageName().equals("lt.delfi") || getContext().getPackageName().equals("lt.delfi.ru"))) {
            Glide.with(getContext())
                    .load(lv.delfi.R.drawable.mydelfi_bg)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .into(new SimpleTarget<Bitmap>(measuredWidth, rect.height() - abSize) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            mBitmap = resource;
                            invalidate();
                        }
                    });
        }
    }

    // Places the four children in a 2x2 grid of equal cells
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("CustomGridLayout", "onLayout(...)");
        int childCount = getChildCount();
        // Any other child count throws, including 0 while children are still being added.
        if (childCount != 4) {
            throw new IllegalStateException("GridLayout must have 4 children");
        }

        int width = getWidth();
        int height = getHeight();
        // Integer division: a width of 1081 gives cells 540 px wide, leaving the last pixel column
        // empty.
        int cellWidth = width / 2;
        int cellHeight = height / 2;
        int column = 0;
        int row = 0;

        // Children are placed in row-major order: index 0 top-left, 1 top-right, 2 bottom-left and
        // 3 bottom-right.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childLeft = cellWidth * column;
            int childTop = cellHeight * row;
            child.layout(childLeft, childTop, childLeft + cellWidth, childTop + cellHeight);
            if (++column == 2) {
                row++;
                column = 0;
            }
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw, so the bitmap sits under the children.
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, paint);
        }
        super.dispatchDraw(canvas);
    }
}
