/*
 * A navigation drawer item that expands and collapses its sub items, with an arrow icon whose
 * rotation shows the state. bindView binds the base parts, tints the arrow and sets its rotation
 * from isExpanded, then installs two click listeners. A tap on the row forwards the click to the
 * drawer's listener, rotates the arrow, toggles expansion and closes the drawer. A tap on the
 * arrow container only rotates and toggles. Both listeners look up this item's position through
 * the Drawer given to the constructor.
 */
package eu.ixmevik.delfi.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.mikepenz.fastadapter.utils.ViewHolderFactory;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;
import com.mikepenz.materialdrawer.model.BasePrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.BaseViewHolder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import eu.ixmevik.delfi.R;

public class CustomExpandableDrawerItem extends BasePrimaryDrawerItem<CustomExpandableDrawerItem, CustomExpandableDrawerItem.ViewHolder> {

    /**
     * Wrapper that delegates to the listener stored by the base class; when none is set it returns
     * false, so the click counts as not consumed.
     */
    private Drawer.OnDrawerItemClickListener mOnArrowDrawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
            Drawer.OnDrawerItemClickListener listener = CustomExpandableDrawerItem.super.getOnDrawerItemClickListener();
            boolean consumed = listener != null && listener.onItemClick(view, position, drawerItem);
            return consumed;
        }
    };

    /**
     * Returns the delegating wrapper instead of the stored listener, so callers of this getter
     * always get the wrapper.
     */
    @Override
    public Drawer.OnDrawerItemClickListener getOnDrawerItemClickListener() {
        return mOnArrowDrawerItemClickListener;
    }

    /**
     * Used only inside the click listeners, to reach the adapter, the drawer's listener and
     * closeDrawer; it must be set before any click arrives.
     */
    private Drawer mDrawer;

    public CustomExpandableDrawerItem(Drawer drawer) {
        mDrawer = drawer;
    }


    @Override
    public void bindView(final ViewHolder viewHolder) {
        Context ctx = viewHolder.itemView.getContext();
        //bind the basic view parts
        bindViewHelper(viewHolder);

        viewHolder.arrow.setColor(getIconColor(ctx));

        // Rotation is set directly rather than animated: 0 degrees when collapsed and 180 when
        // expanded, the same end values the click animations use, so a recycled holder shows the
        // current state.
        viewHolder.arrow.clearAnimation();
        if (!isExpanded()) {
            ViewCompat.setRotation(viewHolder.arrow, 0);
        } else {
            ViewCompat.setRotation(viewHolder.arrow, 180);
        }

        // Row tap; the position is looked up when the click happens rather than at bind time,
        // because expanding or collapsing shifts the items below.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDrawer.getOnDrawerItemClickListener()
                        .onItemClick(v, mDrawer.getAdapter()
                                        .getPosition(CustomExpandableDrawerItem.this),
                                CustomExpandableDrawerItem.this);

                // The animation direction is chosen from isExpanded before the toggle, so the
                // arrow turns toward the new state (collapsed goes to 180). The toggle below runs
                // even when this check fails.
                if (isEnabled() && getSubItems() != null) {

                    if (!isExpanded()) {
                        ViewCompat.animate(viewHolder.arrow).rotation(180).start();
                    } else {
                        ViewCompat.animate(viewHolder.arrow).rotation(0).start();
                    }
                }

                // The position is fetched again after the drawer listener has run, in case that
                // listener changed the list.
                int pos = mDrawer.getAdapter().getPosition(CustomExpandableDrawerItem.this);
                mDrawer.getAdapter().toggleExpandable(pos);
                mDrawer.closeDrawer();
            }
        });

        // The arrow area toggles without calling the drawer listener or closing the drawer; its
        // own click listener takes the tap, so the row listener does not also fire.
        viewHolder.itemView.findViewById(R.id.material_drawer_arrow_container)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isEnabled() && getSubItems() != null) {

                            if (!isExpanded()) {
                                ViewCompat.animate(viewHolder.arrow).rotation(180).start();
                            } else {
                                ViewCompat.animate(viewHolder.arrow).rotation(0).start();
                            }
                        }

                        int pos = mDrawer.getAdapter().getPosition(CustomExpandableDrawerItem.this);
                        mDrawer.getAdapter().toggleExpandable(pos);
                    }
                });

        //call the onPostBindView method to trigger post bind view actions (like the listener to modify the item if required)
        onPostBindView(this, viewHolder.itemView);
    }

    @Override
    public ViewHolderFactory<ViewHolder> getFactory() {
        return new ItemFactory();
    }

    /**
     * The view type the adapter uses to match items with this factory and layout.
     */
    @Override
    public int getType() {
        return R.id.material_drawer_item_expandable;
    }

    @Override
    public int getLayoutRes() {
        // The layout must contain the material_drawer_arrow view that the ViewHolder looks up, and
        // the arrow container used in bindView.
        return lv.delfi.R.layout.material_drawer_item_custom_expandable;
    }

    /**
     * The arrow icon is built once per holder in black; bindView re-tints it on every bind with
     * setColor.
     */
    protected static class ViewHolder extends BaseViewHolder {
        public IconicsImageView arrow;

        public ViewHolder(View view) {
            super(view);

            arrow = (IconicsImageView) view.findViewById(R.id.material_drawer_arrow);
            arrow.setIcon(new IconicsDrawable(view.getContext(), MaterialDrawerFont.Icon.mdf_expand_more).sizeDp(16).paddingDp(2).color(Color.BLACK));
        }
    }

    public static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }
}
