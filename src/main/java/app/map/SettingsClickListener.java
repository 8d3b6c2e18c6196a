/*
 * Serves several preferences from one class, with the action given at construction choosing the
 * click behaviour. Action 0 opens the configuration dialog, and any other value shows the privacy
 * options form, but only once the consent manager holds consent information. A preference change
 * applies the theme chosen by the new value as the app's night mode.
 */
package app.map;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import de.alratia.osmlocator.base.fragments.SettingsFragment;

import app.config.ConfigManager;
import app.consent.ConsentManager;
import app.consent.ConsentUpdateListener;
import app.maps.MapHelper;

import listeners.SharedCallbacks;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener
{
	public final int action;
	public final SettingsFragment fragment;

	public SettingsClickListener(SettingsFragment fragment, int action)
	{
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		switch (action) {
			case 0:
				ConfigManager.getInstance().showDialog(fragment.getActivity());
				return true;
			// Every action other than 0 lands here, and the click counts as handled even when no
			// form is shown.
			default:
				ConsentManager consentManager = ConsentManager.getInstance();
				FragmentActivity activity = fragment.getActivity();
				SharedCallbacks handler = new SharedCallbacks(11);
				ConsentInformation consentInformation = consentManager.consentInformation;
				if (consentInformation != null) {
					UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentUpdateListener(consentManager, activity, handler));
				}
				return true;
		}
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// The new value is expected to be a String; returning true lets the preference store it.
		AppCompatDelegate.setDefaultNightMode(MapHelper.getThemeStyle(fragment.requireContext(), (String) newValue));
		return true;
	}
}
