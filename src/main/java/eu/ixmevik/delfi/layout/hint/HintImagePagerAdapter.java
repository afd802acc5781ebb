/*
 * Supplies one HintImageFragment per URI to a pager, starting from an empty list until setContents
 * is called.
 */
package eu.ixmevik.delfi.layout.hint;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Collections;
import java.util.List;

public class HintImagePagerAdapter extends FragmentStatePagerAdapter {

    private List<Uri> contents = Collections.emptyList();

    public HintImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the given list itself; call notifyDataSetChanged after changing it.
     */
    public void setContents(List<Uri> contents) {
        this.contents = contents;
    }

    @Override
    public Fragment getItem(int position) {
        return HintImageFragment.create(contents.get(position));
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
        // a removed URI does not linger at a stale position.
        return POSITION_NONE;
    }
}
