/*
 * Feeds a RecyclerView with a channel's mixed rows and picks a layout and holder for each row from
 * its type string. The rows include section headers, headline cards, HTML blocks in WebViews,
 * article bodies, banners, a dashboard tile grid and placeholder rows. Blocks from the fragment
 * are flattened into the shared content list through addContent, mostly by posting to the window's
 * UI handler, while two position sets record which grid column each half-width item sits in. HTML
 * for custom blocks and banners is fetched in the background and written back into the item before
 * it is rebound. Attached holders are kept in a list so fragment lifecycle and visibility calls
 * fan out to them, and several holders register broadcast receivers whose registration follows
 * those calls.
 */
package eu.ixmevik.delfi.layout.channel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.squareup.okhttp.Response;

import eu.ixmevik.delfi.BuildConfig;
import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.Preferences;
import eu.ixmevik.delfi.layout.ArticleActivity;
import eu.ixmevik.delfi.layout.BaseActivity;
import eu.ixmevik.delfi.layout.CustomImageView;
import eu.ixmevik.delfi.layout.MainActivity;
import eu.ixmevik.delfi.layout.PreferenceActivity;
import eu.ixmevik.delfi.loader.Callback;
import eu.ixmevik.delfi.loader.Loader;
import eu.ixmevik.delfi.model.Block;
import eu.ixmevik.delfi.model.Content;
import eu.ixmevik.delfi.sqllite.DbHelper;
import eu.ixmevik.delfi.widget.CustomGridLayout;
import eu.ixmevik.delfi.widget.CustomTextView;
import eu.ixmevik.delfi.push.NotificationBadgeController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    /**
     * Host activity, used for display size, navigation, tracking and as the context for app-wide
     * broadcasts.
     */
    private BaseActivity activity;
    /**
     * Passed unchanged as the logo extra to every ArticleActivity started from this adapter.
     */
    private String logo;
    private ChannelFragment channelFragment;
    /**
     * Fixed at construction; it drives span sizes, column padding, headline orientation and
     * picture sizes.
     */
    private Preferences.ViewMode viewMode;
    /**
     * Indices of half-width grid items placed in the left column. setContentPosition fills this
     * set and removeAt rebuilds it wholesale, because removing a row shifts every later index.
     */
    private Set<Integer> leftSidePositions = new HashSet<>();
    /**
     * Indices of half-width grid items placed in the right column, kept in step with the left set.
     */
    private Set<Integer> rightSidePositions = new HashSet<>();
    /**
     * Holders currently attached to the window, so that adapter-level lifecycle calls reach
     * exactly the rows on screen.
     */
    private List<ViewHolder> viewHolders = new ArrayList<>();
    /**
     * Last fragment visibility reported; holders attached later get onVisible or onPageChanged
     * from it.
     */
    private boolean visible;
    /**
     * Backing list whose indices are adapter positions; it is changed on the UI thread through
     * handle or the InCurrentThread variants.
     */
    public List<Content> content = new ArrayList<>();
    /**
     * Index of the first headline recorded by addContent(List); that row is drawn with zero top
     * padding. It is only assigned while null, so it keeps its first value.
     */
    private Integer topMostHeadLinePosition;
    /**
     * Set while the dashboard tile grid is visible, which makes needsOrientationNotification
     * return true.
     */
    public boolean isShowingMyDelfiDashboard = false;
    private boolean isDeletable = false;
    /**
     * Static, so every adapter instance reads and writes the same delete-mode switch.
     */
    public static boolean isDeleteModeActivated = false;
    public boolean isDeleteBookmarks = false;
    public boolean isDeletePushHistory = false;

    /**
     * Stores collaborators only; rows arrive later through the addContent methods.
     */
    public ChannelAdapter(ChannelFragment channelFragment, BaseActivity activity, String logo, Preferences.ViewMode viewMode) {
        this.channelFragment = channelFragment;
        this.activity = activity;
        this.logo = logo;
        this.viewMode = viewMode;
    }

    /**
     * Reads the current default display size in pixels, so the width follows rotation; pictures
     * and banners are sized from it.
     */
    private int getDisplayWidth() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        return size.x;
    }

    /**
     * Span count per item for GridLayoutManager. List mode gives every row 1. Grid mode gives
     * style-1 headlines 2, other headlines 1, every non-headline 2, and 1 for an index past the
     * list end. Any other mode gives 2. For example, in grid mode a header followed by two style-0
     * headlines yields 2, 1, 1, and setContentPosition then puts the two headlines left and right.
     */
    public int getSpanSize(int position) {
        if (viewMode == Preferences.ViewMode.LIST_MODE) {
            return 1;
        }

        if (viewMode == Preferences.ViewMode.GRID_MODE) {
            // The lookup can be asked about an index the list no longer has, so it answers 1
            // instead of reading past the end.
            if (content.size() <= position) {
                return 1;
            }

            Content content = this.content.get(position);

            // Style 1 is the only headline style given the full width in grid mode.
            if ("headline".equals(content.type)) {
                return content.style == 1 ? 2 : 1;
            } else {
                return 2;
            }
        }

        if (viewMode == Preferences.ViewMode.BIG_PICTURE_MODE) {
            return 2;
        }

        return 2;
    }

    /**
     * Runs the task on the decor view's UI handler. While the window is not attached, the handler
     * is null and the task is dropped, so posted adds and clears do nothing in that state.
     */
    private void handle(Runnable runnable)
    {
        View rootView = activity.getWindow().getDecorView();
        Handler handler = rootView.getHandler();
        if (handler == null) {
            return;
        }

        handler.post(runnable);
    }

    /**
     * Posting keeps the list change and its removal notice together on the UI thread, after any
     * add tasks already queued.
     */
    public void clear()
    {
        handle(new Runnable() {
            public void run() {
                // The count is read before the clear so the removal notice covers every former
                // row, e.g. rows 0 to 6 when there were 7.
                int count = content.size();
                content.clear();
                notifyItemRangeRemoved(0, count);
            }
        });
    }

    /**
     * Same as clear but immediate; the caller must already be on the UI thread.
     */
    public void clearInCurrentThread()
    {
        int count = content.size();
        content.clear();
        notifyItemRangeRemoved(0, count);
    }

    /**
     * Flattens blocks into rows: each block's optional header first, then its non-null contents,
     * each content taking over the block's colours. Every row goes through addContent(Content), so
     * rows appear in the posted order after this call returns. The local counter tracks the
     * running row index, starting at 0 per call, so the first headline seen can be recorded for
     * zero top padding.
     */
    public void addContent(List<Block> blocks) {

        int position = 0;
        // When the fragment's static current-page value is 2, contents whose id the database marks
        // as a deleted push entry are skipped; the other path adds everything.
        if(ChannelFragment.mydelfiCurrentPage == 2)
        {
            for (Block block: blocks) {

                if(block.header != null)
                {
                    // Headers count toward the running index just like contents.
                    addContent(block.header);
                    position++;
                }

                for (Content content: block.content) {
                    if(content != null)
                    {
                        // content.type must be non-null here, because equals is called on it.
                        if(topMostHeadLinePosition == null && content.type.equals("headline"))
                            topMostHeadLinePosition = position;

                        // Colours are copied from the block onto each content, overwriting any
                        // value the content carried, because the holders read colours from the
                        // content alone.
                        content.bg_color = block.bg_color;
                        content.text_color = block.text_color;
                        content.comment_count_color = block.comment_count_color;
                        content.title_comment_color = block.title_comment_color;
                        content.timestamp_color = block.timestamp_color;

                        if(DbHelper.getInstance(channelFragment.getActivity()).isDeletedPush(content.id))
                            continue;

                        addContent(content);
                        position++;
                    }
                }

            }
        }
        else
        {

            for (Block block: blocks) {

                if(block.header != null)
                {
                    addContent(block.header);
                    position++;
                }

                for (Content content: block.content) {

                    if(content != null)
                    {
                        if(topMostHeadLinePosition == null && content.type.equals("headline"))
                            topMostHeadLinePosition = position;

                        content.bg_color = block.bg_color;
                        content.text_color = block.text_color;


                        content.comment_count_color = block.comment_count_color;
                        content.title_comment_color = block.title_comment_color;
                        content.timestamp_color = block.timestamp_color;

                        addContent(content);
                        position++;
                    }
                }

            }

        }

    }

    /**
     * Appends one row on the UI thread. Its index is the list size before adding, e.g. 5 for a
     * list of 5. Banner and custom-block rows then start their HTML download, the row gets its
     * column, and article rows are broadcast locally.
     */
    public void addContent(final Content newContent) {
        handle(new Runnable() {
            public void run() {
                int position = content.size();
                content.add(newContent);
                notifyItemInserted(position);

                if (shouldCacheContent(newContent)) {
                    cacheContent(newContent, position);
                }

                setContentPosition(position);

                // The broadcast reaches only receivers registered with LocalBroadcastManager at
                // that moment, such as a resumed hybrid headline holder that fills its metadata
                // from it.
                if(newContent.type.equals("article")) {
                    Intent intent = new Intent();
                    intent.setAction("eu.ixmevik.delfi.SET_NATIVE_ARTICLE_METADATA");
                    intent.putExtra("content", newContent);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Immediate twin of addContent(Content) for callers already on the UI thread; it sends no
     * article broadcast.
     */
    public void addContentInCurrentThread(final Content newContent) {
        int position = content.size();
        content.add(newContent);
        notifyItemInserted(position);

        if (shouldCacheContent(newContent)) {
            cacheContent(newContent, position);
        }

        setContentPosition(position);
    }

    /**
     * Removes a row, rebuilds both column sets from index 0 and asks the view to rebind from the
     * removed index onward so holders pick up new positions and padding. When no headline remains,
     * the fragment's popup is dismissed and the channel is reloaded.
     */
    public void removeAt(int position) {

        content.remove(position);

        // Fresh sets rather than adjusting entries: after removing index 4, the item formerly at 5
        // becomes 4 and may switch columns.
        leftSidePositions = new HashSet<>();
        rightSidePositions = new HashSet<>();
        for(int i = 0; i < content.size(); i++)
        {
            setContentPosition(i);
        }

        // Rebinding matters because the delete and bookmark listeners capture the position they
        // were bound with.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, content.size());

        boolean stillHasOtherHeadlines = false;
        for(int i = 0; i < content.size(); i++)
        {
            if(content.get(i).type.equals("headline"))
            {
                stillHasOtherHeadlines = true;
                break;
            }
        }

        if(stillHasOtherHeadlines == false)
        {
            channelFragment.dismissPopUpWindow();
            channelFragment.onRefresh();
        }

    }

    /**
     * Puts a half-width item in a column: right when the item just before it is on the left,
     * otherwise left. Full-width items go into neither set. Example in grid mode: a full-width
     * header at 2, then half-width headlines at 3, 4 and 5, gives left, right, left. The rule
     * reads the previous index, so calls must run in ascending order.
     */
    void setContentPosition(int position) {
        if (getSpanSize(position) == 2) {
            return;
        }

        if (leftSidePositions.contains(position - 1)) {
            rightSidePositions.add(position);
        } else {
            leftSidePositions.add(position);
        }
    }

    /**
     * Only custom blocks and banners carry HTML that is downloaded and cached on the content.
     */
    boolean shouldCacheContent(Content content) {
        return false
                || "customblock".equals(content.type)
                || "banner".equals(content.type)
                ;
    }

    /**
     * Both side checks answer false outside grid mode, so list and big-picture rows get no column
     * padding.
     */
    public boolean isOnRightSide(int position) {
        return viewMode == Preferences.ViewMode.GRID_MODE && rightSidePositions.contains(position);
    }

    public boolean isOnLeftSide(int position) {
        return viewMode == Preferences.ViewMode.GRID_MODE && leftSidePositions.contains(position);
    }

    /**
     * Downloads the item's URL asynchronously and reads the whole body into one string. The
     * Scanner delimiter \A matches only at the start of input, so next() returns everything. The
     * result is stored on the UI thread and that row is rebound so its WebView holder can render
     * it. Items without a URL are never fetched and stay hidden by their holders.
     */
    private void cacheContent(Content content, final int position) {
        if (content.url == null) {
            return;
        }

        final Content finalContent = content;
        Loader.load(content.url).enqueue(new Callback() {
            public void onSuccess(Response response) {
                try {
                    // Any exception while reading the body ends the handler without storing
                    // anything, so the row stays hidden.
                    final String cachedContent = new Scanner(response.body().charStream()).useDelimiter("\\A").next();
                    handle(new Runnable() {
                        public void run() {
                            // position is the index captured when the row was added.
                            finalContent.cachedContent = cachedContent;
                            notifyItemChanged(position);
                        }
                    });
                } catch (Exception e) {
                }
            }

            // A failed request is reported to the activity as a lost connection.
            @Override
            public void onFailure() {
                Log.d("XXX","");
                activity.noNetworkConnection();
            }
        });
    }

    /**
     * Hands GridLayoutManager a lookup that reads the live content list on each call.
     */
    public GridLayoutManager.SpanSizeLookup spanSizeLookup() {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return ChannelAdapter.this.getSpanSize(position);
            }
        };
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly and pick the holder class from the same id. A type string not listed here yields 0.
     */
    @Override
    public int getItemViewType(int position) {
        switch (content.get(position).type) {
            case "header":                     return lv.delfi.R.layout.fragment_channel_header;
            case "headline":                   return lv.delfi.R.layout.fragment_channel_headline;
            case "article":                    return lv.delfi.R.layout.fragment_channel_articleblock;
            case "customblock":                return lv.delfi.R.layout.fragment_channel_customblock;
            case "banner":                     return lv.delfi.R.layout.fragment_channel_banner;
            case "mydelfi":                    return lv.delfi.R.layout.fragment_channel_my_delfi_frontpage;
            case "mydelfi_newsletter":         return lv.delfi.R.layout.fragment_channel_my_delfi_newsletter;
            case "mydelfi_bookmarks_empty":    return lv.delfi.R.layout.fragment_channel_my_delfi_bookmarks_empty;
            case "no-network":                 return lv.delfi.R.layout.no_network_connection;
            case "hybrid_article_headline":    return lv.delfi.R.layout.fragment_channel_hybrid_article_headline;
        }

        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id chosen in getItemViewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        switch (viewType) {

            case lv.delfi.R.layout.fragment_channel_hybrid_article_headline: return new HybridArticleHeadlineBlockViewHolder(view);
            case lv.delfi.R.layout.fragment_channel_articleblock: return new ArticleBlockViewHolder(view);
            case lv.delfi.R.layout.fragment_channel_header: return new HeaderViewHolder(view);
            case lv.delfi.R.layout.fragment_channel_headline: return new HeadlineViewHolder(view);
            case lv.delfi.R.layout.fragment_channel_customblock: return new CustomBlockViewHolder(view);
            case lv.delfi.R.layout.fragment_channel_banner: return new BannerViewHolder(view);
            case lv.delfi.R.layout.fragment_channel_my_delfi_frontpage: return new MyDelfiFrontpageHolder(view);
            case lv.delfi.R.layout.fragment_channel_my_delfi_newsletter: return new MyDelfiNewsletterHolder(view);
            case lv.delfi.R.layout.fragment_channel_my_delfi_bookmarks_empty: return new MyDelfiBookmarksEmptyHolder(view);
            case lv.delfi.R.layout.no_network_connection: return new NoNetworkConnectionViewHolder(view);
        }

        // Reached only for an id that none of the cases above lists.
        return null;
    }

    /**
     * A row can outlive its content when the list shrinks before the view catches up; such a
     * position is not bound but is reported removed in a later UI task.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final  int position) {
        if (position >= content.size()) {
            handle(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                }
            });
        } else {
            holder.show(content.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return content.size();
    }

    /**
     * True while the dashboard grid is showing or when any row is a headline.
     */
    public boolean needsOrientationNotification() {
        if (isShowingMyDelfiDashboard) {
            return true;
        }

        for (Content content: this.content) {
            if ("headline".equals(content.type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tracks the attached holder, replays the current fragment visibility to it, then resumes it,
     * so a row scrolled into view behaves like one that was present when the fragment became
     * visible. Binding happens before attachment, so show has already run when onVisible arrives.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {

        viewHolders.add(holder);

        if (visible) {
            holder.onVisible();
        } else {
            holder.onPageChanged();
        }

        holder.onResume();
    }

    /**
     * Detached holders leave the fan-out list and are paused so their receivers and WebViews stop.
     */
    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        viewHolders.remove(holder);
        holder.onPause();
    }

    /**
     * This and the next three methods are called by the fragment; they reach only holders
     * currently attached.
     */
    public void onPause() {
        for (ViewHolder holder: viewHolders) {
            holder.onPause();
        }
    }

    public void onResume() {
        for (ViewHolder holder: viewHolders) {
            holder.onResume();
        }
    }

    /**
     * Remembered for holders that attach later.
     */
    public void onVisible() {
        visible = true;
        for (ViewHolder holder: viewHolders) {
            holder.onVisible();
        }
    }

    public void onPageChanged() {
        visible = false;
        for (ViewHolder holder: viewHolders) {
            holder.onPageChanged();
        }
    }

    /**
     * When set, headline holders wire the picture's delete button and follow the delete-mode
     * switch.
     */
    public void setIsDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    /**
     * The first flag is static and shared by all adapters; the other two choose whether a delete
     * removes a bookmark or records a deleted push entry.
     */
    public void setIsDeleteModeActivated(boolean isDeleteModeActivated, boolean isDeleteBookmarks, boolean isDeletePushHistory) {
        ChannelAdapter.isDeleteModeActivated = isDeleteModeActivated;
        this.isDeleteBookmarks = isDeleteBookmarks;
        this.isDeletePushHistory = isDeletePushHistory;
    }

    /**
     * Base for every row holder. show binds an item, onPause and onResume follow the fragment
     * lifecycle, and onVisible and onPageChanged follow page visibility.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        abstract void show(Content content, int position);

        abstract void onPause();

        abstract void onResume();

        // Fragment visibility changed
        abstract void onVisible();

        // ViewHolder visibility changed
        abstract void onPageChanged();

        @Override
        public String toString() {
            // Class name plus identity hash, to tell holder instances apart in logs.
            return getClass().getSimpleName() + "#" + hashCode();
        }
    }

    /**
     * Section header row; the inflated item view is itself the TextView.
     */
    class HeaderViewHolder extends ViewHolder {

        TextView headerView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView;
        }

        void show(Content content, int position) {
            headerView.setText(content.left_text);
            // Uses the block colour when present, else a fixed colour resource; Color.parseColor
            // throws IllegalArgumentException for a string it cannot parse.
            headerView.setBackgroundColor(content.bg_color != null ? Color.parseColor(content.bg_color) : ContextCompat.getColor(headerView.getContext(), lv.delfi.R.color.delfi));
        }

        @Override
        void onPause() {

        }

        @Override
        void onResume() {

        }

        @Override
        void onVisible() {

        }

        @Override
        void onPageChanged() {

        }
    }

    /**
     * Base for rows backed by a WebView. show only records the item and arms a flag; the page
     * loads on the next onVisible, so rows on a hidden page wait until it is shown. onPageChanged
     * rearms the flag, so the page reloads when it is shown again.
     */
    abstract class WebViewHolder extends ViewHolder {

        WebView webView;
        Content content;
        boolean show;

        WebViewHolder(View itemView) {
            super(itemView);
            // The WebView used from here on is the one returned by the activity's addMobileAPI.
            webView = activity.addMobileAPI((WebView) itemView);
        }

        @Override
        void show(Content content, int position) {
            this.content = content;
            this.show = true;
        }

        /**
         * WebView pause and resume follow the fragment lifecycle through the adapter.
         */
        @Override
        void onPause() {
            webView.onPause();
        }

        @Override
        void onResume() {
            webView.onResume();
        }

        /**
         * Renders the cached HTML with the item URL as base, so relative links resolve against it.
         * It then disarms the flag so repeated visibility calls do not reload.
         */
        @Override
        void onVisible() {
            if (show && content != null) {
                Log.d("WebViewHolder", "content.url : " + content.url);
                webView.loadDataWithBaseURL(content.url, content.cachedContent, "text/html", "utf-8", null);

                show = false;
                return;
            }
        }

        @Override
        void onPageChanged() {
            show = true;
        }
    }

    /**
     * Banner row: loads as soon as it is bound rather than waiting for visibility, and skips
     * reloading when the same URL was already shown.
     */
    class BannerViewHolder extends WebViewHolder {
        /**
         * Set only after a render; together with bannerUrl it decides whether show reloads.
         */
        private boolean isBannerLoaded = false;
        private String bannerUrl;

        BannerViewHolder(View itemView) {
            super(itemView);
        }



        @Override
        void show(Content content, int position) {
            // Reloads when the URL changed or nothing has rendered yet. For example, a rebind with
            // the same URL after a render does nothing, while the rebind that follows
            // cachedContent arriving for a never-rendered banner renders it.
            if(!TextUtils.equals(bannerUrl, content.url) || !isBannerLoaded) {
                if (content.hasCachedContent()) {
                    webView.setVisibility(View.VISIBLE);
                    // The "ee" build flavor gets a square banner as tall as the display is wide;
                    // other flavors wrap their content.
                    if("ee".equals(BuildConfig.FLAVOR)){
                        webView.setLayoutParams( new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDisplayWidth()));
                    } else {
                        Helper.adjustHeight(webView, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    webView.setTag(eu.ixmevik.delfi.R.id.touch_area, null);

                    // Arms the base flag, then loads at once through the base onVisible.
                    super.show(content, position);
                    super.onVisible();
                    isBannerLoaded = true;

                } else {
                    webView.setVisibility(View.GONE);
                }
            }

            // Recorded even when nothing rendered; the isBannerLoaded test still lets a later
            // rebind retry.
            bannerUrl = content.url;
        }

        /**
         * Left empty so leaving the page does not rearm the flag, and a loaded banner is not
         * reloaded on return.
         */
        @Override
        void onPageChanged() {

        }
    }

    /**
     * Custom HTML block row: shown only once its HTML has been cached, and loaded on the next
     * onVisible.
     */
    class CustomBlockViewHolder extends WebViewHolder {

        CustomBlockViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void show(Content content, int position) {
            // Until cacheContent stores the HTML and rebinds the row, the WebView is GONE and
            // takes no space.
            if (content.hasCachedContent()) {
                webView.setVisibility(View.VISIBLE);
                super.show(content, position);
            } else {
                webView.setVisibility(View.GONE);
            }

            if(activity.getPackageName() == null) {
                Helper.adjustHeight(webView, 0);
            } else if(activity.getPackageName().equals("lv.delfi") || activity.getPackageName().equals("lv.delfi.ru")){
                Helper.adjustHeight(webView, 0);
            } else {
                Helper.adjustHeight(webView, 0);
            }

        }
    }

    /**
     * Article body row: the same deferred loading as its base, but it loads body_url directly
     * instead of cached HTML.
     */
    class ArticleBlockViewHolder extends WebViewHolder {

        ArticleBlockViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void onVisible() {
            if (show && content != null) {
                Log.d("ArticleBlock", "going to load " + content.body_url);
                webView.loadUrl(content.body_url);
                show = false;
                return;
            }
        }

        /**
         * Always visible and sized to wrap its content.
         */
        @Override
        void show(Content content, int position) {
            super.show(content, position);
            webView.setVisibility(View.VISIBLE);
            Helper.adjustHeight(webView, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Top row of an article screen: lead picture, title with comment link and likes, plus author,
     * date and picture credits. The picture comes from the hosting activity's intent, or from the
     * metadata of an article item that addContent broadcasts while this holder is resumed.
     */
    class HybridArticleHeadlineBlockViewHolder extends ViewHolder {

        private TextView title;
        private ImageView imageView;
        private ImageView authorImage;
        private TextView authorName;
        private TextView publishDate;
        private TextView imageSourceTextView;
        private TextView imageCaptionTextView;
        private View authorImageNameSeparator;
        private View bottomLine;
        /**
         * Last article metadata received by broadcast; null until one arrives.
         */
        private Content metaData;
        /**
         * URL of the picture shown, passed to the fragment when the picture is tapped.
         */
        private String imageViewUrl;

        HybridArticleHeadlineBlockViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.imageView);
            title = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.headline_title);
            authorImage = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.authorImage);
            authorName = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.authorName);
            publishDate = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.publishDate);
            imageSourceTextView = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.imageSourceTextView);
            imageCaptionTextView = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.imageCaptionTextView);
            authorImageNameSeparator = itemView.findViewById(eu.ixmevik.delfi.R.id.authorImageNameSeparator);
            bottomLine = itemView.findViewById(eu.ixmevik.delfi.R.id.bottomLine);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelFragment.onHeadlineImageClicked(imageViewUrl);
                }
            });
        }

        @Override
        void show(Content content, int position) {

            // Only the activity intent's pictureUrl extra sets an image here; setMetaData does
            // nothing while metaData is null.
            if(channelFragment.getActivity().getIntent().getExtras() != null) {
                String pictureUrl = channelFragment.getActivity().getIntent().getExtras().getString("pictureUrl");
                if (pictureUrl != null) {
                    setImage(pictureUrl);
                    setMetaData();
                }
            }

            showTitle(content);
        }

        /**
         * Sizes the picture to the full display width at 16:10, e.g. 1080 px wide gives
         * 1080*100/160 = 675 px tall. It then loads the picture with Glide, cropping to fill and
         * caching source and result on disk.
         */
        private void setImage(String pictureUrl) {

            imageView.setVisibility(View.VISIBLE);

            int displayWidth = getDisplayWidth();
            int displayHeight = displayWidth * 100 / 160;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth, displayHeight);
            imageView.setLayoutParams(layoutParams);

            this.imageViewUrl = pictureUrl;
            Glide.with(channelFragment)
                    .load(pictureUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(imageView);
        }

        /**
         * The local metadata receiver is registered only between onResume and onPause, so
         * broadcasts sent while paused are not received.
         */
        @Override
        void onPause() {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mMessageReceiver);
        }

        @Override
        void onResume() {
            LocalBroadcastManager.getInstance(activity).registerReceiver(mMessageReceiver, new IntentFilter("eu.ixmevik.delfi.SET_NATIVE_ARTICLE_METADATA"));

        }

        @Override
        void onVisible() {

        }

        @Override
        void onPageChanged() {

        }

        /**
         * Takes the broadcast article as metadata, sets the picture only when none is shown yet,
         * then fills the metadata views. The extra must be a serialized Content.
         */
        private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                metaData = (Content) intent.getSerializableExtra("content");
                if(imageView.getDrawable() == null && metaData.picture != null) {
                    setImage(metaData.picture);
                }
                setMetaData();
            }
        };

        /**
         * Builds the title text as title, then " (N) ", then "    \r" followed by the likes count,
         * each token present only when its count is positive. For title "Abc" and 12 comments, the
         * text starts "Abc (12) " and the comment link covers indices 4 to 7, "(12)" without the
         * surrounding spaces. Likes get the icon and colour only when there are comments;
         * otherwise the likes token stays plain text.
         */
        private void showTitle(Content content) {

            String commentsAndLikesToken = "";
            String likesToken = "";
            if(content.comments > 0) {
                commentsAndLikesToken = " (" + content.comments + ") ";
            }
            if (content.facebook_likes > 0) {
                likesToken = "    \r" + content.facebook_likes;
            }

            SpannableString title = new SpannableString(content.title + commentsAndLikesToken + likesToken);

            if(content.comments > 0) {

                int start = content.title.length() + 1;
                int end = content.title.length() + commentsAndLikesToken.length() - 1;

                title.setSpan(commentClickHandler(content), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (content.facebook_likes > 0) {
                    // Continuing the example with 42 likes: end is 8, the icon covers indices 10
                    // to 12 (three of the four padding spaces) and the likes colour runs from 11
                    // to the end. The icon is drawn at two thirds of its intrinsic size in integer
                    // steps, e.g. 45 px becomes 30.
                    Drawable likesTokenDrawable = activity.getResources().getDrawable(lv.delfi.R.drawable.fb_count);
                    likesTokenDrawable.setBounds(0, 0, (likesTokenDrawable.getIntrinsicWidth() / 3) * 2, (likesTokenDrawable.getIntrinsicHeight() / 3) * 2); // set the image size
                    ImageSpan likesImageSpan = new ImageSpan(likesTokenDrawable, ImageSpan.ALIGN_BASELINE);
                    title.setSpan(likesImageSpan, end + 2, end + 2 + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(lv.delfi.R.color.fb_likes_count));
                    title.setSpan(foregroundColorSpan, end + 3, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }

            // Articles the database marks as read are grey; otherwise the block text colour or a
            // default colour resource is used.
            if(DbHelper.getInstance(this.title.getContext()).isRead(content.id)) {
                this.title.setTextColor(Color.GRAY);
            } else {
                this.title.setTextColor(content.text_color != null ? Color.parseColor(content.text_color) : ContextCompat.getColor(itemView.getContext(), lv.delfi.R.color.text));
            }

            this.title.setText(title);
            // The movement method is what lets the ClickableSpans receive taps.
            this.title.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Opens the comments URL in ArticleActivity. The draw-state override does not call the
         * default styling, so the count shows in the comment colour without an underline.
         */
        private ClickableSpan commentClickHandler(Content content) {
            final Content finalContent = content;

            return new ClickableSpan() {
                public void onClick(View view) {
                    Intent intent = new Intent(activity, ArticleActivity.class);
                    intent.putExtra("url", finalContent.comments_url);
                    intent.putExtra("logo", logo);
                    activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(finalContent.comment_count_color != null ? Color.parseColor(finalContent.comment_count_color) : ContextCompat.getColor(itemView.getContext(), lv.delfi.R.color.comment));
                }
            };
        }

        /**
         * Fills date, first author, picture caption and picture source from metaData; it returns
         * at once before any metadata has arrived.
         */
        private void setMetaData() {
            if (metaData == null) {
                return;
            }

            if (metaData.publish_date != null) {
                // Formats with the device's default locale, using day, short month name, year,
                // hour and minute.
                DateFormat formatter = new SimpleDateFormat("dd.MMM yyyy HH:mm", Locale.getDefault());
                String date = formatter.format(metaData.publish_date);
                publishDate.setVisibility(View.VISIBLE);
                publishDate.setText(date);
            } else {
                publishDate.setVisibility(View.GONE);
            }

            if(metaData.authors != null && metaData.authors.size() > 0) {
                // The first author's avatar is loaded as a bitmap and wrapped in a circular
                // drawable before it is set.
                if(metaData.authors.get(0).avatar_url != null) {

                    authorImage.setVisibility(View.VISIBLE);
                    authorImageNameSeparator.setVisibility(View.VISIBLE);

                    Glide.with(channelFragment)
                            .load(metaData.authors.get(0).avatar_url)
                            .asBitmap()
                            .centerCrop()
                            .into(new BitmapImageViewTarget(authorImage) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(channelFragment.getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    authorImage.setImageDrawable(circularBitmapDrawable);
                                }
                    });
                }
                else {
                    authorImageNameSeparator.setVisibility(View.GONE);
                    authorImage.setVisibility(View.GONE);
                }

                if(authorName != null) {
                    authorName.setVisibility(View.VISIBLE);
                    authorName.setText(metaData.authors.get(0).name);
                }
                else {
                    authorName.setVisibility(View.GONE);
                }

            }

            // The caption and source views show only for non-empty text.
            if(metaData.picture_caption != null && metaData.picture_caption.length() > 0) {
                imageCaptionTextView.setVisibility(View.VISIBLE);
            }
            else {
                imageCaptionTextView.setVisibility(View.GONE);
            }

            if(metaData.picture_source != null && metaData.picture_source.length() > 0) {
                imageSourceTextView.setVisibility(View.VISIBLE);
            }
            else {
                imageSourceTextView.setVisibility(View.GONE);
            }

            // The bottom line is hidden only when both are null; empty strings keep it, and
            // nothing here makes it visible again.
            if(metaData.picture_caption == null && metaData.picture_source == null)
            {
                bottomLine.setVisibility(View.GONE);
            }

            imageSourceTextView.setText(metaData.picture_source);
            imageCaptionTextView.setText(metaData.picture_caption);

            // Long caption and source don't fit on one line: put the source below the caption
            if(metaData.picture_caption != null && metaData.picture_source != null)
            if(metaData.picture_caption.length() + metaData.picture_source.length() > 60) {
                // Example: a 45-character caption and a 20-character source total 65, which is
                // over 60, so the source is placed below the caption.
                RelativeLayout.LayoutParams imageSource = (RelativeLayout.LayoutParams) imageSourceTextView.getLayoutParams();
                imageSource.addRule(RelativeLayout.BELOW, eu.ixmevik.delfi.R.id.imageCaptionTextView);
                imageSourceTextView.setLayoutParams(imageSource);
            }
        }
    }

    /**
     * Headline card used in all three view modes. Binding sets padding for the row's position and
     * column, the bookmark and delete controls, details, title, comment widget and picture. It
     * also registers a per-row receiver so the bookmark icon follows changes made anywhere in the
     * app.
     */
    class HeadlineViewHolder extends ViewHolder {

        final PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        CustomTextView title;
        ImageButton addToBookMarks;
        TextView details;
        TextView titleComment;
        CustomImageView picture;
        RelativeLayout pictureContainer;
        LinearLayout commentCountWidget;
        TextView commentCountTV;
        /**
         * Picture URL of the bound item, forwarded to the article screen on click.
         */
        private String pictureUrl;
        /**
         * Top padding saved before it is zeroed for the topmost headline, so a recycled holder can
         * restore it.
         */
        private Integer previousTopPadding;
        /**
         * Tracks the bookmark-update receiver so show can unregister the previous registration
         * before registering again.
         */
        private boolean isReceiverRegistered = false;
        private boolean isDeleteModeReceiverRegistered = false;
        /**
         * These receivers are reused across binds; the bookmark receiver's id follows the bound
         * item.
         */
        private final AddToBookmarksButtonUpdateReceiver receiver = new AddToBookmarksButtonUpdateReceiver();
        private final DeleteModeActivationReceiver deleteModeReceiver = new DeleteModeActivationReceiver();
        private View headlineView;

        HeadlineViewHolder(View itemView) {
            super(itemView);

            ((LinearLayout)itemView).setOrientation((viewMode == Preferences.ViewMode.GRID_MODE || viewMode == Preferences.ViewMode.BIG_PICTURE_MODE)?LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

            this.headlineView = itemView;
            title = (CustomTextView) this.headlineView.findViewById(eu.ixmevik.delfi.R.id.headline_title);
            addToBookMarks = (ImageButton) this.headlineView.findViewById(eu.ixmevik.delfi.R.id.add_to_bookmarks);
            details = (TextView) this.headlineView.findViewById(eu.ixmevik.delfi.R.id.details);
            titleComment = (TextView) this.headlineView.findViewById(eu.ixmevik.delfi.R.id.title_comment);
            pictureContainer = (RelativeLayout) this.headlineView.findViewById(eu.ixmevik.delfi.R.id.picture_container);
            picture = (CustomImageView) this.headlineView.findViewById(eu.ixmevik.delfi.R.id.picture);
            commentCountWidget = (LinearLayout) this.headlineView.findViewById(eu.ixmevik.delfi.R.id.comment_count_widget);
            commentCountTV = (TextView) this.headlineView.findViewById(eu.ixmevik.delfi.R.id.comment_count);

            // Listens app-wide for delete-mode toggles from construction until the first onPause;
            // onResume registers again.
            if(isDeleteModeReceiverRegistered == false) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("eu.ixmevik.delfi.ToggleDeleteMode");
                itemView.getContext().registerReceiver(deleteModeReceiver, intentFilter);
                isDeleteModeReceiverRegistered = true;
            }
        }

        /**
         * The bookmark button's selected state mirrors wasAdded.
         */
        public void updateAddToBookmarksIcon(long articleId, boolean wasAdded) {
            if(addToBookMarks != null) {
                if(wasAdded) {
                    addToBookMarks.setSelected(true);
                } else {
                    addToBookMarks.setSelected(false);
                }
            }
        }

        @Override
        void show(final Content content, final int position) {

            // Holders are recycled, so a holder that zeroed its top padding for the topmost
            // headline restores it first.
            if(previousTopPadding != null)

                headlineView.setPadding(headlineView.getPaddingLeft(),previousTopPadding, headlineView.getPaddingRight(), headlineView.getPaddingBottom());

            // The first headline recorded by addContent(List) sits flush with the top.
            if(topMostHeadLinePosition != null && position == topMostHeadLinePosition)
            {
                previousTopPadding = headlineView.getPaddingTop();
                headlineView.setPadding(headlineView.getPaddingLeft(),0, headlineView.getPaddingRight(), headlineView.getPaddingBottom());
            }

            // Only in deletable lists: the picture follows the shared delete flag, and its delete
            // button removes the bound item.
            if (isDeletable) {
                picture.setIsDeleteModeActivated(isDeleteModeActivated);

                picture.setOnDeleteButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bookmark lists delete the bookmark, then drop the row and broadcast the
                        // change when the database reports success. Push-history lists record the
                        // id as deleted and drop the row. position is the one captured at bind
                        // time, which removeAt keeps current by rebinding later rows.
                        if(isDeleteBookmarks) {
                            activity.trackMyDelfi("my_bookmarks_delete_article",content.url);
                            if(DbHelper.getInstance(addToBookMarks.getContext()).deleteBookmark(content.id)) {
                                removeAt(position);
                                Intent intent = new Intent();
                                intent.setAction("eu.ixmevik.delfi.UpdateAddToBookmarksIconIntent");
                                intent.putExtra("article_id", content.id);
                                intent.putExtra("wasAdded", false);
                                activity.sendBroadcast(intent);
                            }

                        } else if(isDeletePushHistory) {
                            activity.trackMyDelfi("push_history_delete_article",content.url);
                            DbHelper.getInstance(addToBookMarks.getContext()).addDeletedPush(content.id);
                            removeAt(position);
                        }
                    }
                });
            }

            // Column gap: right-column items get padding on the left and left-column items on the
            // right, each 3 dp. With density 3.0 that is 9 px, so two neighbouring cards are 18 px
            // apart. Row 0 gets no top padding; other rows keep their current top padding.
            int padding = getGridColumnPadding();
            int paddingLeft = isOnRightSide(position) ? padding : 0;
            int paddingTop = position == 0 ? 0 : itemView.getPaddingTop();
            int paddingRight = isOnLeftSide(position) ? padding : 0;
            int paddingBottom = itemView.getPaddingBottom();

            itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);


            // Re-registers the bookmark receiver for this bind. The previous registration is
            // removed first, tolerating one that is already gone, then the receiver's id is set to
            // the new item.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("eu.ixmevik.delfi.UpdateAddToBookmarksIconIntent");
            if(isReceiverRegistered)
                try{
                    itemView.getContext().unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            receiver.id = content.id;
            isReceiverRegistered=true;
            itemView.getContext().registerReceiver(receiver, intentFilter);

            // Hands the picture view the padding just applied, with the column gap.
            picture.setContainerPaddingValues(paddingLeft, paddingTop, isOnRightSide(position) ? padding : paddingRight, paddingBottom, padding);
            // Block background colour, or white.
            itemView.setBackgroundColor(content.bg_color != null ? Color.parseColor(content.bg_color) : Color.WHITE);
            showDetails(content);
            showTitle(content);
            showTitleComment(content);
            adjustPictureContainerSize(position);
            showPicture(content);
            addClickListener(content, itemView);

            // Toggles the bookmark. Removing clears the icon, deletes the bookmark, drops the row
            // in bookmark lists when the delete succeeds and broadcasts wasAdded false. Adding
            // sets the icon, stores the bookmark and broadcasts true. The broadcast goes app-wide,
            // so every headline holder whose receiver id matches the article updates its icon.
            View.OnClickListener addToBookMarksClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(addToBookMarks.isSelected())
                    {
                        addToBookMarks.setSelected(false);
                        if(DbHelper.getInstance(addToBookMarks.getContext()).deleteBookmark(content.id)) {
                            if(isDeleteBookmarks) {
                                removeAt(position);
                            }
                            Helper.showToast(addToBookMarks.getContext(), lv.delfi.R.string.bookmark_deleted);

                        }
                        activity.trackMyDelfi("delete_bookmark_in_listing",content.url);

                        Intent intent = new Intent();
                        intent.setAction("eu.ixmevik.delfi.UpdateAddToBookmarksIconIntent");
                        intent.putExtra("article_id", content.id);
                        intent.putExtra("wasAdded", false);
                        activity.sendBroadcast(intent);
                    }
                    else
                    {
                        addToBookMarks.setSelected(true);
                        DbHelper.getInstance(addToBookMarks.getContext()).addBookmark(addToBookMarks.getContext(), content.id);
                        activity.trackMyDelfi("bookmark_article_in_listing",content.url);
                        Helper.showToast(addToBookMarks.getContext(), lv.delfi.R.string.bookmark_added);

                        Intent intent = new Intent();
                        intent.setAction("eu.ixmevik.delfi.UpdateAddToBookmarksIconIntent");
                        intent.putExtra("article_id", content.id);
                        intent.putExtra("wasAdded", true);
                        activity.sendBroadcast(intent);
                    }

                }
            };
            // The same toggle is attached to the button and to the bookmark hit areas of the
            // picture and title views.
            addToBookMarks.setOnClickListener(addToBookMarksClickListener);
            picture.setAddToBookmarksAreaClickListener(addToBookMarksClickListener);
            title.setAddToBookmarksAreaClickListener(addToBookMarksClickListener);

            // The database sets the starting icon state for each bind.
            if(DbHelper.getInstance(addToBookMarks.getContext()).isBookmarked(content.id)) {
                addToBookMarks.setSelected(true);
            } else {
                addToBookMarks.setSelected(false);
            }
        }

        /**
         * Updates the bookmark icon when a broadcast names the article id this holder currently
         * shows. An intent with the unregister_itself extra instead unregisters the receiver and
         * clears the registration flag.
         */
        class AddToBookmarksButtonUpdateReceiver extends WakefulBroadcastReceiver
        {
            /**
             * Id of the bound item, set in show; it is null until the first bind, so no broadcast
             * matches before that.
             */
            public Long id;

            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent.hasExtra("unregister_itself"))
                {
                    if(isReceiverRegistered)
                    {
                        try {
                            activity.unregisterReceiver(this);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    isReceiverRegistered = false;
                }
                else if(id != null && id.equals(intent.getExtras().getLong("article_id")))
                    updateAddToBookmarksIcon(intent.getExtras().getLong("article_id"), intent.getExtras().getBoolean("wasAdded"));
            }
        }

        /**
         * Applies the delete-mode flag carried by the broadcast to the picture; broadcasts without
         * that extra are ignored.
         */
        class DeleteModeActivationReceiver extends WakefulBroadcastReceiver
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent.hasExtra("isDeleteModeActivated")) {
                    if(intent.getExtras().getBoolean("isDeleteModeActivated")) {
                        picture.setIsDeleteModeActivated(true);
                    } else {
                        picture.setIsDeleteModeActivated(false);
                    }
                }
            }
        }

        /**
         * Pause and resume remove and add the delete-mode receiver, guarded by the flag so it is
         * not registered twice.
         */
        @Override
        void onPause() {

            if(isDeleteModeReceiverRegistered) {
                itemView.getContext().unregisterReceiver(deleteModeReceiver);
                isDeleteModeReceiverRegistered = false;
            }
        }

        @Override
        void onResume() {

            if(isDeleteModeReceiverRegistered == false) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("eu.ixmevik.delfi.ToggleDeleteMode");
                itemView.getContext().registerReceiver(deleteModeReceiver, intentFilter);
                isDeleteModeReceiverRegistered = true;
            }
        }

        /**
         * Re-applies the shared delete flag, which may have changed while the page was hidden.
         */
        @Override
        void onVisible() {
            if (isDeletable) {
                if(picture != null) {
                    picture.setIsDeleteModeActivated(isDeleteModeActivated);
                }
            }
        }

        @Override
        void onPageChanged() {

        }

        /**
         * Picture box: full display width in big-picture mode and for full-span grid items, half
         * width in list mode and for half-width grid items, always at 16:10. Example: a 1080 px
         * display in list mode gives 540 by 337, since 540*100/160 = 337.5 truncates.
         */
        private void adjustPictureContainerSize(int position) {
            int displayWidth = getDisplayWidth();

            if (viewMode == Preferences.ViewMode.LIST_MODE || getSpanSize(position) == 1) {
                displayWidth = displayWidth / 2;
            }

            int displayHeight = displayWidth * 100 / 160;

            pictureContainer.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, displayHeight));
        }

        /**
         * 3 dp converted to pixels and truncated, e.g. density 2.75 gives 8.
         */
        private int getGridColumnPadding() {
            return (int) (3 * activity.getResources().getDisplayMetrics().density);
        }

        /**
         * Two layouts. When the card has no comment-count widget, the count is written into the
         * title as in the hybrid holder and made a link. When it has one, the title holds only the
         * title and likes, and the widget shows the count. The title text itself is a link to the
         * article in both layouts.
         */
        private void showTitle(Content content) {

            String commentsAndLikesToken = "";
            String likesToken = "";
            if(content.comments > 0) {
                commentsAndLikesToken = " (" + content.comments + ") ";
            }
            if (content.facebook_likes > 0) {
                likesToken = "    \r" + content.facebook_likes;
            }

            SpannableString title;
            if(commentCountTV == null)
                title = new SpannableString(content.title + commentsAndLikesToken + likesToken);
            else
                title = new SpannableString(content.title + likesToken);
            // Spans only the title characters, so taps on the appended tokens do not open the
            // article URL.
            title.setSpan(headlineClickHandler(content), 0, content.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if(content.comments > 0)
            {
                int start = content.title.length() + 1;
                int end = content.title.length() + commentsAndLikesToken.length() - 1;

                if(commentCountTV == null) {
                    // Same offsets as the hybrid holder, e.g. "Abc (12) " puts the link on "(12)".
                    title.setSpan(commentClickHandler(content), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (content.facebook_likes > 0) {
                        Drawable likesTokenDrawable = activity.getResources().getDrawable(lv.delfi.R.drawable.fb_count);
                        likesTokenDrawable.setBounds(0, 0, (likesTokenDrawable.getIntrinsicWidth() / 3) * 2, (likesTokenDrawable.getIntrinsicHeight() / 3) * 2); // set the image size
                        ImageSpan likesImageSpan = new ImageSpan(likesTokenDrawable, ImageSpan.ALIGN_BASELINE);
                        title.setSpan(likesImageSpan, end + 2, end + 2 + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(lv.delfi.R.color.fb_likes_count));
                        title.setSpan(foregroundColorSpan, end + 3, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    if(commentCountWidget != null)
                        commentCountWidget.setVisibility(View.GONE);
                }
                else {

                    // Without the comments token, the likes token starts right after the title.
                    // For "Abc" with 42 likes the text is "Abc    \r42"; the icon covers indices 5
                    // to 7 and the colour runs from 6 to the end.
                    if(content.facebook_likes > 0)
                    {
                        Drawable likesTokenDrawable = activity.getResources().getDrawable(lv.delfi.R.drawable.fb_count);
                        likesTokenDrawable.setBounds(0, 0, (likesTokenDrawable.getIntrinsicWidth() / 3) * 2, (likesTokenDrawable.getIntrinsicHeight() / 3) * 2); // set the image size
                        ImageSpan likesImageSpan = new ImageSpan(likesTokenDrawable, ImageSpan.ALIGN_BASELINE);
                        title.setSpan(likesImageSpan, content.title.length()+2, content.title.length()+2+3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(activity.getResources().getColor(lv.delfi.R.color.fb_likes_count));
                        title.setSpan(foregroundColorSpan, content.title.length()+3, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    int comment_count = content.comments;
                    commentCountTV.setText("" + comment_count);

                    commentCountWidget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first user action in a fragment is reported once as channel
                            // usage; the fragment's flag prevents repeats.
                            if(channelFragment.userUsedChannel == false) {
                                channelFragment.userUsedChannel = true;
                                activity.trackChannelUsage("usage", channelFragment.feed);
                            }
                            headlineClicked(content.comments_url, v, content);
                        }
                    });

                    commentCountWidget.setVisibility(View.VISIBLE);
                }


            } else if (commentCountWidget != null) {
                // With no comments the widget is hidden.
                commentCountWidget.setVisibility(View.GONE);
            }

            // Read articles are grey; otherwise the block text colour or the default text colour
            // is used.
            if(DbHelper.getInstance(this.title.getContext()).isRead(content.id)) {

                this.title.setTextColor(Color.GRAY);
            } else {
                this.title.setTextColor(content.text_color != null ? Color.parseColor(content.text_color) : ContextCompat.getColor(itemView.getContext(), lv.delfi.R.color.text));
            }

            this.title.setText(title);
            this.title.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Comment link: reports first channel use, then opens the comments URL with the same
         * extras as a headline tap.
         */
        private ClickableSpan commentClickHandler(Content content) {
            final Content finalContent = content;

            return new ClickableSpan() {
                public void onClick(View view) {
                    if(channelFragment.userUsedChannel == false) {
                        channelFragment.userUsedChannel = true;
                        activity.trackChannelUsage("usage", channelFragment.feed);
                    }
                    headlineClicked(finalContent.comments_url, view, finalContent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(finalContent.comment_count_color != null ? Color.parseColor(finalContent.comment_count_color) : ContextCompat.getColor(itemView.getContext(), lv.delfi.R.color.comment));
                }
            };
        }

        /**
         * Article link over the title. The empty updateDrawState leaves the paint as the TextView
         * set it, so the title keeps its own colour and gets no underline.
         */
        private ClickableSpan headlineClickHandler(Content content) {
            final Content finalContent = content;

            return new ClickableSpan() {
                public void onClick(View view) {
                    if(channelFragment.userUsedChannel == false) {
                        channelFragment.userUsedChannel = true;
                        activity.trackChannelUsage("usage", channelFragment.feed);
                    }
                    headlineClicked(finalContent.url, view, finalContent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }
            };

        }

        /**
         * Records the picture URL for the click extras and passes the item's watermark icons to
         * the picture view. A null or empty picture makes the box INVISIBLE, which keeps its
         * space, so rows keep the same height.
         */
        private void showPicture(Content content) {

            this.pictureUrl = content.picture;
            picture.setWatermarksList(content.icons_v2);

            if (content.picture != null && !content.picture.isEmpty()) {

                this.pictureContainer.setVisibility(View.VISIBLE);

                Glide.with(channelFragment)
                        .load(content.picture)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(this.picture);
            } else {
                this.pictureContainer.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Optional comment line under the title, in the block colour or the default comment
         * colour.
         */
        private void showTitleComment(Content content) {
            if (content.title_comment != null) {
                titleComment.setTextColor(content.title_comment_color != null ? Color.parseColor(content.title_comment_color) : ContextCompat.getColor(itemView.getContext(), lv.delfi.R.color.comment));
                titleComment.setText(content.title_comment);
                titleComment.setVisibility(View.VISIBLE);
            } else {
                titleComment.setVisibility(View.GONE);
            }
        }

        /**
         * Details line of the channel name, then " • " and the age when the item yields a
         * non-empty age. The name is coloured by the channel colour or a default colour. When the
         * block sets a timestamp colour, that colour covers the rest of the line, separator
         * included. For channel "News", the first span covers indices 0 to 3 and the timestamp
         * span runs from 4 to the end.
         */
        private void showDetails(Content content) {
            if (content.channel != null) {

                String channelNameAndAge = content.channel.name;
                String age = content.setContext(details.getContext()).age();
                if (age != null && !age.isEmpty()) {
                    channelNameAndAge = channelNameAndAge + " \u2022 " + age;
                }

                SpannableString details = new SpannableString(channelNameAndAge);
                int color = content.channel.color == null ? ContextCompat.getColor(activity, lv.delfi.R.color.delfi) : Color.parseColor(content.channel.color);
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
                details.setSpan(foregroundSpan, 0, content.channel.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(content.timestamp_color != null)
                {
                    ForegroundColorSpan timestampSpan = new ForegroundColorSpan(Color.parseColor(content.timestamp_color));
                    details.setSpan(timestampSpan, content.channel.name.length(),details.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                this.details.setText(details);

                this.details.setVisibility(View.VISIBLE);
            } else {
                this.details.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the article. It uses the picture inside the tapped view when there is one, else
         * the card's own picture. The picture's on-screen position and size go to ArticleActivity
         * along with the URL, logo, orientation, picture URL and the full content.
         */
        private void headlineClicked(String url, View view, Content content) {
            int[] coordinates = new int[2];
            ImageView imageView = (ImageView) view.findViewById(eu.ixmevik.delfi.R.id.picture);

            if(imageView == null) {
                imageView = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.picture);
            }

            imageView.getLocationOnScreen(coordinates);

            Intent intent = new Intent(activity, ArticleActivity.class);
            int orientation = activity.getResources().getConfiguration().orientation;

            intent.putExtra("url", url)
                    .putExtra("logo", logo)
                    .putExtra("eu.ixmevik.delfi.orientation", orientation)
                    .putExtra("eu.ixmevik.delfi.resourceId", lv.delfi.R.drawable.triinu)
                    .putExtra("eu.ixmevik.delfi.left", coordinates[0])
                    .putExtra("eu.ixmevik.delfi.top", coordinates[1])
                    .putExtra("eu.ixmevik.delfi.width", imageView.getWidth())
                    .putExtra("eu.ixmevik.delfi.height", imageView.getHeight())
                    .putExtra("eu.ixmevik.delfi.description", "")
                    .putExtra("pictureUrl", pictureUrl)
                    .putExtra("content", content)
                    .putExtra("isNativeArticle", false)

            ;

            activity.startActivity(intent);
        }

        /**
         * A tap anywhere on the card opens the headline URL.
         */
        private void addClickListener(final Content headline, View itemView) {
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if(channelFragment.userUsedChannel == false) {
                        channelFragment.userUsedChannel = true;
                        activity.trackChannelUsage("usage", channelFragment.feed);
                    }
                    headlineClicked(headline.url, view, headline);
                }
            });
        }
    }

    /**
     * Placeholder shown when loading failed. The retry button disables itself, so further taps are
     * ignored until the row is bound again, and each bind reports the lost connection to the
     * activity.
     */
    class NoNetworkConnectionViewHolder extends ViewHolder {

        View retry;

        public NoNetworkConnectionViewHolder(View itemView) {
            super(itemView);
            retry = itemView.findViewById(eu.ixmevik.delfi.R.id.retry_network_connection);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    activity.retryLoading();
                }
            });
        }

        @Override
        void show(Content content, int position) {
            retry.setEnabled(true);
            activity.noNetworkConnection();
        }

        @Override
        void onPause() {

        }

        @Override
        void onResume() {

        }

        @Override
        void onVisible() {

        }

        @Override
        void onPageChanged() {

        }
    }

    /**
     * Newsletter row; its button opens the settings screen with a scrollTo extra.
     */
    class MyDelfiNewsletterHolder extends ViewHolder {

        MyDelfiNewsletterHolder(View itemView) {
            super(itemView);
            itemView.findViewById(eu.ixmevik.delfi.R.id.my_delfi_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, PreferenceActivity.class);
                    intent.putExtra("scrollTo", "mydelfi");
                    activity.startActivity(intent);
                }
            });
        }

        @Override
        void show(Content content, int position) {

        }

        @Override
        void onPause() {

        }

        @Override
        void onResume() {

        }

        @Override
        void onVisible() {

        }

        @Override
        void onPageChanged() {

        }
    }

    /**
     * Empty-bookmarks row. Its button returns to the front page: by selecting the channel inside
     * MainActivity, or by rebuilding the parent task stack from any other activity.
     */
    class MyDelfiBookmarksEmptyHolder extends ViewHolder {

        MyDelfiBookmarksEmptyHolder(View itemView) {
            super(itemView);
            itemView.findViewById(eu.ixmevik.delfi.R.id.my_delfi_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(activity instanceof MainActivity)
                        activity.selectChannel(activity.getConfig().frontpage);
                    else
                    {
                        Intent upIntent = NavUtils.getParentActivityIntent(activity);
                        TaskStackBuilder.create(activity)
                                .addNextIntentWithParentStack(upIntent)
                                .startActivities();
                    }
                }
            });
        }

        @Override
        void show(Content content, int position) {

        }

        @Override
        void onPause() {

        }

        @Override
        void onResume() {

        }

        @Override
        void onVisible() {

        }

        @Override
        void onPageChanged() {

        }
    }

    /**
     * Dashboard tile grid with four tiles, three pin toggles and a notification badge. The pinned
     * tile is stored as an int in shared preferences: 0, 1 or 2 for the three pinnable tiles and
     * -1 for none. The badge receiver is live only while the page is visible, and an app-bar
     * offset listener is live between onResume and onPause.
     */
    class MyDelfiFrontpageHolder extends ViewHolder {

        private CustomGridLayout gridLayout;
        private LinearLayout newsfeedContainer;
        private ImageView newsfeedIcon;
        private TextView newsfeedTextView;
        private ImageView newsfeedPinIcon;
        private ImageView myBookmarksIcon;
        private TextView myBookmarksTextView;
        private ImageView myBookmarksPinIcon;
        private ImageView pushHistoryIcon;
        private TextView pushHistoryTextView;
        private ImageView pushHistoryPinIcon;
        private ImageView settingsIcon;
        private TextView settingsTextView;
        private ImageView settingsPinIcon;
        private TextView notificationCountTextView;
        /**
         * Kept so onPause can remove the same listener instance that onResume added.
         */
        private AppBarLayout.OnOffsetChangedListener offsetListener;


        /**
         * Refreshes the badge on each badge-update broadcast.
         */
        private final WakefulBroadcastReceiver receiver = new WakefulBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("MyDelfiFrontpageHolder", "received notif broadcast in mydelfifrontpage");
                updateNotificationsCount();
            }
        };
        private boolean isReceiverRegistered = false;

        MyDelfiFrontpageHolder(final View itemView) {
            super(itemView);

            final Context context = itemView.getContext();
            // Idle and pressed colours are read once here and captured by the touch handlers.
            final int iconColor = context.getResources().getColor(lv.delfi.R.color.my_delfi_frontpage_button) ;
            final int pinIconColor = context.getResources().getColor(lv.delfi.R.color.my_delfi_frontpage_pin_button) ;
            final int iconColorPressed = context.getResources().getColor(lv.delfi.R.color.my_delfi_frontpage_button_pressed) ;
            final int pinIconColorPressed = context.getResources().getColor(lv.delfi.R.color.my_delfi_frontpage_pin_button_selected) ;

            final PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

            gridLayout = (CustomGridLayout) itemView.findViewById(eu.ixmevik.delfi.R.id.gridLayout);
            newsfeedContainer = (LinearLayout) itemView.findViewById(eu.ixmevik.delfi.R.id.tab1);
            newsfeedIcon = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.newsfeed_icon);
            newsfeedTextView = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.newsfeed_textview);
            newsfeedPinIcon = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.newsfeed_pin_icon);

            myBookmarksIcon = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.my_bookmarks_icon);
            myBookmarksTextView = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.my_bookmarks_textview);
            myBookmarksPinIcon = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.my_bookmarks_pin_icon);

            pushHistoryIcon = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.push_history_icon);
            pushHistoryTextView = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.push_history_textview);
            pushHistoryPinIcon = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.push_history_pin_icon);

            settingsIcon = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.settings_icon);
            settingsTextView = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.settings_textview);
            settingsPinIcon = (ImageView) itemView.findViewById(eu.ixmevik.delfi.R.id.settings_pin_icon);

            // Tile touch handler: pressed colour on down, idle colour on up or cancel, and the
            // tile action on up. Returning true consumes every event, so no click listener runs,
            // and the action fires on any up, even after the finger slid off the tile.
            View.OnTouchListener newsfeedTouchHandler = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                        {
                            newsfeedIcon.setColorFilter(iconColorPressed, mode);
                            newsfeedTextView.setTextColor(iconColorPressed);
                            break;
                        }


                        case MotionEvent.ACTION_UP:
                        {
                            newsfeedIcon.setColorFilter(iconColor, mode);
                            newsfeedTextView.setTextColor(iconColor);
                            activity.trackMyDelfi("click_dashboard_button", "Newsfeed");

                            channelFragment.loadMyDelfiNewsletter();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            newsfeedIcon.setColorFilter(iconColor, mode);
                            newsfeedTextView.setTextColor(iconColor);
                            break;
                        }
                    }

                    return true;
                }
            };

            newsfeedIcon.setOnTouchListener(newsfeedTouchHandler);
            newsfeedTextView.setOnTouchListener(newsfeedTouchHandler);

            // Same pattern; on up it opens the bookmarks list.
            View.OnTouchListener bookmarksTouchHandler = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                        {
                            myBookmarksIcon.setColorFilter(iconColorPressed, mode);
                            myBookmarksTextView.setTextColor(iconColorPressed);
                            break;
                        }


                        case MotionEvent.ACTION_UP:
                        {
                            myBookmarksIcon.setColorFilter(iconColor, mode);
                            myBookmarksTextView.setTextColor(iconColor);
                            activity.trackMyDelfi("click_dashboard_button", "My Bookmarks");

                            channelFragment.loadMyDelfiBookmarks();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        {
                            myBookmarksIcon.setColorFilter(iconColor, mode);
                            myBookmarksTextView.setTextColor(iconColor);
                            break;
                        }
                    }

                    return true;
                }
            };

            myBookmarksIcon.setOnTouchListener(bookmarksTouchHandler);
            myBookmarksTextView.setOnTouchListener(bookmarksTouchHandler);

            // Same pattern; on up it opens the push history list.
            View.OnTouchListener pushHistoryTouchHandler = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                        {
                            pushHistoryIcon.setColorFilter(iconColorPressed, mode);
                            pushHistoryTextView.setTextColor(iconColorPressed);
                            break;
                        }


                        case MotionEvent.ACTION_UP:
                        {
                            pushHistoryIcon.setColorFilter(iconColor, mode);
                            pushHistoryTextView.setTextColor(iconColor);
                            activity.trackMyDelfi("click_dashboard_button", "Push History");

                            channelFragment.loadMyDelfiPushHistory();
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        {
                            pushHistoryIcon.setColorFilter(iconColor, mode);
                            pushHistoryTextView.setTextColor(iconColor);
                            break;
                        }
                    }

                    return true;
                }
            };

            pushHistoryIcon.setOnTouchListener(pushHistoryTouchHandler);
            pushHistoryTextView.setOnTouchListener(pushHistoryTouchHandler);

            // Same pattern; on up it opens the settings screen from the item view's context.
            View.OnTouchListener settingsTouchHandler = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                        {
                            settingsIcon.setColorFilter(iconColorPressed, mode);
                            settingsTextView.setTextColor(iconColorPressed);
                            break;
                        }


                        case MotionEvent.ACTION_UP:
                        {
                            settingsIcon.setColorFilter(iconColor, mode);
                            settingsTextView.setTextColor(iconColor);
                            activity.trackMyDelfi("click_dashboard_button", "Settings");

                            Intent i = new Intent(itemView.getContext(),PreferenceActivity.class);
                            itemView.getContext().startActivity(i);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        {
                            settingsIcon.setColorFilter(iconColor, mode);
                            settingsTextView.setTextColor(iconColor);
                            break;
                        }
                    }

                    return true;
                }
            };

            settingsIcon.setOnTouchListener(settingsTouchHandler);
            settingsTextView.setOnTouchListener(settingsTouchHandler);


            // Pins are mutually exclusive. Tapping toggles this pin, clears the other two,
            // recolours all three and stores 0, or -1 when unpinning. Only pinning sends a
            // tracking event.
            newsfeedPinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!newsfeedPinIcon.isSelected())
                        activity.trackMyDelfi("pin", "Newsfeed");
                    newsfeedPinIcon.setSelected(!newsfeedPinIcon.isSelected());
                    myBookmarksPinIcon.setSelected(false);
                    pushHistoryPinIcon.setSelected(false);
                    newsfeedPinIcon.setColorFilter(newsfeedPinIcon.isSelected() ? pinIconColorPressed : pinIconColor, mode);
                    myBookmarksPinIcon.setColorFilter(myBookmarksPinIcon.isSelected() ? pinIconColorPressed : pinIconColor, mode);
                    pushHistoryPinIcon.setColorFilter(pushHistoryPinIcon.isSelected() ? pinIconColorPressed : pinIconColor, mode);

                    if(newsfeedPinIcon.isSelected()) {
                        context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().putInt("MY_DELFI_PINNED_ID", 0).apply();
                    } else {
                        context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().putInt("MY_DELFI_PINNED_ID", -1).apply();
                    }
                }
            });

            // Same as the first pin, storing 1 when pinned.
            myBookmarksPinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!myBookmarksPinIcon.isSelected())
                        activity.trackMyDelfi("pin", "My Bookmarks");
                    newsfeedPinIcon.setSelected(false);
                    myBookmarksPinIcon.setSelected(!myBookmarksPinIcon.isSelected());
                    pushHistoryPinIcon.setSelected(false);
                    newsfeedPinIcon.setColorFilter(newsfeedPinIcon.isSelected()? pinIconColorPressed : pinIconColor, mode);
                    myBookmarksPinIcon.setColorFilter(myBookmarksPinIcon.isSelected()? pinIconColorPressed : pinIconColor, mode);
                    pushHistoryPinIcon.setColorFilter(pushHistoryPinIcon.isSelected()? pinIconColorPressed : pinIconColor, mode);

                    if(myBookmarksPinIcon.isSelected()) {
                        context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().putInt("MY_DELFI_PINNED_ID", 1).apply();
                    } else {
                        context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().putInt("MY_DELFI_PINNED_ID", -1).apply();
                    }


                }
            });

            // Same as the first pin, storing 2 when pinned.
            pushHistoryPinIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!pushHistoryPinIcon.isSelected())
                        activity.trackMyDelfi("pin", "Push History");

                    newsfeedPinIcon.setSelected(false);
                    myBookmarksPinIcon.setSelected(false);
                    pushHistoryPinIcon.setSelected(!pushHistoryPinIcon.isSelected());
                    newsfeedPinIcon.setColorFilter(newsfeedPinIcon.isSelected()? pinIconColorPressed : pinIconColor, mode);
                    myBookmarksPinIcon.setColorFilter(myBookmarksPinIcon.isSelected()? pinIconColorPressed : pinIconColor, mode);
                    pushHistoryPinIcon.setColorFilter(pushHistoryPinIcon.isSelected()? pinIconColorPressed : pinIconColor, mode);

                    if(pushHistoryPinIcon.isSelected()) {
                        context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().putInt("MY_DELFI_PINNED_ID", 2).apply();
                    } else {
                        context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).edit().putInt("MY_DELFI_PINNED_ID", -1).apply();
                    }
                }
            });

            // Restores the stored pin by replaying a click on the still unselected icon. That
            // selects it, recolours all three pins, writes the same value back and also sends the
            // pin tracking event. Any other stored value, including -1, leaves all pins cleared.
            int storedPinnedId = context.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).getInt("MY_DELFI_PINNED_ID", -1);
            switch(storedPinnedId){
                case 0: newsfeedPinIcon.callOnClick();break;
                case 1: myBookmarksPinIcon.callOnClick();break;
                case 2: pushHistoryPinIcon.callOnClick();break;
            }

            // The badge starts hidden; onResume and onVisible set it from the stored count.
            notificationCountTextView = (TextView) itemView.findViewById(eu.ixmevik.delfi.R.id.notif_count_textview);
            notificationCountTextView.setVisibility(View.INVISIBLE);

        }

        @Override
        void show(Content content, int position) {

        }

        /**
         * Stops the badge receiver and detaches the offset listener, so neither outlives the
         * paused row.
         */
        @Override
        void onPause() {
            if(isReceiverRegistered) {
                isReceiverRegistered=false;
                notificationCountTextView.getContext().unregisterReceiver(receiver);
            }


            AppBarLayout appbarlayout = (AppBarLayout) channelFragment.getActivity().findViewById(eu.ixmevik.delfi.R.id.app_bar_layout);
            if(appbarlayout != null) {
                appbarlayout.removeOnOffsetChangedListener(offsetListener);
                offsetListener = null;
            }
        }

        /**
         * Refreshes the badge and, when the grid view is itself the recycler row, makes it move
         * with the app bar.
         */
        @Override
        void onResume() {
            updateNotificationsCount();

            if(gridLayout.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                final GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) gridLayout.getLayoutParams();
                AppBarLayout appbarlayout = (AppBarLayout) channelFragment.getActivity().findViewById(eu.ixmevik.delfi.R.id.app_bar_layout);
                if(appbarlayout != null) {

                    // Shift the grid by half of the app bar's collapse offset
                    offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                        private Integer previousOffset = null;
                        @Override
                        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                            // The first callback only records the offset; later ones move the grid
                            // when the offset changed. verticalOffset is 0 or negative, so an
                            // offset of -120 gives a top margin of 60.
                            if(previousOffset != null && previousOffset != verticalOffset) {
                                previousOffset = verticalOffset;
                                layoutParams.setMargins(0, (verticalOffset*-1)/2, 0, 0);
                                gridLayout.setLayoutParams(layoutParams);
                            }
                            previousOffset = verticalOffset;

                        }
                    };

                    appbarlayout.addOnOffsetChangedListener(offsetListener);

                }

            }
        }

        /**
         * The page became visible: swaps in a fresh badge receiver registration, marks the
         * dashboard as showing and updates the badge. When the welcome preference is on, a dialog
         * is shown once and the preference is switched off.
         */
        @Override
        void onVisible() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("eu.ixmevik.push.NOTIFICATION_BADGE_UPDATED");
            if(isReceiverRegistered)
                notificationCountTextView.getContext().unregisterReceiver(receiver);

            isReceiverRegistered=true;
            notificationCountTextView.getContext().registerReceiver(receiver, intentFilter);



            isShowingMyDelfiDashboard = true;
            updateNotificationsCount();

            if(new Preferences(gridLayout.getContext()).isWelcomeMessageEnabled()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(gridLayout.getContext(), android.R.style.Theme_Holo))
                        .setPositiveButton(gridLayout.getContext().getString(lv.delfi.R.string.my_delfi_welcome_message_button), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                builder.setView(activity.getLayoutInflater().inflate(lv.delfi.R.layout.alert_dialog_holo, null));

                builder.create();
                builder.show();

                new Preferences(gridLayout.getContext()).setWelcomeMessageEnabled(false);
            }
        }

        /**
         * Shows the badge with the stored count when it is positive; counts above 99 use a fixed
         * short label instead of the number. Zero or less hides the badge while keeping its space.
         */
        public void updateNotificationsCount() {

            if(notificationCountTextView != null) {
                int count = NotificationBadgeController.create(notificationCountTextView.getContext()).getCount();
                if (count > 0) {
                    notificationCountTextView.setVisibility(View.VISIBLE);
                    if(count > 99) {
                        notificationCountTextView.setText("9+");
                    } else {
                        notificationCountTextView.setText("" + count);
                    }

                } else {
                    notificationCountTextView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Leaving the page stops the badge receiver and clears the dashboard flag that
         * needsOrientationNotification reads.
         */
        @Override
        void onPageChanged() {
            if(isReceiverRegistered) {
                isReceiverRegistered=false;
                notificationCountTextView.getContext().unregisterReceiver(receiver);

            }

            isShowingMyDelfiDashboard = false;
        }
    }
}
