/*
 * Shows the settings screen by hosting a preference fragment built from an XML resource. The
 * fragment sets the notifications switch from the app's Preferences and writes each click back.
 * The "notifications" key sets the notification flag. Any other key is read as a channel
 * Reference, whose switch adds it to or removes it from the stored channel set, and then an open
 * MainActivity is refreshed.
 */
package eu.ixmevik.delfi.layout;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.preference.TwoStatePreference;
import android.util.Log;

import eu.ixmevik.delfi.Application;
import eu.ixmevik.delfi.Preferences;
import eu.ixmevik.delfi.model.Reference;

import java.util.Set;

import lv.delfi.R;

public class PreferenceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings);
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(eu.ixmevik.delfi.R.id.settings_container, new DelfiPreferenceFragment())
					.commit();
		}
		setTitle(getString(R.string.settings));

	}

	public static class DelfiPreferenceFragment extends PreferenceFragmentCompat {
		@Override
		public void onCreatePreferences(Bundle bundle, String key) {
			addPreferencesFromResource(R.xml.preferences);
			createNotificationPreferences(getPreferences());
		}

		private void createNotificationPreferences(final Preferences preferences) {
			// The switch's checked state comes from the stored Preferences, not from the XML
			// default.
			twoStatePreference("notifications").setChecked(preferences.isNotificationsEnabled());
		}

		@Override
		public boolean onPreferenceTreeClick(final Preference preference) {
			Log.d("PreferenceActivity", "onPreferenceTreeClick(...)");
			final Preferences preferences = getPreferences();
			final MainActivity mainActivity = getMainActivity();
			switch(preference.getKey()) {
				case "notifications":
					preferences.setNotificationsEnabled(((TwoStatePreference) preference).isChecked());
					break;
				default:
					preferences.setMyDelfi(toggleMyDelfiChannel(preferences.getMyDelfi(), preference));
					if (mainActivity != null) {
						mainActivity.refreshMyDelfi();
					}
			}
			return true;
		}

		/**
		 * Returns the first MainActivity in the application's activity list, or null when none is
		 * open, in which case no refresh is done.
		 */
		MainActivity getMainActivity() {
			for (final BaseActivity baseActivity : Application.getInstance().activities) {
				if (baseActivity instanceof MainActivity) {
					return (MainActivity) baseActivity;
				}
			}
			return null;
		}

		/**
		 * Changes the given set in place and returns it. Keys that do not parse to a Reference
		 * leave it unchanged, and re-adding a reference that is already present has no effect.
		 */
		private Set<Reference> toggleMyDelfiChannel(final Set<Reference> myDelfi, final Preference preference) {
			final Reference reference = Reference.fromString(preference.getKey());
			if (reference == null) {
				return myDelfi;
			}
			if (((SwitchPreferenceCompat)preference).isChecked()) {
				Log.d("PreferenceActivity", "added " + reference.toString());
				myDelfi.add(reference);
			} else {
				myDelfi.remove(reference);
			}
			return myDelfi;
		}

		private TwoStatePreference twoStatePreference(final String key) {
			return (TwoStatePreference) findPreference(key);
		}

		Preferences getPreferences() {
			return ((PreferenceActivity) getActivity()).getPreferences();
		}
	}
}
