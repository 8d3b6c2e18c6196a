package app.map;

import androidx.car.app.constraints.a_2;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.gms.internal.consent_sdk.zzbe;

import de.alratia.osmlocator.base.fragments.SettingsFragment;

import java.io.Serializable;

import app.config.ConfigManager;
import app.consent.ConsentManager;
import app.consent.ConsentUpdateListener;
import app.maps.MapHelper;
import app.settings.PreferenceActionListener;
import app.settings.PreferenceValueListener;
import app.ui.UiPreferences;

public final class SettingsClickListener implements PreferenceActionListener, PreferenceValueListener
{
	public final int action;
	public final SettingsFragment fragment;

	public SettingsClickListener(SettingsFragment fragment, int action)
	{
		this.action = action;
		this.fragment = fragment;
	}

	@Override
	public final void onPreferenceClick(Preference preference) {
		// Action 0 opens the config dialog. Any other value takes the consent path.
		switch (action) {
			case 0:
				ConfigManager.getInstance().showDialog(fragment.getActivity());
				return;
			default:
				ConsentManager consentManager = ConsentManager.getInstance();
				FragmentActivity activity = fragment.getActivity();
				a_2 handler = new a_2(11);
				zzbe consentInformation = consentManager.consentInformation;
				// When consentInformation is null, the click does nothing.
				if (consentInformation != null) {
					consentInformation.a(activity, new ConsentUpdateListener(consentManager, activity, handler));
				}
				return;
		}
	}

	@Override
	public final void onPreferenceChange(Serializable serializable) {
		// The new value is cast to String, so any other type throws ClassCastException.
		UiPreferences.apply(MapHelper.resolveValue(fragment.requireContext(), (String) serializable));
	}
}
