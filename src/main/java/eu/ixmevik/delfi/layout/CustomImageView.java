/*
 * An ImageView that paints watermark icons over its image in a 3x3 grid of positions. It can also
 * draw a translucent delete overlay with a centered trash icon, and it handles taps on that icon
 * and on a small bottom-right bookmark strip. setWatermarksList only stores a list. The next
 * onMeasure sorts the icons into nine per-position groups and starts one Glide bitmap load per
 * icon, sized as a percentage of the measured size. Each load callback stores its bitmap on the
 * icon, and the last one to finish calls invalidate so onDraw can lay the rows out. onMeasure also
 * places the click areas, and setClipBounds/getClipBounds keep their own clip rectangle below API
 * 18, which onDraw applies.
 */
package eu.ixmevik.delfi.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import eu.ixmevik.delfi.model.Icon_v2;

import java.util.ArrayList;
import java.util.List;

import lv.delfi.R;

public class CustomImageView extends ImageView{
    /**
     * Number of watermark loads finished since the last grouping in onMeasure; compared with that
     * list's size so the view redraws once, after the final bitmap arrives.
     */
    private int iconsLoaded = 0;
    /**
     * Clip rectangle held by this class only below API 18, where setClipBounds stores it and
     * onDraw clips to it; on newer levels the platform keeps the clip and this stays null.
     */
    private Rect mClipBounds;
    /**
     * One paint shared by the watermark bitmaps, the overlay rectangle and the trash bitmap;
     * FILTER_BITMAP_FLAG smooths bitmaps that are scaled when drawn. onDraw changes its color and
     * alpha between uses.
     */
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The overlay is drawn and delete taps are handled only when this and isDeleteModeActivated
     * are both true and the trash bitmap has loaded.
     */
    private boolean isDeletable = false;
    private boolean isDeleteModeActivated = false;
    /**
     * Bottom-right strip 32dp wide and 15dp tall, rebuilt from the measured size on every measure.
     */
    private RectF addToBookmarksClickArea;
    /**
     * Trash bitmap; null until the Glide load started by a measure made while deletable completes.
     */
    private Bitmap deleteButton;
    /**
     * Rectangle of the trash bitmap centered in the view; it is both where the bitmap is drawn and
     * the hit area for delete taps.
     */
    private RectF deleteButtonClickArea = new RectF();
    public OnClickListener deleteButtonListener;
    private OnClickListener addToBookmarksAreaClickListener;
    private Drawable mDrawable;
    /**
     * iconGroup, iconInGroup and iconV2 are onDraw's loop variables, kept as fields; x and y hold
     * per-row offsets computed during drawing.
     */
    private int iconGroup;
    private int iconInGroup;
    private Icon_v2 iconV2;
    private float x=0, y=0;
    /**
     * Sum of loaded bitmap widths for each grid slot, indexed like groupedIcons. Only slots 3 to 8
     * are added to, by the load callbacks, and onDraw reads them to center or right-align those
     * rows.
     */
    private float[] iconListWidths = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Nine per-position icon lists: 0-2 are the left column (top, center, bottom), 3-5 the center
     * column, and 6-8 the right column. A slot is null when no icon has that position.
     */
    private ArrayList<Icon_v2>[] groupedIcons;
    /**
     * Pending list from setWatermarksList; the next onMeasure consumes it and sets it back to
     * null.
     */
    private List<Icon_v2> watermarksList;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * Of these values, onDraw reads paddingRight, which moves right-column rows in from the right
     * edge.
     */
    private int gridColumnPadding = 0;

    /**
     * Only the (Context, AttributeSet) constructor is declared, which is the one used when the
     * view is inflated from a layout.
     */
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsDeletable(boolean isDeletable){
        this.isDeletable = isDeletable;
    }

    /**
     * Redraws only when the flag actually changes, so repeating the same value costs nothing.
     */
    public void setIsDeleteModeActivated(boolean isDeleteModeActivated){
        boolean doInvalidate = (this.isDeleteModeActivated != isDeleteModeActivated);
        this.isDeleteModeActivated = isDeleteModeActivated;
        if(doInvalidate) invalidate();
    }

    /**
     * Setting a listener also marks the view deletable. The trash bitmap is still loaded only by a
     * measure that runs while the view is deletable.
     */
    public void setOnDeleteButtonClickListener(OnClickListener onClickListener){
        this.deleteButtonListener = onClickListener;
        isDeletable = true;
    }

    /**
     * The list is not grouped or loaded here because icon target sizes depend on the measured
     * size; it takes effect the next time the view is measured.
     */
    public void setWatermarksList(List<Icon_v2> list){
        watermarksList = list;
    }

    public void setContainerPaddingValues(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, int gridColumnPadding){
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.gridColumnPadding = gridColumnPadding;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mDrawable = drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // If set, clip the rendering canvas to match the clipBounds of this view.
        if (mClipBounds != null) {
            canvas.clipRect(mClipBounds);
        }
        // Draw the actual ImageView content
        super.onDraw(canvas);
        // Draw the watermark icons, grouped by their position in a 3x3 grid
        if (groupedIcons != null) {
            // For each non-empty slot the canvas is saved, then the translations for each icon
            // accumulate so every icon is drawn at the current origin; restore puts the origin
            // back before the next slot.
            for (iconGroup = 0; iconGroup < groupedIcons.length; iconGroup++) {
                if (groupedIcons[iconGroup] != null) {
                    canvas.save();

                    // Within a row each icon is preceded by its margin, and after drawing the
                    // canvas moves past the bitmap's width, so the row reads margin, icon, margin,
                    // icon and so on.
                    for (iconInGroup = 0; iconInGroup < groupedIcons[iconGroup].size(); iconInGroup++) {
                        iconV2 = groupedIcons[iconGroup].get(iconInGroup);

                        // A null entry ends this slot's loop, so later icons in the same group are
                        // not drawn; the canvas is still restored below.
                        if (iconV2 == null) {//todo check why this happens
                            break;
                        }

                        // An icon whose bitmap has not loaded yet is skipped without any
                        // translation, so it takes up no space in the row.
                        if (iconV2.bitmap != null) {
                            switch (iconGroup) {
                                // Left top: the first icon moves the row down by its margin, and
                                // each icon then starts one margin to the right. With margins 10
                                // and widths 40 and 30, icons land at (10,10) and (60,10).
                                case 0: {
                                    if (iconInGroup == 0)
                                        canvas.translate(0, iconV2.margin);

                                    canvas.translate(iconV2.margin, 0);
                                    canvas.drawBitmap(iconV2.bitmap, 0, 0, paint);
                                    canvas.translate(iconV2.bitmap.getWidth(), 0);

                                    break;
                                }

                                // Left center: each icon is centered vertically using its own
                                // height. These are ints, so the division truncates: view height
                                // 101 and bitmap 40 give y = 61/2 = 30.
                                case 1: {
                                    canvas.translate(iconV2.margin, 0);
                                    y = (this.getHeight() - iconV2.bitmap.getHeight()) / 2;
                                    canvas.drawBitmap(iconV2.bitmap, 0, y, paint);
                                    canvas.translate(iconV2.bitmap.getWidth(), 0);
                                    break;
                                }

                                // Left bottom: the first icon lifts the row by its margin, and
                                // each bitmap's bottom then sits at view height minus that margin.
                                case 2: {
                                    if (iconInGroup == 0)
                                        canvas.translate(0, -iconV2.margin);

                                    canvas.translate(iconV2.margin, 0);
                                    y = this.getHeight() - iconV2.bitmap.getHeight();
                                    canvas.drawBitmap(iconV2.bitmap, 0, y, paint);
                                    canvas.translate(iconV2.bitmap.getWidth(), 0);

                                    break;
                                }

                                // Center top: x = (width - sum of widths - margin*(n-1)) / 2
                                // centers the row, using the first icon's margin. For width 300
                                // with widths 50 and 70 and margin 10: x = 85, icons at 85-135 and
                                // 145-215. The sum covers only loaded bitmaps, so the row shifts
                                // as loads finish.
                                case 3: {
                                    if (iconInGroup == 0) {
                                        x = (this.getWidth() - this.iconListWidths[3] - iconV2.margin * (groupedIcons[iconGroup].size() - 1)) / 2;
                                        canvas.translate(x, iconV2.margin);
                                    } else
                                        canvas.translate(iconV2.margin, 0);

                                    canvas.drawBitmap(iconV2.bitmap, 0, 0, paint);
                                    paint.setColor(Color.RED);

                                    canvas.translate(iconV2.bitmap.getWidth(), 0);

                                    break;
                                }

                                // Center center: same horizontal centering as center top, and the
                                // first icon's height sets y. Later icons keep that y, so the row
                                // is top-aligned to the first icon. Height 200 with a 50px first
                                // icon gives y = 75.
                                case 4: {
                                    if (iconInGroup == 0) {
                                        x = (this.getWidth() - this.iconListWidths[4] - iconV2.margin * (groupedIcons[iconGroup].size() - 1)) / 2;
                                        y = (this.getHeight() - iconV2.bitmap.getHeight()) / 2;
                                        canvas.translate(x, y);
                                    } else
                                        canvas.translate(iconV2.margin, 0);

                                    canvas.drawBitmap(iconV2.bitmap, 0, 0, paint);
                                    canvas.translate(iconV2.bitmap.getWidth(), 0);

                                    break;
                                }

                                // Center bottom: the first icon's bottom sits one margin above the
                                // view's bottom edge, and the rest of the row shares its top.
                                case 5: {
                                    if (iconInGroup == 0) {
                                        x = (this.getWidth() - this.iconListWidths[5] - iconV2.margin * (groupedIcons[iconGroup].size() - 1)) / 2;
                                        y = this.getHeight() - iconV2.bitmap.getHeight() - iconV2.margin;
                                        canvas.translate(x, y);
                                    } else
                                        canvas.translate(iconV2.margin, 0);

                                    canvas.drawBitmap(iconV2.bitmap, 0, 0, paint);
                                    canvas.translate(iconV2.bitmap.getWidth(), 0);

                                    break;
                                }

                                // Right top: x = width - widths - margin*n - paddingRight. The
                                // first icon starts at x with no margin before it, so the row ends
                                // one margin plus paddingRight from the edge. For width 300,
                                // widths 40 and 40, margin 8 and paddingRight 12: x = 192, icons
                                // at 192-232 and 240-280.
                                case 6: {
                                    if (iconInGroup == 0) {
                                        x = this.getWidth() - iconListWidths[6] - iconV2.margin * groupedIcons[iconGroup].size() - paddingRight;
                                        canvas.translate(x, iconV2.margin);
                                    } else
                                        canvas.translate(iconV2.margin, 0);

                                    canvas.drawBitmap(iconV2.bitmap, 0, 0, paint);
                                    canvas.translate(iconV2.bitmap.getWidth(), 0);

                                    break;
                                }

                                // Right center: horizontal placement as in right top, with y taken
                                // from the first icon's height to center it vertically.
                                case 7: {
                                    if (iconInGroup == 0) {
                                        x = this.getWidth() - iconListWidths[7] - iconV2.margin * groupedIcons[iconGroup].size() - paddingRight;
                                        y = (this.getHeight() - iconV2.bitmap.getHeight()) / 2;
                                        canvas.translate(x, y);
                                    } else
                                        canvas.translate(iconV2.margin, 0);

                                    canvas.drawBitmap(iconV2.bitmap, 0, 0, paint);
                                    canvas.translate(iconV2.bitmap.getWidth(), 0);

                                    break;
                                }

                                // Right bottom: horizontal placement as in right top, with the
                                // first icon's bottom one margin above the view's bottom edge.
                                case 8: {
                                    if (iconInGroup == 0) {
                                        x = this.getWidth() - iconListWidths[8] - iconV2.margin * groupedIcons[iconGroup].size() - paddingRight;
                                        y = this.getHeight() - iconV2.bitmap.getHeight() - iconV2.margin;
                                        canvas.translate(x, y);
                                    } else
                                        canvas.translate(iconV2.margin, 0);

                                    canvas.drawBitmap(iconV2.bitmap, 0, 0, paint);
                                    canvas.translate(iconV2.bitmap.getWidth(), 0);

                                    break;
                                }

                            }
                        }

                    }
                    // Undoes this group's translations so the next group is placed from the view's
                    // top-left corner.
                    canvas.restore();
                    paint.setColor(Color.RED);
                }
            }
        }

        // The overlay covers the whole view, watermarks included, with white at alpha 200 of 255.
        // The paint is then made opaque so the trash bitmap draws at full opacity at its click
        // area's top-left.
        if (isDeletable && isDeleteModeActivated && deleteButton != null) {
            paint.setARGB(200, 255, 255, 255);
            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
            paint.setARGB(255, 255, 255, 255);
            canvas.drawBitmap(deleteButton, deleteButtonClickArea.left, deleteButtonClickArea.top, paint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the measured size; the click areas and icon target sizes below are derived
        // from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // Allocated once and refilled on later measures.
        if (addToBookmarksClickArea == null)
            addToBookmarksClickArea = new RectF();

        // Example at 480 dpi (3x): 32dp is 96px and 15dp is 45px, so a 1080x600 view gets the
        // strip (984, 555, 1080, 600).
        addToBookmarksClickArea.left = width - convertDpToPixelf(32, getContext());
        addToBookmarksClickArea.top = height - convertDpToPixelf(15, getContext());
        addToBookmarksClickArea.right = width;
        addToBookmarksClickArea.bottom = height;

        if (isDeletable) {
            // The trash icon is requested once as a square of the dimension resource's size,
            // fitCenter-scaled. The callback centers it using the width and height captured at
            // this measure, and invalidate shows it once ready.
            if (deleteButton == null) {
                final int buttonSize = getResources().getDimensionPixelSize(R.dimen.mydelfi_delete_mode_trash_icon_size);
                Glide.with(getContext())
                        .load(R.drawable.trash)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .fitCenter()
                        .into(new SimpleTarget<Bitmap>(buttonSize, buttonSize) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                deleteButton = bitmap;
                                // Integer centering: in a 300x200 view a 48px bitmap gets left 126
                                // and top 76, and right and bottom add the bitmap size.
                                deleteButtonClickArea.left = (width - deleteButton.getWidth()) / 2;
                                deleteButtonClickArea.top = (height - deleteButton.getHeight()) / 2;
                                deleteButtonClickArea.right = deleteButtonClickArea.left + deleteButton.getWidth();
                                deleteButtonClickArea.bottom = deleteButtonClickArea.top + deleteButton.getHeight();
                                invalidate();
                            }
                        });
            } else {
                // The bitmap is already loaded, so it is only re-centered for the current measured
                // size.
                deleteButtonClickArea.left = (width - deleteButton.getWidth()) / 2;
                deleteButtonClickArea.top = (height - deleteButton.getHeight()) / 2;
                deleteButtonClickArea.right = deleteButtonClickArea.left + deleteButton.getWidth();
                deleteButtonClickArea.bottom = deleteButtonClickArea.top + deleteButton.getHeight();
            }
        }


        // watermarksList is set to null at the end of this block, so icons are grouped and their
        // loads started only on the first measure after setWatermarksList; later measures reuse
        // groupedIcons and the bitmaps already loaded.
        if (watermarksList != null) {
            // Every slot's width sum is reset because the load callbacks only add to these totals.
            iconListWidths[0] = iconListWidths[3] = iconListWidths[6] = iconListWidths[1] = iconListWidths[4] = iconListWidths[7] = iconListWidths[2] = iconListWidths[5] = iconListWidths[8] = 0;
            // A new list counts its own loads from zero.
            iconsLoaded = 0;

            // A fresh array replaces the previous groups; only slots that receive an icon are
            // allocated.
            groupedIcons = new ArrayList[9];
            // max counts every icon in the list, including any whose position string matches none
            // of the nine branches and so starts no load. An empty list leaves every slot null and
            // draws nothing.
            final int max = watermarksList.size();

            for (int i = 0; i < watermarksList.size(); i++) {
                final Icon_v2 icon = watermarksList.get(i);
                // Position strings are compared exactly, horizontal word first. equals is called
                // on the position, so a null position throws NullPointerException.
                if (icon.position.equals("left top")) {
                    if (groupedIcons[0] == null)
                        groupedIcons[0] = new ArrayList<>();

                    groupedIcons[0].add(icon);
                    // The target is a percentage of the measured size; for example, 20 on a 300px
                    // width gives 60. fitCenter scales the image to fit within that box.
                    Glide.with(getContext())
                            .load(icon.icon)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>(icon.fit_to_container_width * width / 100, icon.fit_to_container_height * height / 100) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    // The bitmap is stored on the same icon object that
                                    // groupedIcons holds, which is how onDraw finds it.
                                    icon.bitmap = bitmap;

                                    iconsLoaded++;
                                    // One invalidate() is issued after the last load, not one per
                                    // icon.
                                    if (iconsLoaded == max) {
                                        invalidate();
                                    }
                                }
                            });
                } else if (icon.position.equals("left center")) {
                    if (groupedIcons[1] == null)
                        groupedIcons[1] = new ArrayList<>();

                    groupedIcons[1].add(icon);

                    Glide.with(getContext())
                            .load(icon.icon)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>(icon.fit_to_container_width * width / 100, icon.fit_to_container_height * height / 100) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    icon.bitmap = bitmap;

                                    iconsLoaded++;
                                    if (iconsLoaded == max) {
                                        invalidate();
                                    }
                                }
                            });
                } else if (icon.position.equals("left bottom")) {
                    if (groupedIcons[2] == null)
                        groupedIcons[2] = new ArrayList<>();

                    groupedIcons[2].add(icon);

                    Glide.with(getContext())
                            .load(icon.icon)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>(icon.fit_to_container_width * width / 100, icon.fit_to_container_height * height / 100) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    icon.bitmap = bitmap;

                                    iconsLoaded++;
                                    if (iconsLoaded == max) {
                                        invalidate();
                                    }
                                }
                            });
                } else if (icon.position.equals("center top")) {
                    if (groupedIcons[3] == null)
                        groupedIcons[3] = new ArrayList<>();

                    groupedIcons[3].add(icon);

                    Glide.with(getContext())
                            .load(icon.icon)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>(icon.fit_to_container_width * width / 100, icon.fit_to_container_height * height / 100) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    icon.bitmap = bitmap;
                                    // Center-column callbacks add their width to this slot's sum
                                    // so onDraw can center the row.
                                    iconListWidths[3] += bitmap.getWidth();

                                    iconsLoaded++;
                                    if (iconsLoaded == max) {
                                        invalidate();
                                    }
                                }
                            });
                } else if (icon.position.equals("center center")) {
                    if (groupedIcons[4] == null)
                        groupedIcons[4] = new ArrayList<>();

                    groupedIcons[4].add(icon);

                    Glide.with(getContext())
                            .load(icon.icon)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>(icon.fit_to_container_width * width / 100, icon.fit_to_container_height * height / 100) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    icon.bitmap = bitmap;
                                    iconListWidths[4] += bitmap.getWidth();

                                    iconsLoaded++;
                                    if (iconsLoaded == max) {
                                        invalidate();
                                    }
                                }
                            });
                } else if (icon.position.equals("center bottom")) {
                    if (groupedIcons[5] == null)
                        groupedIcons[5] = new ArrayList<>();

                    groupedIcons[5].add(icon);

                    Glide.with(getContext())
                            .load(icon.icon)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>(icon.fit_to_container_width * width / 100, icon.fit_to_container_height * height / 100) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    icon.bitmap = bitmap;

                                    iconListWidths[5] += bitmap.getWidth();

                                    iconsLoaded++;
                                    if (iconsLoaded == max) {
                                        invalidate();
                                    }
                                }
                            });
                } else if (icon.position.equals("right top")) {
                    if (groupedIcons[6] == null)
                        groupedIcons[6] = new ArrayList<>();

                    groupedIcons[6].add(icon);


                    // Right-top icons compute their target size here so that square icons can be
                    // adjusted before loading.
                    int targetWidth = icon.fit_to_container_width * width / 100;
                    int targetHeight = icon.fit_to_container_height * height / 100;

                    // Example: 25% of a 320px width is 80 and 20% of a 200px height is 40, so a
                    // square icon is loaded into 40x40.
                    if (icon.width == icon.height) {
                        // square icons get a square target of the smaller side
                        if (targetWidth < targetHeight) {
                            targetHeight = targetWidth;
                        } else {
                            targetWidth = targetHeight;
                        }
                    }


                    Glide.with(getContext())
                            .load(icon.icon)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>(targetWidth, targetHeight) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    icon.bitmap = bitmap;

                                    // Right-column callbacks add their width so onDraw can
                                    // right-align the row.
                                    iconListWidths[6] += bitmap.getWidth();

                                    iconsLoaded++;
                                    if (iconsLoaded == max) {
                                        invalidate();
                                    }
                                }
                            });
                } else if (icon.position.equals("right center")) {
                    if (groupedIcons[7] == null)
                        groupedIcons[7] = new ArrayList<>();

                    groupedIcons[7].add(icon);

                    Glide.with(getContext())
                            .load(icon.icon)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>(icon.fit_to_container_width * width / 100, icon.fit_to_container_height * height / 100) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    icon.bitmap = bitmap;

                                    iconListWidths[7] += bitmap.getWidth();

                                    iconsLoaded++;
                                    if (iconsLoaded == max) {
                                        invalidate();
                                    }
                                }
                            });
                } else if (icon.position.equals("right bottom")) {
                    if (groupedIcons[8] == null)
                        groupedIcons[8] = new ArrayList<>();

                    groupedIcons[8].add(icon);

                    Glide.with(getContext())
                            .load(icon.icon)
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .fitCenter()
                            .into(new SimpleTarget<Bitmap>(icon.fit_to_container_width * width / 100, icon.fit_to_container_height * height / 100) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    icon.bitmap = bitmap;

                                    iconListWidths[8] += bitmap.getWidth();

                                    iconsLoaded++;
                                    if (iconsLoaded == max) {
                                        invalidate();
                                    }
                                }
                            });
                }
            }
            watermarksList = null;
        }


    }

    /**
     * Scales dp by densityDpi/160: at 320 dpi the factor is 2.0, so 32dp becomes 64px.
     */
    public static float convertDpToPixelf(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void setClipBounds(Rect cropRect) {
        // From API 18 the platform handles clip bounds; below that, the rectangle is kept in
        // mClipBounds and onDraw clips to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.setClipBounds(cropRect);
            return;
        }

        if (cropRect != null) {
            // An unchanged rectangle returns early, with no invalidate.
            if (cropRect.equals(mClipBounds))
                return;

            // Going from no clip to a clip repaints the whole view. A copy is stored so later
            // changes to the caller's rectangle have no effect.
            if (mClipBounds == null) {
                invalidate();
                mClipBounds = new Rect(cropRect);
            } else {
                // Repaints the union of the old and new rectangles: old (0,0,100,100) and new
                // (50,50,200,150) invalidate (0,0,200,150).
                final int minX = Math.min(mClipBounds.left, cropRect.left);
                final int minY = Math.min(mClipBounds.top, cropRect.top);
                final int maxX = Math.max(mClipBounds.right, cropRect.right);
                final int maxY = Math.max(mClipBounds.bottom, cropRect.bottom);
                invalidate(minX, minY, maxX, maxY);

                mClipBounds.set(cropRect);
            }
        } else {
            // Clearing the clip repaints the whole view, but only if a clip was set.
            if (mClipBounds != null) {
                invalidate();
                mClipBounds = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public Rect getClipBounds() {
        // Below API 18 a copy is returned, so callers cannot change the stored clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return super.getClipBounds();
        else
            return mClipBounds != null ? new Rect(mClipBounds) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The delete button is checked first, and only while the overlay can be shown. Any event
        // inside it is consumed, and returning true on ACTION_DOWN is what lets the view receive
        // the gesture's later ACTION_UP, where the click fires.
        if (isDeletable && isDeleteModeActivated && deleteButton != null && deleteButtonListener != null && deleteButtonClickArea != null) {
            boolean contains = deleteButtonClickArea.contains(event.getX(), event.getY());
            if (contains) {
                Log.d("AAA", "here1");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("AAA", "here2");
                    deleteButtonListener.onClick(this);
                }
                return true;
            }
        }

        // The bookmark strip is checked only when the delete branch did not consume the event.
        // Again every event inside the strip is consumed, and the listener runs on ACTION_UP.
        if (addToBookmarksClickArea != null && addToBookmarksAreaClickListener != null && addToBookmarksClickArea.contains(event.getX(), event.getY())) {
            if(event.getAction() == MotionEvent.ACTION_UP)
                addToBookmarksAreaClickListener.onClick(this);
            return true;
        }

        // Touches outside both areas, or with no listener set, get ImageView's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * With no listener set, touches in the strip are not intercepted.
     */
    public void setAddToBookmarksAreaClickListener(OnClickListener onClickListener) {
        this.addToBookmarksAreaClickListener = onClickListener;
    }
}
