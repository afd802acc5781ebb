/*
 * Supplies one fragment per navbar entry of the given Config. Each entry is resolved to a Channel,
 * and a channel with no feed gets a web page fragment while any other gets a feed fragment.
 */
package eu.ixmevik.delfi.layout.channel;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import eu.ixmevik.delfi.model.Channel;
import eu.ixmevik.delfi.model.Config;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

	private final Config config;

	public ChannelPagerAdapter(FragmentManager fm, Config config) {
		super(fm);
		this.config = config;
	}

	@Override
	public Fragment getItem(int position) {
		Channel channel = getChannel(position);
		if (channel.feed == null) {
			return WebChannelFragment.create(channel);
		}
		return ChannelFragment.create(channel);
	}

	@Override
	public int getCount() {
		return config.navbar.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position < 0) return null;
		Channel channel = getChannel(position);
		if (channel == null)
			return null;
		return channel.title;
	}

	public Channel getChannel(int position) {
		return config.resolve(config.navbar.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all its fragments whenever
		// notifyDataSetChanged is called, so a changed navbar is shown.
		return POSITION_NONE;
	}
}
