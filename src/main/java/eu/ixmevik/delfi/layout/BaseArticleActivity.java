/*
 * Base screen for one article. It reads the article link and logo from the launching intent, can
 * open a share chooser on first launch, and offers a bookmark toggle in the toolbar that is backed
 * by DbHelper. Each bookmark change is stored, tracked and broadcast with the article id and its
 * new state. Video player callbacks hide or restore the app bar and the system status bar. The
 * logo is resolved again from the config once both a config and a site are known.
 */
package eu.ixmevik.delfi.layout;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.LocalConfig;
import eu.ixmevik.delfi.R;
import eu.ixmevik.delfi.layout.tutorial.BookmarksFeatureTutorialManager;
import eu.ixmevik.delfi.model.Channel;
import eu.ixmevik.delfi.model.Config;
import eu.ixmevik.delfi.model.Reference;
import eu.ixmevik.delfi.sqllite.DbHelper;

public class BaseArticleActivity extends BaseActivity {
    protected AppBarLayout appBar;
    protected String url;
    /**
     * Parsed from url by Helper.parseIdFromArticleURL; a null id hides the bookmark button.
     */
    protected Long id;
    /**
     * Set by setSite; together with the config it picks the channel whose logo is shown.
     */
    protected Reference site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up after super.onCreate, so subclasses must set their content view before calling
        // it, as HybridArticleActivity does.
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        initUrl();
        if (savedInstanceState == null) initAction();
    }

    /**
     * Reads the "url" and "logo" extras. The intent's logo is shown at once and may later be
     * replaced by updateLogo when the config and site arrive.
     */
    protected void initUrl() {
        url = getIntent().getStringExtra("url");
        id = Helper.parseIdFromArticleURL(url);
        setLogo(getIntent().getStringExtra("logo"));
        attachConfigListener();
    }

    protected void initAction() {
        // Only the "share" action is handled; an empty or any other value does nothing.
        String actionId = getIntent().getStringExtra("ACTION_ID");
        if (TextUtils.isEmpty(actionId)) {
            return;
        }
        if (TextUtils.equals(actionId, "share")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setType("text/plain");
            // The chooser is started from the first onCreate, so it opens over the article as soon
            // as the screen appears, and not again when the screen is recreated.
            startActivity(Intent.createChooser(intent, getResources().getText(lv.delfi.R.string.share_article)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenuItems(menu);

        // The bookmark item's action view is an ImageButton whose selected state mirrors whether
        // the article is stored as a bookmark.
        MenuItem item = menu.findItem(R.id.add_bookmark);
        final ImageButton action = (ImageButton) item.getActionView();
        // Bookmarking needs a parsed article id and the enabled feature flag; otherwise the whole
        // menu item is hidden.
        if (id != null && LocalConfig.isBookmarksEnabled()) {
            action.setVisibility(View.VISIBLE);
            DbHelper dbHelper = DbHelper.getInstance(this);
            if (dbHelper.isBookmarked(id)) {
                action.setSelected(true);
            }
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBookmarkButtonClicked(action);
                }
            });
            showBookmarkFeatureDiscovery(action);
        } else {
            item.setVisible(false);
        }

        // Hint and search items from createMenuItems are hidden on article screens; the null
        // checks allow menus that lack them.
        MenuItem hint = menu.findItem(R.id.action_hint);
        if (hint != null) {
            hint.setVisible(false);
        }

        MenuItem search = menu.findItem(R.id.action_search);
        if (search != null) {
            search.setVisible(false);
        }

        return true;
    }

    /**
     * The button's selected state decides between delete and add, and it is flipped first so the
     * broadcast below carries the new state. A "deleted" toast appears only when deleteBookmark
     * reports success. The "added" toast is skipped when the tutorial explanation is shown
     * instead.
     */
    private void onBookmarkButtonClicked(ImageButton action) {
        if (action.isSelected()) {
            action.setSelected(false);
            trackMyDelfi("delete_bookmark_in_articleview", url);
            if(DbHelper.getInstance(this).deleteBookmark(id)) {
                Helper.showToast(this, lv.delfi.R.string.bookmark_deleted);
            }
        } else {
            action.setSelected(true);
            trackMyDelfi("bookmark_article_in_articleview", url);
            DbHelper.getInstance(this).addBookmark(this, id);
            if (!showBookmarksFeatureExplanation()) {
                Helper.showToast(this, lv.delfi.R.string.bookmark_added);
            }
        }
        // Sent after every toggle, for example article_id with wasAdded true right after adding.
        Intent intent = new Intent();
        intent.setAction("eu.ixmevik.delfi.UpdateAddToBookmarksIconIntent");
        intent.putExtra("article_id", id);
        intent.putExtra("wasAdded", action.isSelected());
        sendBroadcast(intent);
    }

    /**
     * Points the first-use discovery hint at the bookmark button, but only when the tutorial
     * manager says it is due.
     */
    private void showBookmarkFeatureDiscovery(View targetView) {
        BookmarksFeatureTutorialManager tutorialManager = new BookmarksFeatureTutorialManager(this);
        if (tutorialManager.shouldShowDiscovery()) {
            if (targetView != null) {
                tutorialManager.showDiscovery(targetView);
            } else {
                Log.e("BaseArticleActivity", "Bookmarks Target View not found, skipping feature discovery");
            }
        }
    }

    /**
     * Returns true when the explanation was shown, which tells the caller to leave out its own
     * toast.
     */
    private boolean showBookmarksFeatureExplanation() {
        BookmarksFeatureTutorialManager tutorialManager = new BookmarksFeatureTutorialManager(this);
        if (tutorialManager.shouldShowExplanation()) {
            tutorialManager.showExplanation();
            return true;
        }
        return false;
    }

    /**
     * runOnUiThread lets the player call this from any thread. The mask covers both flags, so
     * FLAG_FULLSCREEN is set and FLAG_FORCE_NOT_FULLSCREEN is cleared.
     */
    public void jwPlayerWentFullscreen() {
        runOnUiThread(new Runnable() {
            public void run() {
                appBar.setVisibility(View.GONE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        });
    }

    /**
     * Reverse of jwPlayerWentFullscreen: the app bar is shown again, FLAG_FORCE_NOT_FULLSCREEN is
     * set and FLAG_FULLSCREEN is cleared.
     */
    public void jwPlayerLeftFullscreen() {
        runOnUiThread(new Runnable() {
            public void run() {
                appBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Both this method and setSite call updateLogo, so the logo is set whichever of the two
     * arrives last.
     */
    @Override
    public void configReceived(Config config) {
        Log.d("BaseArticleActivity", "onConfigReceived(...)");
        updateLogo();
    }

    @Override
    public void setSite(Reference site) {
        Log.d("BaseArticleActivity", "setSite(...)");
        this.site = site;
        updateLogo();
    }

    /**
     * Does nothing until both site and config exist; a site that resolves to no channel keeps the
     * current logo.
     */
    private void updateLogo() {
        if (site != null && getConfig() != null) {
            Channel channel = getConfig().resolve(site);
            if (channel != null) setLogo(channel.logo);
        }
    }

    // Requested orientation changes are ignored
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    }
}
