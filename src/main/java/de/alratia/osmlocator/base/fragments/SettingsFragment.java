/*
 * Builds the settings screen from the preferences resource and fits it to the running app. License
 * entries and categories are removed according to the package name and isCashApp, and the consent
 * entry is removed when there is no consent information. refreshPreferences then shows or enables
 * entries according to ConfigManager's purchase state; it runs after creation, on every resume and
 * after every dialog result. The fragment is in ConfigManager's listener list only between onStart
 * and onStop.
 */
package de.alratia.osmlocator.base.fragments;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import listeners.SharedCallbacks;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.preferences.ChangeLogPreference;

import app.config.DialogResultListener;
import app.config.ConfigManager;

import app.consent.ConsentManager;

import app.map.SettingsClickListener;
import app.map.ChangelogDialogFragment;
import app.maps.MapHelper;
import app.util.AppUtils;

public class SettingsFragment extends PreferenceFragmentCompat implements DialogResultListener
{

    @Override
    public final void onDisplayPreferenceDialog (Preference pref)
    {
        // ChangeLogPreference opens ChangelogDialogFragment with the preference key as its argument; all
        // other preferences use the default handling.
        if (pref instanceof ChangeLogPreference) {
            ChangelogDialogFragment fragment = new ChangelogDialogFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", pref.getKey());
            fragment.setArguments(bundle);
            fragment.setTargetFragment(this, 0);
            // The tag matches the one the preference library uses for its own preference dialogs.
            fragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(pref);
        }
    }

    @Override
    public final void onDialogResult(int code) {
        // Only code 2 shows the thanks dialog; every code, 2 or not, refreshes the preferences
        // afterwards.
        if (code == 2) {
            MapHelper.showErrorDialog(getActivity(), R.string.thanks, R.string.thank_you_for_purchasing_pro);
        }
        refreshPreferences();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);

        // The summary joins the pro info strings with a bullet between non-breaking spaces. The
        // third part is added only when the default places keyword types string is not empty, so
        // the summary reads "A • B • C" instead of "A • B".
        findPreference(getString(R.string.unlock_pro_features_key))
                .setSummary(getString(R.string.pro_info_6) + "\u00A0\u2022\u00A0" + getString(R.string.pro_info_3)
                        + (!getString(R.string.places_keyword_types_default).isEmpty() ? "\u00A0\u2022\u00A0" + getString(R.string.pro_info_5) : ""));

        findPreference(getString(R.string.unlock_pro_features_key)).setOnPreferenceClickListener(
                new SettingsClickListener(this, 0));
        findPreference(getString(R.string.app_version_key)).setSummary(AppUtils.getVersionLabel(requireContext()));
        findPreference(getString(R.string.max_count_key)).setOnPreferenceChangeListener(
                new SharedCallbacks(10));
        findPreference(getString(R.string.theme_key)).setOnPreferenceChangeListener(
                new SettingsClickListener(this, 1));
        findPreference(getString(R.string.consent_key)).setOnPreferenceClickListener(
                new SettingsClickListener(this, 2));
        // Each license entry is removed from the licenses category unless the package name fits
        // it; once an entry is removed, findPreference returns null for it, and the check below
        // relies on that.
        if (!requireContext().getPackageName().contains("knowledgelocator")) {
            ((PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.cat_licenses_key)))
                    .removePreference(findPreference(getString(R.string.wikipedia_license_key)));
        }
        if (!requireContext().getPackageName().contains("fuellocator")) {
            ((PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.cat_licenses_key)))
                    .removePreference(findPreference(getString(R.string.tankerkoenig_license_key)));
        }
        if (AppUtils.isCashApp(requireContext()) || requireContext().getPackageName().contains("knowledgelocator")) {
            ((PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.cat_licenses_key)))
                    .removePreference(findPreference(getString(R.string.osm_license_key)));
        }
        // When all three license entries are gone, the empty licenses category is removed as well.
        if (findPreference(getString(R.string.tankerkoenig_license_key)) == null &&
                findPreference(getString(R.string.osm_license_key)) == null &&
                findPreference(getString(R.string.wikipedia_license_key)) == null) {
            getPreferenceScreen().removePreference(findPreference(getString(R.string.cat_licenses_key)));
        }
        // The database category is kept only when isCashApp holds.
        if (!AppUtils.isCashApp(requireContext())) {
            getPreferenceScreen().removePreference(findPreference(getString(R.string.cat_database_key)));
        }
        // without consent info there is no consent setting to show
        if (ConsentManager.getInstance().consentInformation == null) {
            ((PreferenceCategory) getPreferenceScreen().findPreference(getString(R.string.cat_about_key)))
                    .removePreference(findPreference(getString(R.string.consent_key)));
        }
        // Applies the purchase-dependent state right away, so the screen matches it from the first
        // display.
        refreshPreferences();
    }

    @Override
    public final void onResume() {
        super.onResume();

        refreshPreferences();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Added here and removed in onStop; the two calls must stay paired so the listener list
        // does not keep this fragment after it stops.
        ConfigManager.getInstance().listeners.add(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ConfigManager.getInstance().listeners.remove(this);
    }

    public final void refreshPreferences() {
        // show the unlock option only in purchase state 1 and notify the adapter on change
        Preference unlockPreference = findPreference(getString(R.string.unlock_pro_features_key));
        // The state is read again for each entry below. For example, state 2 hides the unlock
        // entry, enables the three settings and leaves the general title without a suffix, while
        // state 1 shows the unlock entry and disables the three settings.
        boolean visible = ConfigManager.getInstance().getPurchaseState() == 1;
        unlockPreference.setVisible(visible);

        findPreference(getString(R.string.max_count_key))
                .setEnabled(ConfigManager.getInstance().getPurchaseState() == 2);
        findPreference(getString(R.string.show_accuracy_key))
                .setEnabled(ConfigManager.getInstance().getPurchaseState() == 2);
        findPreference(getString(R.string.unit_of_length_key))
                .setEnabled(ConfigManager.getInstance().getPurchaseState() == 2);

        // mark the general category as pro only unless pro is unlocked
        String title = getString(R.string.cat_general_title) +
                (ConfigManager.getInstance().getPurchaseState() == 2 ? "" : " (" + getString(R.string.pro_only) + ")");
        Preference category = findPreference(getString(R.string.cat_general_key));
        // For any state other than 2 the pro_only string is appended in parentheses: title T
        // becomes "T (P)", where P is that string.
        category.setTitle(title);
    }
}
