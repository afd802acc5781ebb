/*
 * Builds the side navigation drawer on the main activity's toolbar, fills it from a Config's menus
 * and sends item clicks to settings, login, popups or channel selection. build() must run first,
 * because every other method works through the drawer field it sets. The static loginButton
 * Channel is shared state: updateLoginButtonText sets its title, createItems copies that title
 * into the first item, and ClickListener recognises that item by its tag. Channel ids of the form
 * "parent:child" decide which items are indented or grouped under the root before them.
 */
package eu.ixmevik.delfi.layout;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.BasePrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.OnPostBindViewListener;

import eu.ixmevik.delfi.Helper;
import eu.ixmevik.delfi.model.Channel;
import eu.ixmevik.delfi.model.Config;
import eu.ixmevik.delfi.model.Menu;
import eu.ixmevik.delfi.model.Reference;
import eu.ixmevik.delfi.model.SSO;
import eu.ixmevik.delfi.widget.CustomExpandableDrawerItem;

import java.util.ArrayList;
import java.util.List;

import lv.delfi.R;

@SuppressWarnings("CanBeFinal")
public class NavigationDrawer {

	/**
	 * A single instance is shared by all NavigationDrawer objects. Its title is copied into the
	 * login item only when createItems runs.
	 */
	private static Channel loginButton = new Channel();

	final MainActivity mainActivity;
	public Drawer drawer;

	public static class ClickListener implements Drawer.OnDrawerItemClickListener {

		private final MainActivity mainActivity;

		public ClickListener(final MainActivity mainActivity) {
			this.mainActivity = mainActivity;
		}

		@Override
		public boolean onItemClick(final View view, final int position, final IDrawerItem drawerItem) {
			// String.valueOf accepts a null tag and gives "null", so this check is safe to run
			// before the Channel cast below.
			if ("Settings".equals(String.valueOf(drawerItem.getTag()))) {
				mainActivity.startActivity(new Intent(mainActivity, PreferenceActivity.class));
				return true;
			}

			final Channel channel = (Channel) drawerItem.getTag();

			if (channel == null) {
				return true;
			} else if (channel == loginButton) {
				Intent intent = new Intent(mainActivity, LoginActivity.class);
				intent.putExtra("url", mainActivity.getString(R.string.sso_url));
				mainActivity.startActivity(intent);
				return true;
			} else {
				// The click is tracked as coming from the menu before the app acts on it. Channels
				// of type "popup" open their URL in a popup; every other channel switches the main
				// view.
				mainActivity.trackChannel("menu", channel.reference);
				if ("popup".equals(channel.type)) {
					Helper.openPopup(mainActivity, channel.url);
				} else {
					mainActivity.selectChannel(channel.reference);
				}
			}
			return false;
		}
	}

	public NavigationDrawer(final MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public NavigationDrawer build() {
		//create the drawer and remember the `Drawer` result object
		drawer = new DrawerBuilder(mainActivity)
				.withToolbar(mainActivity.toolbar)
				.withOnDrawerItemClickListener(new ClickListener(mainActivity))
				.withStickyFooterDivider(true)
				.withSliderBackgroundColorRes(R.color.drawer_background)
				.build();

		drawer.getDrawerLayout().setStatusBarBackgroundColor(mainActivity.getResources().getColor(R.color.statusBar));

		// Opening the drawer always unlocks it. Closing it locks it shut unless the pager is on
		// its first page. For example, closing on page 2 locks the drawer, while closing on page 0
		// leaves it swipeable.
		drawer.getDrawerLayout().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(final View drawerView) {
				enable();
			}

			@Override
			public void onDrawerClosed(final View drawerView) {
				if (mainActivity.viewPager.getCurrentItem() > 0) {
					disable();
				} else {
					enable();
				}
			}
		});

		// The login title is set now so that the first createItems call shows the right text.
		updateLoginButtonText();
		return this;
	}

	public void enable() {
		drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public void disable() {
		drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void createItems(final Config config) {
		// Clearing first lets createItems run again with a new Config without duplicating items.
		drawer.removeAllItems();

		// The login and settings items always come first. The settings item is tagged with the
		// string that ClickListener checks before it casts to Channel.
		drawer.addItem(new PrimaryDrawerItem().withName(loginButton.title).withTag(loginButton).withIcon(R.drawable.user_icon).withSelectedColorRes(R.color.delfi).withSelectedTextColorRes(R.color.background).withIdentifier(2131230886L));
		drawer.addItem(new PrimaryDrawerItem().withName(mainActivity.getString(R.string.settings)).withIcon(R.drawable.settings_icon).withSelectedColorRes(R.color.delfi).withSelectedTextColorRes(R.color.background).withTag("Settings").withIdentifier(R.id.settings));

		// A NullPointerException outside the per-item try, such as from a null pre_menu list, ends
		// the pre-menu part only. The main menus are still built.
		try {
			for (final Menu menu : config.pre_menu) {
				// Groups without a title get no header. A divider is drawn whenever items already
				// exist, which is always the case here.
				if (menu.title != null) {
					drawer.addItem(new SectionDrawerItem().withName(menu.title).withTextColorRes(R.color.delfi).withDivider(!drawer.getDrawerItems().isEmpty()));
				}

				// parent holds the id of the latest root, and any id starting with parent + ":" is
				// an indented child. For example, the ids "sport", "sport:a", "sport:a:b" and
				// "news" give a root, two children and a root. Children never replace parent.
				String parent = null;
				for (final Reference reference : menu.items) {
					try {
						final Channel channel = config.resolve(reference);

						boolean child = false;
						if (parent != null && channel.id.startsWith(parent + ":")) {
							child = true;
						} else {
							parent = channel.id;
						}
						if (channel.id.equals("adfree")) {
							drawer.addItem(createItem(channel, child, R.drawable.adfree_icon));
						} else {
							drawer.addItem(createItem(channel, child));
						}
					} catch (final NullPointerException e) {
						Log.v("NavigationDrawer", e.toString());
					}
				}
			}
		} catch (final NullPointerException e) {
			Log.v("NavigationDrawer", e.toString());
		}

		// A boolean resource chooses between expandable groups, where children are nested in their
		// root, and a flat list with indented children.
		if (mainActivity.getResources().getBoolean(R.bool.uses_expandable_drawer_item_feature)) {
			for (final Menu menu : config.menu) {
				drawer.addItem(new SectionDrawerItem().withName(menu.title).withTextColorRes(R.color.delfi).withDivider(!drawer.getDrawerItems().isEmpty()));

				// Each root channel is held back until the next root arrives or the section ends,
				// and only then is it added. Any children collected since then become its sub-items.
				Channel rootItemChannel = null;
				Channel channel;
				List<IDrawerItem> subitems = new ArrayList<>();
				String parent = null;

				for (final Reference reference : menu.items) {
					try {
						channel = config.resolve(reference);

						if (parent != null && channel.id.startsWith(parent + ":")) {
							subitems.add(createItem(channel, true));
						} else {
							// A new root flushes the previous one: it becomes a plain item if it
							// gathered no children, otherwise an expandable item. For example,
							// with "sport", "sport:a", "news", the "sport" item is added with one
							// sub-item when "news" arrives.
							if (parent != null) {
								drawer.addItem(subitems.isEmpty() ? createItem(rootItemChannel, false) : createExpandableItem(rootItemChannel, subitems));
							}

							parent = channel.id;
							subitems = new ArrayList<>();
							rootItemChannel = channel;
						}
					} catch (final NullPointerException e) {
						Log.v("NavigationDrawer", e.toString());
					}
				}
				// This adds the section's last root, since no following root would flush it.
				// parent is still null only if no item resolved.
				if (parent != null) {
					drawer.addItem(subitems.isEmpty() ? createItem(rootItemChannel, false) : createExpandableItem(rootItemChannel, subitems));
				}
			}
		} else {
			for (final Menu menu : config.menu) {
				drawer.addItem(new SectionDrawerItem().withName(menu.title).withTextColorRes(R.color.delfi).withDivider(!drawer.getDrawerItems().isEmpty()));

				String parent = null;
				for (final Reference reference : menu.items) {
					try {
						final Channel channel = config.resolve(reference);

						boolean child = false;
						if (parent != null && channel.id.startsWith(parent + ":")) {
							child = true;
						} else {
							parent = channel.id;
						}

						drawer.addItem(createItem(channel, child));
					} catch (final NullPointerException e) {
						Log.v("NavigationDrawer", e.toString());
					}
				}
			}
		}
	}

	/**
	 * A child is marked by six leading spaces in its title rather than by nesting.
	 */
	BasePrimaryDrawerItem createItem(final Channel channel, final boolean child) {
		final PrimaryDrawerItem drawerItem = new PrimaryDrawerItem()
				.withName((child ? "      " : "") + channel.title)
				.withTag(channel)
				.withSelectedColorRes(R.color.delfi)
				.withSelectedTextColorRes(R.color.background);

		// A label becomes a badge. Labels of type "url" get the URL style and an icon and act as a
		// link; any other type becomes a text badge.
		if (channel.label != null) {

			final boolean isUrl = "url".equals(channel.label.type);
			drawerItem.withBadgeStyle(isUrl ? getUrlBadgeStyle() : getTextBadgeStyle()).withBadge(channel.label.title);
			// The badge views exist only after binding, so padding, icon and click handling are
			// applied on every bind. Padding is in pixels, and the left padding of 45 leaves room
			// for the icon.
			drawerItem.withPostOnBindViewListener(new OnPostBindViewListener() {
				@Override
				public void onBindView(final IDrawerItem iDrawerItem, final View view) {
					TextView badge = (TextView) view.findViewById(eu.ixmevik.delfi.R.id.material_drawer_badge);
					badge.setPadding(isUrl ? 45 : 30, 15, 30, 15);
					badge.setCompoundDrawables(isUrl ? drawerBadgeIcon(channel.label.links.android) : null, null, null, null);
					View container = view.findViewById(eu.ixmevik.delfi.R.id.material_drawer_badge_container);
					container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Helper.openPopup(mainActivity, channel.label.links.android);
						}
					});
					// This must follow setOnClickListener, which makes the view clickable, so that
					// text badges are switched back to not clickable.
					container.setClickable(isUrl);
				}
			});
		}
		return drawerItem;
	}

	/**
	 * The root carries the collected sub-items and, unlike createItem, has no badge or indent.
	 */
	BasePrimaryDrawerItem createExpandableItem(final Channel channel, List<IDrawerItem> subitems) {
		return new CustomExpandableDrawerItem(drawer)
				.withName(channel.title)
				.withSubItems(subitems)
				.withTag(channel)
				.withSelectedColorRes(R.color.delfi)
				.withSelectedTextColorRes(R.color.background);
	}

	/**
	 * This works like the two-argument createItem but adds an icon resource.
	 */
	BasePrimaryDrawerItem createItem(final Channel channel, final boolean child, int id) {
		final PrimaryDrawerItem drawerItem = new PrimaryDrawerItem()
				.withName((child ? "      " : "") + channel.title)
				.withIcon(id)
				.withTag(channel)
				.withSelectedColorRes(R.color.delfi)
				.withSelectedTextColorRes(R.color.background);

		if (channel.label != null) {
			final boolean isUrl = "url".equals(channel.label.type);
			drawerItem.withBadgeStyle(isUrl ? getUrlBadgeStyle() : getTextBadgeStyle()).withBadge(channel.label.title);

			drawerItem.withPostOnBindViewListener(new OnPostBindViewListener() {
				@Override
				public void onBindView(final IDrawerItem iDrawerItem, final View view) {
					TextView badge = (TextView) view.findViewById(eu.ixmevik.delfi.R.id.material_drawer_badge);
					badge.setPadding(isUrl ? 45 : 30, 15, 30, 15);
					badge.setCompoundDrawables(isUrl ? drawerBadgeIcon(channel.label.links.android) : null, null, null, null);
					View container = view.findViewById(eu.ixmevik.delfi.R.id.material_drawer_badge_container);
					container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Helper.openPopup(mainActivity, channel.label.links.android);
						}
					});
					// The same ordering as in createItem applies: clickability is reset after the
					// listener is attached.
					container.setClickable(isUrl);
				}
			});
		}
		return drawerItem;
	}

	private IconicsDrawable drawerBadgeIcon(final String url) {
		// Links starting with "mailto:" get an email icon, and any other link gets a download
		// icon.
		return badgeIcon(url.startsWith("mailto:") ? GoogleMaterial.Icon.gmd_email : GoogleMaterial.Icon.gmd_file_download, R.color.delfi);
	}

	/**
	 * The icon is tinted and shifted 6 dp left and 1 dp down so that it sits in the badge's wider
	 * left padding.
	 */
	private IconicsDrawable badgeIcon(final GoogleMaterial.Icon icon, final int colorRes) {
		final IconicsDrawable iconicsDrawable = Helper.createIcon(mainActivity, icon, 10);
		iconicsDrawable.colorRes(colorRes);
		iconicsDrawable.iconOffsetXDp(-6);
		iconicsDrawable.iconOffsetYDp(1);
		return iconicsDrawable;
	}

	private BadgeStyle getUrlBadgeStyle() {
		return new BadgeStyle().withBadgeBackground(ContextCompat.getDrawable(mainActivity, R.drawable.badge_default)).withTextColorRes(R.color.delfi);
	}

	private BadgeStyle getTextBadgeStyle() {
		return new BadgeStyle().withBadgeBackground(ContextCompat.getDrawable(mainActivity, R.drawable.badge_primary)).withTextColorRes(R.color.background);
	}

	public void updateLoginButtonText() {
		final SSO sso = mainActivity.getPreferences().getSSO();
		// The user counts as logged in when a stored SSO has an idp that is neither null nor the
		// string "false". Only the static Channel changes here, so the drawer shows the new title
		// after createItems runs again.
		final boolean loggedIn = sso != null && sso.idp != null && !"false".equals(sso.idp);
		loginButton.title = loggedIn ? sso.displayName : mainActivity.getString(R.string.login_button);
	}

	/**
	 * This selects the first item whose tag equals the channel. The false argument keeps the click
	 * listener from firing, and if nothing matches, nothing changes.
	 */
	public void selectChannel(final Channel channel) {
		for (final IDrawerItem drawerItem : drawer.getDrawerItems()) {
			if (channel.equals(drawerItem.getTag())) {
				drawer.setSelection(drawerItem, false);
				// Expandable items are toggled, so selecting one that is already expanded
				// collapses it.
				if (drawerItem instanceof CustomExpandableDrawerItem) {
					int position = drawer.getAdapter().getPosition(drawerItem);
					drawer.getAdapter().toggleExpandable(position);
				}
				return;
			}
		}
	}
}
