/*
 * Runs the main screen: a tab strip and view pager of channels built from the app config, a
 * navigation drawer, a notification badge on the "mydelfi" tab, and back navigation through
 * channels viewed before. onCreate sends the user to the tutorial when a tutorial flag is set.
 * Otherwise init wires the views and waits for the config, and configReceived builds the pager,
 * tabs and listeners and selects the front page. onResume compares the stored sign-on state with
 * wasLoggedIn to refresh channels and drawer items after a login or logout. skipTracking,
 * isReceiverRegistered and historyTracker are shared by the tab listener, selectTab, onBackPressed
 * and the lifecycle methods.
 */
package eu.ixmevik.delfi.layout;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.okhttp.Response;

import eu.ixmevik.delfi.Application;
import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.features.rateapp.RateAppHelper;
import eu.ixmevik.delfi.layout.channel.BaseFragment;
import eu.ixmevik.delfi.layout.channel.ChannelFragment;
import eu.ixmevik.delfi.layout.channel.ChannelHistoryTracker;
import eu.ixmevik.delfi.layout.channel.ChannelPagerAdapter;
import eu.ixmevik.delfi.layout.tutorial.ChannelFeatureDiscoveryManager;
import eu.ixmevik.delfi.loader.Callback;
import eu.ixmevik.delfi.loader.Loader;
import eu.ixmevik.delfi.model.Channel;
import eu.ixmevik.delfi.model.Config;
import eu.ixmevik.delfi.model.Reference;
import eu.ixmevik.delfi.model.SSO;
import eu.ixmevik.delfi.push.NotificationBadgeController;
import eu.ixmevik.delfi.widget.CustomRelativeLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lv.delfi.R;

public class MainActivity extends BaseActivity {
    NavigationDrawer navigationDrawer;
    TabLayout tabLayout;
    FrameLayout progressBarHolder;
    ViewPager viewPager;
    /**
     * Set only by setUpTabs when it builds the "mydelfi" tab; while it is null,
     * updateNotificationsCount does nothing and onResume registers no receiver.
     */
    private TextView notificationCountTextView;
    /**
     * Refreshes the badge on each broadcast of the badge-update action, once registered by
     * setUpTabs or onResume.
     */
    private final WakefulBroadcastReceiver receiver = new WakefulBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationsCount();
        }
    };

    /**
     * Raised by selectTab so that the next onTabSelected skips trackChannel once; selections made
     * in code are then not reported as navbar taps.
     */
    private boolean skipTracking;
    /**
     * Prevents a second registration of receiver and prevents onDestroy from unregistering one
     * that was never registered.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Stack of channels left by tab changes, which onBackPressed walks back through.
     */
    ChannelHistoryTracker historyTracker;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity.
     */
    Handler handler = new Handler();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenuItems(menu);

        Config config = getConfig();
        if (config != null) {
            // Takes the navbar entry at the current pager index, which assumes the pager pages
            // follow config.navbar order.
            int selectedChannel = viewPager.getCurrentItem();
            setHeaderButtons(config.navbar.get(selectedChannel));
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When either tutorial flag is set, the tutorial starts and this activity finishes, yet
        // the layout and super.onCreate still run; the isFinishing check below then skips init.
        if (getPreferences().isTutorialEnabled() || getPreferences().isTutorial2Enabled()) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
        }

        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        if (isFinishing()) return;

        init();
    }

    @Override
    protected void onProgressChanged(WebView view, int newProgress) {
    }

    private void init() {
        // The bar stays indeterminate; showProgressBar and hideProgressBar toggle its holder
        // instead.
        progressBar.setIndeterminate(true);
        tabLayout = (TabLayout) findViewById(eu.ixmevik.delfi.R.id.sliding_tabs);
        progressBarHolder = (FrameLayout) findViewById(eu.ixmevik.delfi.R.id.progressBarHolder);

        viewPager = (ViewPager) findViewById(eu.ixmevik.delfi.R.id.pager);
        viewPager.setPageMargin(10);
        viewPager.setPageMarginDrawable(R.color.background);

        navigationDrawer = new NavigationDrawer(this).build();

        historyTracker = new ChannelHistoryTracker();

        // Loads the config when none is held yet
        attachConfigListener();

        requestAppRateIfNeeded();
    }

    @Override
    public void configReceived(final Config config) {
        // A config that arrives after the activity began finishing, for example after the tutorial
        // redirect, is dropped.
        if (isFinishing()) return;

        // Reverses showNoNetworkPage: the pager and app bar are shown again, the offline view is
        // hidden, and the drawer is enabled.
        viewPager.setVisibility(View.VISIBLE);
        findViewById(eu.ixmevik.delfi.R.id.app_bar_layout).setVisibility(View.VISIBLE);
        findViewById(eu.ixmevik.delfi.R.id.no_network_connection).setVisibility(View.GONE);
        navigationDrawer.enable();
        navigationDrawer.createItems(config);

        final ChannelPagerAdapter pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), config);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Remembers the last "mydelfi" fragment so that its pop-up can be dismissed when
            // another page is chosen.
            ChannelFragment mydelfiFragment = null;

            @Override
            public void onPageSelected(int position) {
                Channel channel = pagerAdapter.getChannel(position);
                navigationDrawer.selectChannel(channel);

                if (channel.id.equals("mydelfi")) {
                    // The fragment for this position is looked up through instantiateItem, and a
                    // "mydelfi" page refreshes only when it reports requiresRefresh.
                    if (pagerAdapter.instantiateItem(viewPager, position) instanceof ChannelFragment) {
                        mydelfiFragment = (ChannelFragment) pagerAdapter.instantiateItem(viewPager, position);
                        if (mydelfiFragment.requiresRefresh()) {
                            refreshMyDelfi();
                        }
                    }
                } else {
                    if (mydelfiFragment != null) {
                        mydelfiFragment.dismissPopUpWindow();
                    }
                }

                // Each channel fragment then closes its pop-up, including the page just selected,
                // so no pop-up survives a page change.
                for (BaseFragment fragment : getChannelFragments()) {
                    if (fragment instanceof ChannelFragment) {
                        ((ChannelFragment) fragment).dismissPopUpWindow();
                    }
                }

                // The header buttons and logo follow the newly selected channel.
                setHeaderButtons(channel.header_buttons);
                setLogo(channel.logo);
            }
        });

        setUpTabs(config);

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.delfi));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("MainActivity", "onTAbSelected " +  tab);
                // A selection from selectTab clears the flag here and goes untracked; user taps
                // are tracked with the source "navbar".
                if(skipTracking) {
                    skipTracking = false;
                } else {
                    trackChannel("navbar", pagerAdapter.getChannel(tab.getPosition()).reference);
                }

                // Moving from tab 2 to tab 3 scrolls smoothly, while moving from tab 0 to tab 4
                // jumps without animation.
                boolean smoothScroll = Math.abs(viewPager.getCurrentItem() - tab.getPosition()) == 1;
                viewPager.setCurrentItem(tab.getPosition(), smoothScroll);

                // The drawer can be used only while the first tab is selected.
                if (tab.getPosition() > 0) {
                    navigationDrawer.disable();
                } else {
                    navigationDrawer.enable();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                // The tab being left is pushed to history, except right after onBackPressed
                // disabled tracking: that single unselection only turns tracking back on, so going
                // back does not record the channel being left.
                if (historyTracker.isEnabled()) {
                    historyTracker.track(pagerAdapter.getChannel(tab.getPosition()).reference);
                } else {
                    historyTracker.enable();
                }
            }
        });

        selectFrontPage(config);
    }

    private void setUpTabs(Config config) {
        // setupWithViewPager creates tabs from the adapter, which are removed at once and rebuilt
        // below with custom views in navbar order.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.removeAllTabs();
        for (final Reference ref : config.navbar) {
            final Channel channel = config.resolve(ref);

            // The "mydelfi" tab uses a layout with a count view, kept for the badge; every other
            // tab is a plain text view.
            if (channel.id.equals("mydelfi")) {
                CustomRelativeLayout tab = (CustomRelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_with_badge, null, false);
                TextView actionView = (TextView) tab.findViewById(eu.ixmevik.delfi.R.id.textView);
                actionView.setText(channel.title);
                actionView.setTextColor(tabLayout.getTabTextColors());

                TabLayout.Tab tabItem = tabLayout.newTab().setText(channel.title).setCustomView(tab);
                tabLayout.addTab(tabItem);

                notificationCountTextView = (TextView) tab.findViewById(eu.ixmevik.delfi.R.id.notifCountTextView);
            } else {
                TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_without_badge, null, false);
                tab.setText(channel.title);

                final TabLayout.Tab tabItem = tabLayout.newTab().setText(channel.title).setCustomView(tab);
                tabLayout.addTab(tabItem);

                tab.setTextColor(tabLayout.getTabTextColors());

                final String channelId = channel.id;
                // A feature-discovery hint appears on the tab when the manager allows it; tapping
                // its target selects the tab, and the hint is marked as shown once visible.
                if (ChannelFeatureDiscoveryManager.shouldShow(ref.feature_discovery, channelId)) {
                    ChannelFeatureDiscoveryManager.show(this, tab, ref.feature_discovery, new ChannelFeatureDiscoveryManager.Callbacks() {
                        @Override
                        public void onTargetClick() {
                            tabItem.select();
                        }

                        @Override
                        public void onDiscoveryVisible() {
                            ChannelFeatureDiscoveryManager.markShown(channelId);
                        }
                    });
                }
            }
        }

        // Fills the badge as soon as its view exists.
        updateNotificationsCount();

        // Registers the badge receiver only once, even when configReceived runs again.
        if (!isReceiverRegistered) {
            IntentFilter badgeIntentFilter = new IntentFilter();
            badgeIntentFilter.addAction("eu.ixmevik.push.NOTIFICATION_BADGE_UPDATED");
            isReceiverRegistered = true;
            registerReceiver(receiver, badgeIntentFilter);
        }
    }

    public void requestAppRateIfNeeded () {
        if (RateAppHelper.shouldShow()) {
            RateAppHelper.show(getSupportFragmentManager());
        }
    }

    public void updateNotificationsCount() {
        if (notificationCountTextView != null) {
            int notificationCount = NotificationBadgeController.create(notificationCountTextView.getContext()).getCount();
            // Zero or less hides the badge but keeps its space (INVISIBLE). 1 to 99 show the
            // number, so 42 shows "42", and anything above 99 shows "9+".
            if (notificationCount > 0) {
                notificationCountTextView.setVisibility(View.VISIBLE);
                if (notificationCount > 99) {
                    notificationCountTextView.setText("9+");
                } else {
                    notificationCountTextView.setText(notificationCount + "");
                }
            } else {
                notificationCountTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void selectFrontPage(Config config) {
        // Selects the tab first, then syncs the drawer, header buttons and logo with the
        // front-page channel.
        selectChannel(config.frontpage);

        final Channel frontPageChannel = config.resolve(config.frontpage);
        navigationDrawer.selectChannel(frontPageChannel);
        setHeaderButtons(frontPageChannel.header_buttons);
        setLogo(frontPageChannel.logo);
    }

    @Override
    public void selectChannel(Reference reference) {
        // A reference that is not in the navbar opens through Helper.openChannel instead of a tab;
        // indexOf depends on Reference equality and requires a loaded config.
        final int tabIndex = getConfig().navbar.indexOf(reference);
        if (tabIndex < 0) {
            Helper.openChannel(this, reference);
        } else {
            selectTab(tabIndex);
        }
    }

    public void selectTab(int index) {
        if (index < 0) return;

        final TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab == null) return;

        // The flag is set before the selection is posted so that the tab listener sees it when
        // select runs.
        skipTracking = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tab.select();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Before the badge receiver is removed, this broadcasts the bookmarks-icon action with
        // unregister_itself set to true.
        Intent intent = new Intent();
        intent.setAction("eu.ixmevik.delfi.UpdateAddToBookmarksIconIntent");
        intent.putExtra("unregister_itself", true);
        sendBroadcast(intent);
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        navigationDrawer.updateLoginButtonText();
        super.onResume();

        SSO sso = getPreferences().getSSO();
        // Counts as logged in only when an SSO is stored and its idp is present and is not the
        // string "false".
        boolean isLoggedIn = sso != null && sso.idp != null && !"false".equals(sso.idp);

        // On the change from logged out to logged in, the add-free URL is requested if set.
        // Success clears Loader.isAddFreeCheckNeeded and refreshes every channel, and failure only
        // hides the progress bar.
        if (!wasLoggedIn && isLoggedIn) {
            String addFreeUrl = getResources().getString(R.string.add_free_url);
            if (addFreeUrl != null && !addFreeUrl.isEmpty()) {
                Loader.load(addFreeUrl).enqueue(new Callback() {
                    @Override
                    public void onSuccess(Response response) throws IOException {
                        Loader.isAddFreeCheckNeeded = false;
                        refreshAllChannels();
                    }

                    @Override
                    public void onFailure() {
                        hideProgressBar();
                    }
                });
            }
            // An open drawer is closed so the progress bar and rebuilt items are not left behind
            // it.
            if (navigationDrawer.drawer.isDrawerOpen()) {
                navigationDrawer.drawer.closeDrawer();
            }

            if (addFreeUrl != null && !addFreeUrl.isEmpty()) {
                showProgressBar();
            }

            // The drawer items are rebuilt on both login and logout changes; with no config yet,
            // nothing is rebuilt.
            if (getConfig() != null) {
                navigationDrawer.createItems(getConfig());
            }
        } else if (wasLoggedIn && !isLoggedIn) {
            if (getConfig() != null) {
                navigationDrawer.createItems(getConfig());
            }
        }

        // Stored so that the next onResume acts only when the login state has changed.
        wasLoggedIn = isLoggedIn;

        // Registers the receiver again only when the badge view exists and the receiver is not
        // already registered.
        if (notificationCountTextView != null && !isReceiverRegistered) {
            IntentFilter badgeIntentFilter = new IntentFilter();
            badgeIntentFilter.addAction("eu.ixmevik.push.NOTIFICATION_BADGE_UPDATED");
            isReceiverRegistered = true;
            registerReceiver(receiver, badgeIntentFilter);
        }
    }

    @Override
    public void scrollUp() {
        for (BaseFragment fragment : getChannelFragments()) {
            fragment.scrollUp();
        }
    }

    public void refreshAllChannels() {
        for (BaseFragment fragment : getChannelFragments()) {
            fragment.onRefresh();
        }
    }

    /**
     * Refreshes only the fragments whose arguments carry mydelfi set to true.
     */
    public void refreshMyDelfi() {
        for (BaseFragment fragment : getChannelFragments()) {
            Bundle args = fragment.getArguments();
            if (args != null && args.getBoolean("mydelfi")) {
                fragment.onRefresh();
            }
        }
    }

    @Override
    public void showProgressBar() {
        progressBarHolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        // Posted through handler so that callers off the UI thread, such as the loader failure
        // callback in onResume, can use it; showProgressBar does no such posting.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBarHolder.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean isProgressBarVisible() {
        return progressBarHolder.getVisibility() == View.VISIBLE;
    }

    public List<BaseFragment> getChannelFragments() {
        List<BaseFragment> list = new ArrayList<>();

        // getFragments can return null, and an empty list is returned in that case.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList == null) {
            return list;
        }

        for (Fragment fragment : fragmentList) {
            // The instanceof check alone already excludes null entries in the fragment list.
            if (fragment != null && fragment instanceof BaseFragment) {
                list.add((BaseFragment) fragment);
            }
        }
        return list;
    }

    @Override
    public void noNetworkConnection() {
        super.noNetworkConnection();
        // The offline page replaces the screen only before any config has loaded; after that, only
        // the base handling runs.
        if (getConfig() == null)
            showNoNetworkPage();
    }

    @Override
    public void retryLoading() {
        super.retryLoading();
        // Without a config, the whole config is reloaded through the Application; otherwise every
        // channel refreshes.
        if (getConfig() == null) {
            ((Application) getApplication()).loadConfig();
        } else {
            refreshAllChannels();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and does nothing else.
        if (navigationDrawer.drawer.isDrawerOpen()) {
            navigationDrawer.drawer.closeDrawer();
            return;
        }

        // With no history, back acts as usual. Otherwise the previous channel is selected with
        // tracking disabled, so this switch is not recorded.
        if (historyTracker.isEmpty()) {
            super.onBackPressed();
        } else {
            final Reference ref = historyTracker.previousChannel();
            historyTracker.disable();
            selectChannel(ref);
        }
    }

    private void showNoNetworkPage() {
        // Wrapped in runOnUiThread so that noNetworkConnection can reach it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.GONE);
                findViewById(eu.ixmevik.delfi.R.id.app_bar_layout).setVisibility(View.GONE);
                findViewById(eu.ixmevik.delfi.R.id.no_network_connection).setVisibility(View.VISIBLE);

                navigationDrawer.disable();
                Button button = (Button) findViewById(eu.ixmevik.delfi.R.id.retry_network_connection);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled on tap to stop repeated retries, and it is
                        // enabled again each time the offline page is shown.
                        v.setEnabled(false);
                        retryLoading();
                    }
                });
                button.setEnabled(true);
            }
        });
    }
}
