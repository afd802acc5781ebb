/*
 * Runs search in one of two modes chosen by the search_url string resource. If that URL lacks
 * "feed.php", a web fragment loads it directly, the search box is hidden and the logo is shown.
 * Otherwise the search box takes input, and each submit shows a ChannelFragment for that URL with
 * the encoded query appended. Submitted queries are tracked and kept so that retryLoading can run
 * them again.
 */
package eu.ixmevik.delfi.layout;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import eu.ixmevik.delfi.layout.channel.BaseFragment;
import eu.ixmevik.delfi.layout.channel.ChannelFragment;
import eu.ixmevik.delfi.layout.channel.WebChannelFragment;
import eu.ixmevik.delfi.model.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import lv.delfi.R;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * In feed mode this stays null until the first submit.
     */
    private BaseFragment channelFragment;
    private boolean searchWebView;

    /**
     * Starts empty, so a retry before any submit appends an empty query instead of "null".
     */
    private String query = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before anything else because onCreate and the later callbacks branch on it. A URL
        // containing "feed.php" gives feed mode.
        searchWebView = !getString(R.string.search_url).contains("feed.php");
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        if (searchWebView) {
            displayFragment(WebChannelFragment.create(getString(R.string.search_url)));
        }
        attachConfigListener();
    }

    /**
     * replace discards any earlier result fragment, and the visibility hint is set before the
     * commit.
     */
    private void displayFragment(final BaseFragment channelFragment) {
        this.channelFragment = channelFragment;
        this.channelFragment.setUserVisibleHint(true);
        // attach the fragment to the search result container
        getSupportFragmentManager().beginTransaction().replace(eu.ixmevik.delfi.R.id.search_result, channelFragment).commit();
    }

    @Override
    public void configReceived(final Config config) {
        if (searchWebView) {
            // In web mode the logo, taken from the front-page channel, takes the place of the
            // search box.
            setLogo(config.resolve(config.frontpage).logo);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final SearchView searchView = getSearchView();
        if (searchWebView) {
            searchView.setVisibility(View.GONE);
            findViewById(eu.ixmevik.delfi.R.id.logo).setVisibility(View.VISIBLE);
        } else {
            searchView.onActionViewExpanded();
            searchView.setOnQueryTextListener(this);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!searchWebView) {
            if (channelFragment != null) {
                channelFragment.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        getSearchView().clearFocus();
        // Stored so that submitPreviousQuery can repeat this search on retry.
        this.query = query;
        getTracker().send(new HitBuilders.EventBuilder("Search", "submit").setLabel(query).build()); // custom tracking
        // Each submit replaces the result fragment in the container.
        displayFragment(ChannelFragment.create(getString(R.string.search_url) + "&query=" + encodeQuery(query), null, null));
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Returning false leaves keystrokes to SearchView's default handling, so a search starts
        // only on submit.
        return false;
    }

    public void submitPreviousQuery() {
        getSearchView().clearFocus();
        getTracker().send(new HitBuilders.EventBuilder("Search", "submit").setLabel(query).build()); // custom tracking
        // The query is appended with "&", so search_url must already contain a query string.
        displayFragment(ChannelFragment.create(getString(R.string.search_url) + "&query=" + encodeQuery(query), null, null));
    }

    @Override
    public void retryLoading() {
        super.retryLoading();
        // Retrying reloads the web page, or runs the previous query again rather than restoring
        // the old fragment.
        if (searchWebView) channelFragment.onRefresh();
        else submitPreviousQuery();
    }

    private SearchView getSearchView() {
        return (SearchView) findViewById(eu.ixmevik.delfi.R.id.search_view);
    }

    // escapes the user's text so it stays a single query parameter
    private static String encodeQuery(final String text) {
        // A null query stays null.
        if (text == null) {
            return null;
        }
        try {
            // URLEncoder uses form encoding: "hello world" becomes "hello+world" and "a&b" becomes
            // "a%26b".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this fallback, which returns the raw text, is
            // not expected to run.
            return text;
        }
    }
}
