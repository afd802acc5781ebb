/*
 * Shows an article natively by turning its web address into a feed address and loading that as a
 * one-off channel in a ChannelFragment. The fragment is created when the config arrives, after the
 * base class has updated the logo.
 */
package eu.ixmevik.delfi.layout;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import eu.ixmevik.delfi.layout.channel.BaseFragment;
import eu.ixmevik.delfi.layout.channel.ChannelFragment;
import eu.ixmevik.delfi.model.Channel;
import eu.ixmevik.delfi.model.Config;
import eu.ixmevik.delfi.model.Reference;

import lv.delfi.R;

public class HybridArticleActivity extends BaseArticleActivity {

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which looks up the app bar in this layout.
        super.setContentView(R.layout.activity_article_native2);
        super.onCreate(savedInstanceState);
        attachConfigListener();
    }

    @Override
    public void configReceived(Config config) {
        super.configReceived(config);

        Intent intent = getIntent();
        Channel channel = new Channel();
        // Rewrites the url extra into a feed link; a url like article.php?id=42 becomes
        // feed.php?type=article&id=42. The same string serves as both url and feed.
        channel.url = channel.feed = intent.getExtras().getString("url").replace("article.php", "feed.php").replace("id=", "type=article&id=");
        channel.logo = "http://cdn.example/mb/l/logo_70_2.png";
        channel.reference = Reference.channel("article");
        fragment = ChannelFragment.create(channel);

        Log.d("HybridArticleActivity", "channel.url=" + channel.url);

        fragment.setUserVisibleHint(true);
        // commitAllowingStateLoss lets the add go through even if the config arrives after the
        // state was saved.
        getSupportFragmentManager().beginTransaction().add(eu.ixmevik.delfi.R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (fragment != null) fragment.notifyDataSetChanged();
    }

    @Override
    public void scrollUp() {
        // Valid only after configReceived has set fragment.
        fragment.scrollUp();
    }
}
