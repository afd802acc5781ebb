/*
 * Shows one channel, chosen from the config by the "reference" extra, in a fragment that is added
 * once the config arrives. A channel with a feed gets a native ChannelFragment. A channel without
 * a feed gets a WebChannelFragment, and an unresolved reference gets one built from the "url"
 * extra. Scrolling, refresh and configuration changes are passed on to that fragment.
 */
package eu.ixmevik.delfi.layout;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

import eu.ixmevik.delfi.Application;
import eu.ixmevik.delfi.layout.channel.BaseFragment;
import eu.ixmevik.delfi.layout.channel.ChannelFragment;
import eu.ixmevik.delfi.layout.channel.WebChannelFragment;
import eu.ixmevik.delfi.model.Channel;
import eu.ixmevik.delfi.model.Config;
import eu.ixmevik.delfi.model.Reference;
import eu.ixmevik.delfi.model.Type;

import lv.delfi.R;

public class ChannelActivity extends BaseActivity {
    protected BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the base class finds its views in it.
        setContentView(R.layout.activity_channel);
        super.onCreate(savedInstanceState);
        attachConfigListener();
    }

    @Override
    public void configReceived(Config config) {
        Intent intent = getIntent();
        Channel channel = getChannel(Reference.fromString(intent.getStringExtra("reference")));
        if (channel != null) {
            if (channel.feed == null) {
                fragment = WebChannelFragment.create(channel);
            } else {
                fragment = ChannelFragment.create(channel);
            }
            setLogo(channel.logo);
            if (channel.reference.type == Type.dir) {
                setTitle(channel.title);
            }
        } else {
            // No matching channel, so the intent's url is loaded as a web page instead.
            fragment = WebChannelFragment.create(intent.getStringExtra("url"));
        }
        fragment.setUserVisibleHint(true);
        // commitAllowingStateLoss keeps the add from throwing if the config arrives after the
        // activity state was saved.
        getSupportFragmentManager().beginTransaction().add(eu.ixmevik.delfi.R.id.fragment_container, fragment).commitAllowingStateLoss();
        onChannelCreated();
    }

    /**
     * Hook for subclasses, run right after the fragment has been added.
     */
    protected void onChannelCreated() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // fragment stays null until configReceived runs.
        if (fragment != null) fragment.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenuItems(menu);
        setHeaderButtons(Reference.fromString(getIntent().getStringExtra("reference")));
        return true;
    }

    @Override
    public void scrollUp() {
        // Relies on configReceived having already created the fragment.
        fragment.scrollUp();
    }

    @Override
    public void retryLoading() {
        super.retryLoading();
        // Without a config there is no fragment yet, so the config is loaded again; otherwise the
        // fragment refreshes its own content.
        if (getConfig() == null) {
            ((Application) getApplication()).loadConfig();
        } else {
            fragment.onRefresh();
        }
    }

    /**
     * Needs a loaded config; it is only called from configReceived.
     */
    private Channel getChannel(Reference reference) {
        return getConfig().resolve(reference);
    }
}
