/*
 * Shows one news channel as a swipe-to-refresh RecyclerView backed by a ChannelAdapter, loading
 * its blocks from a feed URL through Loader or building a single-block list locally for URL,
 * placeholder, dashboard and no-network cases. The first page comes from loadChannelFromFeed,
 * which replaces the list, and later pages come from loadMoreContent, which appends when the list
 * cannot scroll further down; both share pageCount, cursor, deduplicate_articles and
 * hasMoreContent. In mydelfi mode a header with a back button, a slide-away animation and a
 * delete-mode popup is added, and the static mydelfiCurrentPage picks between dashboard (-1),
 * newsfeed (0), bookmarks (1) and push history (2), each built on a fresh adapter. onCreateView
 * must run before any load method, because it assigns activity, channelView and channelAdapter,
 * which those methods use.
 */
package eu.ixmevik.delfi.layout.channel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.Preferences;
import eu.ixmevik.delfi.Preferences.ViewMode;
import eu.ixmevik.delfi.layout.BaseActivity;
import eu.ixmevik.delfi.loader.Callback;
import eu.ixmevik.delfi.loader.Loader;
import eu.ixmevik.delfi.model.Block;
import eu.ixmevik.delfi.model.Channel;
import eu.ixmevik.delfi.model.Content;
import eu.ixmevik.delfi.model.Cursor;
import eu.ixmevik.delfi.model.Reference;
import eu.ixmevik.delfi.push.NotificationBadgeController;
import eu.ixmevik.delfi.sqllite.DbHelper;
import eu.ixmevik.delfi.widget.PreLoadingGridLayoutManager;
import eu.ixmevik.delfi.widget.PreLoadingLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import lv.delfi.R;

/**
 * Registered as the swipe layout's refresh listener, so a pull-down gesture ends in onRefresh,
 * which reloads the whole channel.
 */
public class ChannelFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so every instance reads and writes the same page number. The load methods set -1 for
     * the dashboard, 0 for the newsfeed, 1 for bookmarks and 2 for push history. The value picks
     * the page size, the delete-mode target and the result of requiresRefresh.
     */
    public static int mydelfiCurrentPage = -1;
    RecyclerView channelView;
    ChannelAdapter channelAdapter;
    private BaseActivity activity;
    private FrameLayout mydelfiHeader;
    private TextView mydelfiHeaderTitle;
    private ImageView backButton;
    private ImageView channelMenuButton;

    /**
     * Set true by a non-empty first page and false by any empty page. The scroll listener only
     * calls loadMoreContent while it is true.
     */
    private boolean hasMoreContent = false;
    /**
     * Pages loaded so far, used for the offset. After the first page it is 1, so the next request
     * with limit 30 asks for offset 30, and the one after that asks for offset 60.
     */
    private int pageCount = 0;
    // Set while a further page is requested, so the bottom of the list asks for it once.
    private boolean isLoadingMoreContent = false;
    private Handler mHandler = new Handler();
    private boolean isVisible;
    /**
     * Every feed request is stored here so onDestroyView can cancel the ones still running.
     */
    private List<Call> calls = new ArrayList<>();
    /**
     * Set by the header animator's start and end callbacks. While it is true, the hide/show scroll
     * listener starts no new animation.
     */
    private boolean isAnimating = false;
    /**
     * Vertical scroll summed in both directions since the last loadChannelFromFeed. It is compared
     * with the toolbar height to decide when the header slides away.
     */
    private int scrollYSum = 0;

    /**
     * Paging cursor from the latest response. Its next value is sent back as &cursor= on the
     * following page request.
     */
    private Cursor cursor = null;
    /**
     * Article ids returned by the server with each page. They are sent back comma-joined so the
     * next page can skip them.
     */
    private ArrayList<String> deduplicate_articles = null;

    /**
     * Reset on resume and on each mydelfi page switch. It turns true after enough scrolling, which
     * limits usage tracking to once per reset.
     */
    protected boolean userUsedChannel = false;
    /**
     * Copied from the arguments in onCreateView. feed is later overwritten by the bookmarks and
     * push-history pages with their own URLs.
     */
    boolean mydelfi;
    String url;
    String feed;
    String logo;
    /**
     * Only created in mydelfi mode when the header has a menu button, so it stays null otherwise;
     * the null checks elsewhere depend on this.
     */
    public PopupWindow popupWindow;
    private View rootView;
    /**
     * Read from resources on the first loadChannel and kept afterwards.
     */
    String addFreeUrl;
    /**
     * False on the dashboard, bookmarks and push-history pages, which makes loadMoreContent return
     * at once. Only the newsfeed and ordinary channels page.
     */
    private boolean feedNeedsMoreContent = true;


    /**
     * Packs feed, url and logo into the argument bundle, where onCreateView reads them back. This
     * lets the fragment be recreated from its arguments.
     */
    public static ChannelFragment create(String feed, String url, String logo) {
        ChannelFragment fragment = new ChannelFragment();

        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("feed", feed);
        arguments.putString("logo", logo);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Builds on the three-argument factory. Channels with header buttons get an options menu and
     * their reference string stored in the arguments. The mydelfi flag is true only when the
     * channel's reference equals the channel reference "mydelfi".
     */
    public static ChannelFragment create(Channel channel) {

        Log.d("ChannelFragment", "create(Channel channel)");
        Log.d("ChannelFragment", "\tchannel.feed="+channel.feed+", channel.url="+channel.url+", channel.logo="+channel.logo);
        ChannelFragment fragment = create(channel.feed, channel.url, channel.logo);

        if (channel.header_buttons != null) {
            fragment.setHasOptionsMenu(true);
            fragment.getArguments().putString("reference", channel.reference.toString());
        }

        fragment.getArguments().putBoolean("mydelfi", Reference.channel("mydelfi").equals(channel.reference));

        return fragment;
    }


    @Override
    public void onPause() {

        if(mydelfi)
        {
            Log.d("XXX","mydelfionpause");
        }
        channelAdapter.onPause();
        super.onPause();
    }


    @Override
    public void onResume() {
        channelAdapter.onResume();
        userUsedChannel = false;
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        isVisible = visible;
        triggerOnVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mydelfi = getArguments().getBoolean("mydelfi");
        if(mydelfi) {
            rootView = inflater.inflate(R.layout.fragment_channel_with_back, container, false);
            // swipeView is held by the base class. Later lookups such as the channel RecyclerView
            // search inside it.
            swipeView = rootView.findViewById(eu.ixmevik.delfi.R.id.swipeRefreshLayout);
            mydelfiHeader = swipeView.findViewById(eu.ixmevik.delfi.R.id.mydelfiHeader);
            mydelfiHeaderTitle = swipeView.findViewById(eu.ixmevik.delfi.R.id.mydelfiHeaderTitle);
            backButton = mydelfiHeader.findViewById(eu.ixmevik.delfi.R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    activity.trackMyDelfi("backbutton_click","");
                    // Going back resets the view pool before showing the dashboard, so views built
                    // for the previous page's item types are not reused.
                    loadMyDelfiDashboardAndRefreshViewPool();
                }
            });
            mydelfiHeader.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    activity.trackMyDelfi("mydelfi_header_click","");
                }
            });
            channelMenuButton = mydelfiHeader.findViewById(eu.ixmevik.delfi.R.id.channelMenuButton);
            // The popup and its handlers are only built when the header layout actually contains a
            // menu button.
            if (channelMenuButton != null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.popup,null);
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final TextView cancelButton = popupView.findViewById(eu.ixmevik.delfi.R.id.buttonCancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    // Leaves delete mode in the adapter and broadcasts the same toggle, so other
                    // receivers of ToggleDeleteMode also switch off.
                    @Override public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("eu.ixmevik.delfi.ToggleDeleteMode");
                        intent.putExtra("isDeleteModeActivated", false);
                        channelAdapter.setIsDeleteModeActivated(false, false, false);
                        cancelButton.getContext().sendBroadcast(intent);
                        popupWindow.dismiss();
                    }
                });
                TextView removeAllButton = popupView.findViewById(eu.ixmevik.delfi.R.id.buttonRemoveAll);
                removeAllButton.setOnClickListener(new View.OnClickListener() {
                    // Asks for confirmation first. The positive button acts on whichever page
                    // delete mode was opened for, as recorded in the adapter's isDeleteBookmarks
                    // and isDeletePushHistory flags.
                    @Override public void onClick(View v) { new AlertDialog.Builder(new ContextThemeWrapper(channelMenuButton.getContext(), android.R.style.Theme_Holo))
                            .setMessage(getActivity().getString(R.string.mydelfi_remove_all_confirmation))
                            .setNegativeButton(getActivity().getString(R.string.mydelfi_cancel), new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getActivity().getString(R.string.mydelfi_remove_all_capital), new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    popupWindow.dismiss();
                                    // For bookmarks, a "removed" broadcast is sent for each stored
                                    // article id before deleteAllBookmarks. The ids are read from
                                    // the bookmarks table, so they could not be listed once the
                                    // rows are gone.
                                    if(channelAdapter.isDeleteBookmarks)
                                    {
                                        activity.trackMyDelfi("my_bookmarks_delete_all","");
                                        android.database.Cursor cursor = DbHelper.getInstance(channelMenuButton.getContext()).getBookmarks();
                                        while (cursor.moveToNext()) {
                                            Long article_id = cursor.getLong(cursor.getColumnIndex("article_id"));
                                            Intent intent = new Intent();
                                            intent.setAction("eu.ixmevik.delfi.UpdateAddToBookmarksIconIntent");
                                            intent.putExtra("article_id", article_id);
                                            intent.putExtra("wasAdded", false);
                                            activity.sendBroadcast(intent);
                                        }
                                        cursor.close();
                                        DbHelper.getInstance(channelMenuButton.getContext()).deleteAllBookmarks();
                                        onRefresh();
                                    }
                                    else if(channelAdapter.isDeletePushHistory) {
                                        if(channelAdapter != null && channelAdapter.content != null) {
                                            // The view pool is cleared and the adapter notified
                                            // before the database work, so cached rows are rebuilt
                                            // on the refresh that follows.
                                            channelView.getRecycledViewPool().clear();
                                            channelAdapter.notifyDataSetChanged();
                                            activity.trackMyDelfi("push_history_delete_all","");
                                            SQLiteDatabase database = DbHelper.getInstance(channelMenuButton.getContext()).getWritableDatabase();
                                            SQLiteStatement stmt = database.compileStatement("INSERT INTO " + "push_notification" + " (article_id,timestamp) VALUES (?,?);");
                                            database.beginTransaction();
                                            for (int i = 0; i < channelAdapter.content.size(); i++) {
                                                Long article_id = channelAdapter.content.get(i).id;
                                                if (article_id != null) {
                                                    stmt.clearBindings();
                                                    stmt.bindLong(1, article_id);
                                                    stmt.bindLong(2, System.currentTimeMillis());
                                                    stmt.execute();
                                                }
                                            }
                                            database.setTransactionSuccessful();
                                            database.endTransaction();
                                        }
                                        onRefresh();
                                    }
                                }
                            })
                            .show();
                    }
                });
                // Hidden at first. Only the bookmarks and push-history loaders make it visible.
                channelMenuButton.setVisibility(View.INVISIBLE);
                channelMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(final View view1) {
                        // The page number decides which delete target is armed. On page 1 this
                        // passes (true, true, false), and on page 2 it passes (true, false, true).
                        channelAdapter.setIsDeleteModeActivated(true, mydelfiCurrentPage==1, mydelfiCurrentPage==2);
                        Intent intent = new Intent();
                        intent.setAction("eu.ixmevik.delfi.ToggleDeleteMode");
                        intent.putExtra("isDeleteModeActivated", true);
                        getActivity().sendBroadcast(intent);
                        // A y offset of minus the anchor's height moves the popup up so it covers
                        // the menu button instead of opening below it.
                        popupWindow.showAsDropDown(view1, 0, -view1.getHeight());
                    }
                });
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_channel, container, false);
            swipeView = rootView.findViewById(eu.ixmevik.delfi.R.id.swipeRefreshLayout);
        }
        setUpSwipeView();

        // Assigned only after the header listeners are built. Those listeners read activity when
        // clicked, which is later, so this order works.
        activity = (BaseActivity) getActivity();
        url = getArguments().getString("url");
        feed = getArguments().getString("feed");
        logo = getArguments().getString("logo");

        ViewMode viewMode = getPreferences().getViewMode();
        // The current view mode is written back into the arguments, alongside feed, url and logo.
        getArguments().putSerializable("viewMode", viewMode);
        channelAdapter = new ChannelAdapter(this, activity, logo, viewMode);

        // The hosting activity's intent decides native-article mode. In that mode the adapter is
        // seeded with a banner and a headline before any load, and bottom-of-list paging is
        // disabled.
        Bundle extras = getActivity().getIntent().getExtras();
        if(extras!=null){
            isNativeArticle = extras.getBoolean("isNativeArticle", false);
        }

        if (isNativeArticle) {
            addNativeArticleDefaultContent();
        }

        // Called now because the adapter did not exist when setUserVisibleHint last ran.
        triggerOnVisible();

        channelView = swipeView.findViewById(eu.ixmevik.delfi.R.id.channel);
        // Keeps up to 10 off-screen item views bound, so short scrolls back do not rebind them.
        channelView.setItemViewCacheSize(10);
        channelView.setHasFixedSize(true);
        channelView.setLayoutManager(getLayoutManager(viewMode));
        channelView.setAdapter(channelAdapter);
        channelView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int sum = 0;

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is summed, with upward scrolling subtracting, until it passes half the list
                // height. For example, with a 1600 px list, usage is reported once the net
                // downward scroll exceeds 800 px in portrait or landscape. The local sum then
                // restarts at 0.
                if (!userUsedChannel) {
                    sum += dy;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                            && sum > channelView.getHeight() / 2) {
                        userUsedChannel = true;
                        activity.trackChannelUsage("usage", feed);
                        sum = 0;

                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            && sum > channelView.getHeight() / 2) {
                        userUsedChannel = true;
                        activity.trackChannelUsage("usage", feed);
                        sum = 0;
                    }
                }
                // Enable swipe view only if scrolled to top
                swipeView.setEnabled(recyclerView.computeVerticalScrollOffset() < recyclerView.computeVerticalScrollExtent());
                // Reaching the bottom only pages when the channel has more content and is not in
                // native-article mode. loadMoreContent adds its own guards on top of this.
                if (hasMoreContent) {
                    if (!recyclerView.canScrollVertically(1) && !isNativeArticle) { // Bottom of the list
                        loadMoreContent();
                    }
                }
            }
        });
        // The header animation exists only in mydelfi mode, where mydelfiHeader was found.
        if (mydelfiHeader != null) {
            // The height may still be 0 before layout. The values are set again from the current
            // height before every start or reverse, so these only serve as defaults.
            final ValueAnimator appear = ValueAnimator.ofInt(-mydelfiHeader.getHeight(), 0); // Up & Down
            appear.setDuration(100);
            appear.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private LinearLayout.LayoutParams p;

                // Moves the header by its top margin, from minus its height (hidden above the
                // list) to 0 (fully shown).
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    p = (LinearLayout.LayoutParams) mydelfiHeader.getLayoutParams();
                    p.setMargins(p.leftMargin, animatedValue, p.rightMargin, p.bottomMargin);
                    mydelfiHeader.setLayoutParams(p);
                }
            });
            appear.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationStart(Animator animation) {
                    isAnimating = true;
                }

                @Override public void onAnimationEnd(Animator animation) {
                    isAnimating = false;
                }
            });

            channelView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private LinearLayout.LayoutParams p;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    p = (LinearLayout.LayoutParams) mydelfiHeader.getLayoutParams();

                    // Summed in both directions. Scrolling down 100 px and then up 40 px leaves
                    // 60.
                    scrollYSum += dy;
                    if (!isAnimating) {
                        // Hides only on downward scroll when the header is not already fully
                        // hidden and the summed scroll has reached the toolbar height. reverse
                        // runs the animation from 0 back to minus the header height.
                        if (dy > 0 && p.topMargin != -mydelfiHeader.getHeight()) { // Animate up
                            if (scrollYSum >= getActivity().findViewById(eu.ixmevik.delfi.R.id.toolbar).getHeight()) {
                                appear.setIntValues(-mydelfiHeader.getHeight(), 0); // Up
                                appear.reverse();
                            }
                        } else if (dy < 0 && p.topMargin != 0) { // Show again
                            appear.setIntValues(-mydelfiHeader.getHeight(), 0); // Down
                            appear.start();
                        }
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Does nothing outside mydelfi mode. Posting to the header applies the change on its UI thread
     * after any pending layout, so background callers can use it.
     */
    public void setBackButtonVisibility(final int visibility, final String title) {
        if (mydelfiHeader != null) {
            mydelfiHeader.post(new Runnable() {
                @Override public void run() {
                    mydelfiHeader.setVisibility(visibility);
                    mydelfiHeaderTitle.setText(title);
                }
            });
        }
    }

    /**
     * Tells the adapter whether this page is now the visible one. It returns quietly until the
     * adapter exists.
     */
    private void triggerOnVisible() {
        if (channelAdapter == null) {
            return;
        }

        if (isVisible) {
            channelAdapter.onVisible();
        } else {
            channelAdapter.onPageChanged();
        }
    }

    /**
     * Requests the next page and appends it to the list. It returns at once if this page type has
     * no paging or a page request is already in flight.
     */
    private void loadMoreContent() {
        if(!feedNeedsMoreContent || isLoadingMoreContent) return;
        activity.trackGesture("load", feed);

        String updatedFeed = feed;
        // Only the mydelfi newsfeed page needs the chosen channels and dirs appended to its feed,
        // as in the first load.
        boolean mydelfiFeedNeedsComposing = mydelfi && mydelfiCurrentPage==0;
        if (mydelfiFeedNeedsComposing) {
            updatedFeed = composeMyDelfiFeed(updatedFeed, getPreferences().getMyDelfi());
        }

        String cursorString = "";
        String deduplicate_articles_string = "";
        if(cursor!=null && cursor.next != null) {
            cursorString = "&cursor="+cursor.next;
        }
        // Ids are joined with commas and no trailing comma. For example, ids 11, 12 and 13 give
        // "&deduplicate_articles=11,12,13".
        if(deduplicate_articles!=null && deduplicate_articles.size()>0) {
            deduplicate_articles_string = "&deduplicate_articles=";
            for(int l=0; l<deduplicate_articles.size(); l++)
            {
                deduplicate_articles_string += deduplicate_articles.get(l);
                if(l<deduplicate_articles.size()-1) {
                    deduplicate_articles_string += ",";
                }
            }
        }

        // Push history asks for 100 items per page, and everything else asks for 30. With
        // pageCount 2 this appends "&limit=30&offset=60", followed by any cursor and dedup
        // parameters.
        int loadCount = mydelfi && mydelfiCurrentPage == 2? 100:30;
        updatedFeed += "&limit="+loadCount+"&offset="+(loadCount*pageCount)+cursorString+deduplicate_articles_string;

        Log.d("ChannelFragment", "loadChannelFromFeed (page:"+pageCount+") "+updatedFeed);

        // Set before enqueueing and cleared in both callbacks, so only one page request is
        // outstanding at a time.
        isLoadingMoreContent = true;
        calls.add(Loader.load(updatedFeed).enqueue(new Callback() {
            @Override public void onSuccess(Response response) throws IOException {
                isLoadingMoreContent = false;
                // The flag is already cleared when a detached fragment returns here, so pageCount
                // stays put and the same page would be requested again.
                if (getActivity() == null) {
                    return;
                }

                eu.ixmevik.delfi.model.Response.Channel channel = Helper.gson.fromJson(response.body().charStream(), eu.ixmevik.delfi.model.Response.Channel.class);
                List<Block> content = channel.getData();

                // Counters move forward only on success. After a failure the next bottom-of-list
                // request uses the same offset.
                pageCount++;
                cursor = channel.cursor;
                deduplicate_articles = channel.deduplicate_articles;
                // An empty page ends paging. It is still passed to addContent, which receives an
                // empty list.
                if(content.isEmpty()) {
                    hasMoreContent = false;
                }

                channelAdapter.addContent(content);
            }

            @Override public void onFailure() {
                isLoadingMoreContent = false;
                // Unlike a failed first load, the list already shown is kept and the activity
                // handles the no-network state.
                activity.noNetworkConnection();
            }
        }));

    }

    /**
     * Posted so the jump happens after any pending layout or adapter change on the view.
     */
    @Override public void scrollUp() {
        channelView.post(new Runnable() {
            @Override
            public void run() {
                channelView.scrollToPosition(0);
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        if(channelAdapter.getItemCount()>0 && channelAdapter.getItemViewType(0)== R.layout.fragment_channel_my_delfi_frontpage) {
            loadMyDelfiDashboard();
        } else {
            if (channelAdapter.needsOrientationNotification()) {
                channelAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses a linear manager in list mode and a two-column grid otherwise. The grid reads its span
     * sizes from channelAdapter, so the adapter must be assigned before this is called.
     */
    RecyclerView.LayoutManager getLayoutManager(ViewMode viewMode) {
        if (viewMode == ViewMode.LIST_MODE) {
            return new PreLoadingLinearLayoutManager(getContext());
        } else {
            PreLoadingGridLayoutManager layoutManager = new PreLoadingGridLayoutManager(getContext(), 2);
            layoutManager.setSpanSizeLookup(channelAdapter.spanSizeLookup());
            return layoutManager;
        }
    }

    /**
     * Starts every new view at the top of the list.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollUp();
    }

    /**
     * In native-article mode the list is cleared and reseeded at once, because channelLoaded
     * appends in that mode instead of clearing. The reload and scroll are posted through mHandler
     * and run after this call returns.
     */
    @Override public void onRefresh() {
        if(isNativeArticle) {
            channelAdapter.clearInCurrentThread();
            addNativeArticleDefaultContent();
        }
        mHandler.post(new Runnable() {
            @Override public void run() {
                loadChannel();
                scrollUp();
            }
        });
    }

    /**
     * Does the same as the popup's cancel button, but only when the popup is currently showing.
     */
    public void dismissPopUpWindow() {
        Log.d("ChannelFragment", "dismissPopUpWindow() "+(popupWindow==null?"isnull":"isnotnull"));
        if (popupWindow != null && popupWindow.isShowing()) {
            Intent intent = new Intent();
            intent.setAction("eu.ixmevik.delfi.ToggleDeleteMode");
            intent.putExtra("isDeleteModeActivated", false);
            channelAdapter.setIsDeleteModeActivated(false, false, false);
            getContext().sendBroadcast(intent);
            popupWindow.dismiss();
        }
    }

    /**
     * Cancelling the stored calls is done inside an AsyncTask, off the calling thread. Detaching
     * the adapter releases its hold on the RecyclerView.
     */
    @Override public void onDestroyView() {
        Log.d("ChannelFragment", "onDestoryView");
        swipeView.removeAllViews();
        super.onDestroyView();
        new AsyncTask<String, Void, Void>() {
            @Override protected Void doInBackground(String... params) {
                for (Call call :calls) {
                    call.cancel();
                }
                return null;
            }
        }.execute();
        channelView.setAdapter(null);
    }

    /**
     * Picks how to fill the channel: mydelfi feeds go to loadMyDelfiChannel, other feeds to
     * loadChannelFromFeed, and a bare url to loadChannelFromUrl; with neither, nothing loads. When
     * addFreeUrl is non-empty and the static Loader.isAddFreeCheckNeeded is set, that URL is
     * requested first and the same choice runs in its callback, whatever the result.
     */
    @Override protected void loadChannel() {
        try {
            if(addFreeUrl == null) {
                addFreeUrl = getResources().getString(R.string.add_free_url);
            }
            if(addFreeUrl != null && !addFreeUrl.isEmpty() && Loader.isAddFreeCheckNeeded) {
                Loader.load(addFreeUrl).enqueue(new Callback() {
                    @Override public void onSuccess(Response response) throws IOException {
                        if (ChannelFragment.this.feed != null && mydelfi) {
                            loadMyDelfiChannel(ChannelFragment.this.feed);
                        } else if (ChannelFragment.this.feed != null) {
                            loadChannelFromFeed(ChannelFragment.this.feed);
                        } else if (ChannelFragment.this.url != null) {
                            loadChannelFromUrl(ChannelFragment.this.url);
                        }
                        // Cleared after either outcome, so the addFreeUrl request happens only
                        // once while the flag stays false.
                        Loader.isAddFreeCheckNeeded = false;
                    }
                    @Override public void onFailure() {
                        if (ChannelFragment.this.feed != null && mydelfi) {
                            // On this path the mydelfi load is posted to channelView, so it runs
                            // on that view's thread; the other branches call their loaders
                            // directly.
                            ChannelFragment.this.channelView.post(new Runnable() {
                                @Override public void run() {
                                    loadMyDelfiChannel(ChannelFragment.this.feed);
                                }
                            });
                        } else if (ChannelFragment.this.feed != null) {
                            loadChannelFromFeed(ChannelFragment.this.feed);
                        } else if (ChannelFragment.this.url != null) {
                            loadChannelFromUrl(ChannelFragment.this.url);
                        }
                        Loader.isAddFreeCheckNeeded = false;
                    }
                });
            } else {
                if (feed != null && mydelfi) {
                    loadMyDelfiChannel(feed);
                } else if (feed != null) {
                    loadChannelFromFeed(feed);
                } else if (url != null) {
                    loadChannelFromUrl(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    Helper.showToast(activity, R.string.channel_loading_failed);
                }
            });
        }
    }
    /**
     * Opens the newsfeed page (0) on a new adapter in the preferred view mode. feed is restored
     * from the arguments because the bookmarks and push-history pages overwrite it. With nothing
     * selected, a single "mydelfi_newsletter" block is shown instead of a request.
     */
    public void loadMyDelfiNewsletter() {
        userUsedChannel = false;
        setBackButtonVisibility(View.VISIBLE, getResources().getString(R.string.newsfeed));
        if (channelMenuButton != null) {
            channelMenuButton.setVisibility(View.INVISIBLE);
        }
        mydelfiCurrentPage = 0;
        feed = getArguments().getString("feed");
        ViewMode viewMode = getPreferences().getViewMode();
        getArguments().putSerializable("viewMode", viewMode);
        channelAdapter = new ChannelAdapter(this, activity, logo, viewMode);
        channelAdapter.setIsDeletable(false);
        channelAdapter.setIsDeleteModeActivated(false, false, false);
        triggerOnVisible();
        channelView.setHasFixedSize(true);
        channelView.setLayoutManager(getLayoutManager(getPreferences().getViewMode()));
        channelView.setAdapter(channelAdapter);
        Set<Reference> myDelfi = getPreferences().getMyDelfi();
        // The newsfeed is the only mydelfi page that loads further pages.
        feedNeedsMoreContent = true;
        if (myDelfi.isEmpty()) {
            Block block = new Block();
            Content content = new Content();
            content.type = "mydelfi_newsletter";
            block.content = Collections.singletonList(content);
            channelLoaded(Collections.singletonList(block));
        } else {
            activity.trackMyDelfi("load", "Newsfeed");
            loadChannelFromFeed(composeMyDelfiFeed(feed, myDelfi));
        }
    }
    /**
     * Opens push history (page 2), always in list mode whatever the preference. Scrolling is
     * stopped and the old pool and adapter are flushed before swapAdapter, whose true argument
     * removes and recycles the views still attached. The notification badge is cleared, and the
     * list loads 100 items with no paging.
     */
    public void loadMyDelfiPushHistory() {
        Log.d("ChannelFragment", "loadMyDelfiPushHistory()");
        channelView.stopScroll();
        userUsedChannel = false;
        setBackButtonVisibility(View.VISIBLE, getResources().getString(R.string.push_history));
        if (channelMenuButton != null) {
            channelMenuButton.setVisibility(View.VISIBLE);
        }
        mydelfiCurrentPage = 2;
        channelView.getRecycledViewPool().clear();
        channelAdapter.notifyDataSetChanged();
        channelAdapter = new ChannelAdapter(this, activity, logo, ViewMode.LIST_MODE);
        channelAdapter.setIsDeletable(true);
        channelAdapter.setIsDeleteModeActivated(false,false,false);
        triggerOnVisible();
        channelView.setHasFixedSize(true);
        channelView.setLayoutManager(getLayoutManager(ViewMode.LIST_MODE));
        channelView.swapAdapter(channelAdapter, true);
        feedNeedsMoreContent = false;
        NotificationBadgeController.create(getContext()).clearAll().updateBadge();
        feed = getResources().getString(R.string.push_history_url);
        activity.trackMyDelfi("load", "Push History");
        loadChannelFromFeed(feed);
    }
    /**
     * Opens bookmarks (page 1), requesting the stored ids from bookmarks_url in a single feed with
     * no paging. The feed URL is built before the emptiness check, and an empty table shows a
     * "mydelfi_bookmarks_empty" block instead.
     */
    public void loadMyDelfiBookmarks() {
        userUsedChannel = false;
        setBackButtonVisibility(View.VISIBLE, getResources().getString(R.string.my_bookmarks));
        if (channelMenuButton != null) {
            channelMenuButton.setVisibility(View.VISIBLE);
        }
        mydelfiCurrentPage = 1;
        ViewMode viewMode = getPreferences().getViewMode();
        getArguments().putSerializable("viewMode", viewMode);
        channelAdapter = new ChannelAdapter(this, activity, logo, viewMode);
        channelAdapter.setIsDeletable(true);
        channelAdapter.setIsDeleteModeActivated(false, false, false);
        triggerOnVisible();
        channelView.setHasFixedSize(true);
        channelView.setLayoutManager(getLayoutManager(getPreferences().getViewMode()));
        channelView.setAdapter(channelAdapter);
        feedNeedsMoreContent = false;
        feed = getResources().getString(R.string.bookmarks_url)+"&ids="+DbHelper.getInstance(getActivity()).getAllBookmarks();
        if(DbHelper.getInstance(getActivity()).isBookmarksEmpty()) {
            Block block = new Block();
            Content content = new Content();
            content.type = "mydelfi_bookmarks_empty";
            block.content = Collections.singletonList(content);
            channelLoaded(Collections.singletonList(block));
        } else {
            activity.trackMyDelfi("load", "My Bookmarks");
            loadChannelFromFeed(feed);
        }
    }
    /**
     * Installing a new pool drops the cached views of the page being left.
     */
    public void loadMyDelfiDashboardAndRefreshViewPool() {
        channelView.setRecycledViewPool(new RecyclerView.RecycledViewPool());
        loadMyDelfiDashboard();
    }
    /**
     * Replaces the list with one "mydelfi" block and hides the back header. Setting the page to -1
     * means the next loadChannel opens the pinned page again.
     */
    public void loadMyDelfiDashboard() {
        if(popupWindow!=null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        mydelfiCurrentPage = -1;
        // The dashboard has no further pages.
        feedNeedsMoreContent = false;
        setBackButtonVisibility(View.GONE, "");
        Block block = new Block();
        Content content = new Content();
        content.type = "mydelfi";
        block.content = Collections.singletonList(content);
        channelLoaded(Collections.singletonList(block));
    }
    /**
     * On the dashboard (-1) the page to open comes from the stored MY_DELFI_PINNED_ID, which
     * defaults to -1 and so keeps the dashboard. Otherwise the current page is reopened. For
     * example, a pin of 1 on the dashboard opens bookmarks, while being on page 2 reopens push
     * history whatever the pin. A NullPointerException is printed and ignored.
     */
    public void loadMyDelfiChannel(String feed) {
        try
        {
            int pinnedPage = activity.getSharedPreferences("lv.delfi", Context.MODE_PRIVATE).getInt("MY_DELFI_PINNED_ID", -1);
            Log.d("ChannelFragment", "loadMyDelfiChannel mydelfiCurrentPage="+mydelfiCurrentPage);
            if(mydelfiCurrentPage == -1) {
                switch (pinnedPage) {
                    default:
                        setBackButtonVisibility(View.GONE, "");
                        Block dashBlock = new Block();
                        Content dashContent = new Content();
                        dashContent.type = "mydelfi";
                        dashBlock.content = Collections.singletonList(dashContent);
                        channelLoaded(Collections.singletonList(dashBlock));
                        break;
                    case 0:
                        loadMyDelfiNewsletter();
                        break;
                    case 1:
                        loadMyDelfiBookmarks();
                        break;
                    case 2:
                        Log.d("ChannelFragment", "loading push from here");
                        loadMyDelfiPushHistory();
                        break;
                }
            } else {
                switch (mydelfiCurrentPage) {
                    default:
                        setBackButtonVisibility(View.GONE, "");
                        Block dashBlock = new Block();
                        Content dashContent = new Content();
                        dashContent.type = "mydelfi";
                        dashBlock.content = Collections.singletonList(dashContent);
                        channelLoaded(Collections.singletonList(dashBlock));
                        break;
                    case 0:
                        loadMyDelfiNewsletter();
                        break;
                    case 1:
                        loadMyDelfiBookmarks();
                        break;
                    case 2:
                        Log.d("ChannelFragment", "loading push from here2");
                        loadMyDelfiPushHistory();
                        break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through activity, which is set in onCreateView, so it works only after the view is
     * created.
     */
    Preferences getPreferences() {
        return activity.getPreferences();
    }

    /**
     * Loads the first page and replaces the list. The limit is left off in native-article mode. A
     * non-empty result sets pageCount to 1 and enables paging, an empty one disables it, and a
     * failure shows the no-network block.
     */
    private void loadChannelFromFeed(String feed) {
        scrollYSum = 0;

        String updatedFeed = feed;
        if(!isNativeArticle) {
            int loadCount = mydelfi && mydelfiCurrentPage == 2 ? 100 : 30;
            updatedFeed += "&limit=" + loadCount;
        }

        // The logged URL is rebuilt here and always shows the limit, even in native-article mode
        // where none is sent.
        Log.d("ChannelFragment", "loadChannelFromFeed "+feed+"&limit="+(mydelfi && mydelfiCurrentPage == 2? 100:30));

        calls.add(Loader.load(updatedFeed).enqueue(new Callback() {
            @Override public void onSuccess(Response response) throws IOException {
                eu.ixmevik.delfi.model.Response.Channel channel = Helper.gson.fromJson(response.body().charStream(), eu.ixmevik.delfi.model.Response.Channel.class);
                List<Block> content = channel.getData();
                cursor = channel.cursor;
                deduplicate_articles = channel.deduplicate_articles;
                if (!content.isEmpty()) {
                    hasMoreContent = true;
                    pageCount = 1;
                } else {
                    hasMoreContent = false;
                }
                channelLoaded(content);
            }

            @Override public void onFailure() {
                noNetworkConnection();
            }
        }));
    }

    /**
     * Needs no request: the whole channel is one "customblock" item pointing at the given URL.
     */
    private void loadChannelFromUrl(String url) {
        Block block = new Block();
        Content content = new Content();
        content.type = "customblock";
        content.url = url;
        block.content = Collections.singletonList(content);
        channelLoaded(Collections.singletonList(block));
    }

    /**
     * Splits the selected references by type, and types other than channel and dir are skipped.
     * Both parameters are always appended, even when a list is empty, in the form feed +
     * "&channels=" + joined channels + "&dirs=" + joined dirs.
     */
    private String composeMyDelfiFeed(String feed, Set<Reference> myDelfi) {
        List<Reference> channels = new ArrayList<>();
        List<Reference> dirs = new ArrayList<>();
        for (Reference reference : myDelfi) {
            switch (reference.type) {
                case channel:
                    channels.add(reference);
                    break;
                case dir:
                    dirs.add(reference);
                    break;
            }
        }
        feed += "&channels=" + Helper.join(channels);
        feed += "&dirs=" + Helper.join(dirs);
        return feed;
    }

    /**
     * Replaces the list with a single "no-network" block and hides the activity's progress bar if
     * it is showing.
     */
    private void noNetworkConnection() {
        Block block = new Block();
        Content content = new Content();
        content.type = "no-network";
        block.content = Collections.singletonList(content);
        channelLoaded(Collections.singletonList(block));
        if (activity.isProgressBarVisible()) {
            activity.hideProgressBar();
        }
    }

    /**
     * Ignored when the fragment is detached. Outside native-article mode the list is replaced; in
     * native-article mode the seeded banner and headline stay and the content is appended after
     * them. The refresh spinner and progress bar are stopped one second later.
     */
    private void channelLoaded(List<Block> content) {
        if (getActivity() == null) {
            return;
        }
        if(!isNativeArticle)
        {
            channelAdapter.clear();
        }
        channelAdapter.addContent(content);

        swipeView.postDelayed(new Runnable() {
            @Override public void run() {
                swipeView.setRefreshing(false);
                if (activity.isProgressBarVisible()) { activity.hideProgressBar();}
            }
        }, 1000);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * True only on the bookmarks page.
     */
    public boolean requiresRefresh() {
        return mydelfiCurrentPage == 1;
    }

    /**
     * Read from the activity intent in onCreateView. It changes paging, limits, refresh and how
     * loaded content is added.
     */
    private boolean isNativeArticle = false;
    /**
     * Seeds the list with a top banner followed by the article headline. The banner's type depends
     * on the app's package name. The headline is the serialized "content" extra with its type
     * forced to "hybrid_article_headline", so the intent must carry that extra.
     */
    public void addNativeArticleDefaultContent() {

        Content htmlAd = new Content();

        if(activity.getPackageName().equals("lv.delfi") || activity.getPackageName().equals("lv.delfi.ru")) {
            htmlAd.type = "customblock";
        } else {
            htmlAd.type = "banner";
        }

        htmlAd.url = getResources().getString(R.string.top_banner_url);


        channelAdapter.addContentInCurrentThread(htmlAd);

        Content content = (Content) getActivity().getIntent().getExtras().getSerializable("content");
        content.type = "hybrid_article_headline";
        channelAdapter.addContentInCurrentThread(content);
    }

    /**
     * Shows the image at the URL full-screen in the layout's expanded container, loaded with Glide
     * and cached on disk. The close button and taps outside the photo both hide it; the listeners
     * are set again on every call.
     */
    public void onHeadlineImageClicked(String url)
    {
        Log.d("ChannelFragment", "onHeadlineImageClicked: ");
        View expandedContainer = rootView.findViewById(eu.ixmevik.delfi.R.id.expanded_image_container);
        PhotoView expandedImage = expandedContainer.findViewById(eu.ixmevik.delfi.R.id.expanded_image);
        View closeExpanded = expandedContainer.findViewById(eu.ixmevik.delfi.R.id.close_expanded_image);

        closeExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeExpandedImage();
            }
        });
        expandedImage.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                closeExpandedImage();
            }
        });
        Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(expandedImage);
        expandedContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the container. The loaded image and listeners stay until the next
     * onHeadlineImageClicked replaces them.
     */
    private void closeExpandedImage()
    {
        rootView.findViewById(eu.ixmevik.delfi.R.id.expanded_image_container).setVisibility(View.GONE);
    }

}
