/*
 * Shows one picked item as a page. Glide loads the URI into the content image, scaled with
 * fitCenter, and a clear button asks the hosting HintActivity to drop that URI. When Glide cannot
 * decode the content as an image, a videocam icon is shown instead, so videos still get a tile.
 * The URI travels through the fragment arguments as a string, so a page that the pager rebuilds
 * still knows its item.
 */
package eu.ixmevik.delfi.layout.hint;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.layout.HintActivity;

public class HintImageFragment extends Fragment {
    /**
     * uri must not be null. Its string form is stored under "uri" and parsed back in onCreateView.
     */
    public static HintImageFragment create(Uri uri) {
        HintImageFragment imageFragment = new HintImageFragment();
        Bundle args = new Bundle();
        args.putString("uri", uri.toString());
        imageFragment.setArguments(args);
        return imageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(lv.delfi.R.layout.hint_content, container, false);
        final Uri content = Uri.parse(getArguments().getString("uri"));
        // The cast requires this fragment to be hosted by HintActivity; any other host throws
        // ClassCastException here.
        final HintActivity activity = (HintActivity) getActivity();
        Glide.with(getContext())
                .load(content)
                .fitCenter()
                .into(new ImageViewTarget<GlideDrawable>((ImageView) view.findViewById(eu.ixmevik.delfi.R.id.content_image)) {

                    @Override
                    protected void setResource(GlideDrawable resource) {
                        // Inside the target, view is the ImageView passed to its constructor, not
                        // the inflated layout.
                        view.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        IconicsDrawable movie = Helper.createIcon(activity, GoogleMaterial.Icon.gmd_videocam, 44);
                        movie.paddingDp(10);
                        view.setImageDrawable(movie);
                    }
                });
        ImageView remove = (ImageView) view.findViewById(eu.ixmevik.delfi.R.id.content_remove);
        remove.setImageDrawable(
                Helper.createIcon(
                        activity,
                        GoogleMaterial.Icon.gmd_clear,
                        22
                )
        );
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is left to the activity, keyed by the same URI this page was created
                // with.
                activity.removeImage(content);
            }
        });
        return view;
    }
}
