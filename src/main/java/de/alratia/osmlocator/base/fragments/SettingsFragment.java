package de.alratia.osmlocator.base.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.car.app.constraints.a_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.preferences.ChangeLogPreference;

import app.tasks.w0_2;

import p1.b0_2;
import p1.t_2;
import p1.w_2;

import config.DialogResultListener;
import config.ConfigManager;

import consent.ConsentManager;

import app.map.SettingsClickListener;
import app.map.EmptyMapFragment;
import app.maps.MapHelper;
import app.util.AppUtils;

/**
 * Settings screen whose entries depend on package name and purchase state; it receives config
 * dialog results only between onStart and onStop.
 */
public class SettingsFragment extends t_2 implements DialogResultListener
{
    @Override
    public final void e (Preference pref)
    {
        // ChangeLogPreference opens EmptyMapFragment with the preference key as its argument; all
        // other preferences use the default handling.
        if (pref instanceof ChangeLogPreference) {
            EmptyMapFragment fragment = new EmptyMapFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", pref.C);
            fragment.setArguments(bundle);
            fragment.setTargetFragment(this, 0);
            fragment.p(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
        } else {
            super.e(pref);
        }
    }

    @Override
    public final void onDialogResult(int code) {
        // Code 2 also shows a thank-you dialog; every result refreshes the entries.
        if (code == 2) {
            MapHelper.showErrorDialog(getActivity(), R.string.thanks, R.string.thank_you_for_purchasing_pro);
        }
        refreshPreferences();
    }

    @Override
    public final void o() {
        b0_2 pm = this.q;
        // Must run after super.onCreate, otherwise this throws.
        if (pm == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        PreferenceScreen s = pm.d(requireContext(), this.q.h);
        b0_2 pm2 = this.q;
        PreferenceGroup oldRoot = pm2.h;
        // The root is replaced only when the new screen differs; checking hasMessages keeps
        // message 1 from being queued twice.
        if (s != oldRoot) {
            if (oldRoot != null) {
                oldRoot.n();
            }
            pm2.h = s;
            this.u = true;
            if (this.v) {
                Handler handler = this.x;
                if (!handler.hasMessages(1)) {
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }

        // Parts are joined with no-break space, bullet, no-break space, e.g. "A • B"; the third
        // part is added only when places_keyword_types_default is non-empty, giving "A • B • C".
        n(getString(R.string.unlock_pro_features_key))
                .w(getString(R.string.pro_info_6) + "\u00A0\u2022\u00A0" + getString(R.string.pro_info_3)
                        + (!getString(R.string.places_keyword_types_default).isEmpty() ? "\u00A0\u2022\u00A0" + getString(R.string.pro_info_5) : ""));

        n(getString(R.string.unlock_pro_features_key)).w =
                new SettingsClickListener(this, 0);
        n(getString(R.string.app_version_key)).w(AppUtils.getVersionLabel(requireContext()));
        n(getString(R.string.max_count_key)).v =
                new a_2(10);
        n(getString(R.string.theme_key)).v =
                new SettingsClickListener(this, 1);
        n(getString(R.string.consent_key)).w =
                new SettingsClickListener(this, 2);
        // License entries are removed by package name: Wikipedia stays only in knowledgelocator,
        // Tankerkoenig only in fuellocator, and OSM is removed in cash app or knowledgelocator
        // builds.
        if (!requireContext().getPackageName().contains("knowledgelocator")) {
            ((PreferenceCategory) this.q.h.B(getString(R.string.cat_licenses_key)))
                    .E(n(getString(R.string.wikipedia_license_key)));
        }
        if (!requireContext().getPackageName().contains("fuellocator")) {
            ((PreferenceCategory) this.q.h.B(getString(R.string.cat_licenses_key)))
                    .E(n(getString(R.string.tankerkoenig_license_key)));
        }
        if (AppUtils.isCashApp(requireContext()) || requireContext().getPackageName().contains("knowledgelocator")) {
            ((PreferenceCategory) this.q.h.B(getString(R.string.cat_licenses_key)))
                    .E(n(getString(R.string.osm_license_key)));
        }
        // This must run after the removals above: once all three license entries are gone, the
        // whole category is removed.
        if (n(getString(R.string.tankerkoenig_license_key)) == null &&
                n(getString(R.string.osm_license_key)) == null &&
                n(getString(R.string.wikipedia_license_key)) == null) {
            this.q.h.E(n(getString(R.string.cat_licenses_key)));
        }
        // The database category remains only in the cash app.
        if (!AppUtils.isCashApp(requireContext())) {
            this.q.h.E(n(getString(R.string.cat_database_key)));
        }
        // without consent info there is no consent setting to show
        if (ConsentManager.getInstance().consentInfo == null) {
            ((PreferenceCategory) this.q.h.B(getString(R.string.cat_about_key)))
                    .E(n(getString(R.string.consent_key)));
        }
        // Refresh once at the end so the entries match the current purchase state.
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
        // Registered here and removed in onStop, so results arrive only while the fragment is
        // started.
        ConfigManager.getInstance().listeners.add(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ConfigManager.getInstance().listeners.remove(this);
    }

    public final void refreshPreferences() {
        // show the unlock option only in purchase state 1 and notify the adapter on change
        Preference unlockPreference = n(getString(R.string.unlock_pro_features_key));
        boolean visible = ConfigManager.getInstance().getPurchaseState() == 1;
        // Only act on a change; removing the runnable before posting leaves at most one pending
        // copy.
        if (unlockPreference.N != visible) {
            unlockPreference.N = visible;
            w_2 adapter = unlockPreference.X;
            if (adapter != null) {
                Handler handler = adapter.e;
                w0_2 syncRunnable = adapter.f;
                handler.removeCallbacks(syncRunnable);
                handler.post(syncRunnable);
            }
        }

        // These three entries receive true only in purchase state 2; every other state passes
        // false.
        n(getString(R.string.max_count_key))
                .u(ConfigManager.getInstance().getPurchaseState() == 2);
        n(getString(R.string.show_accuracy_key))
                .u(ConfigManager.getInstance().getPurchaseState() == 2);
        n(getString(R.string.unit_of_length_key))
                .u(ConfigManager.getInstance().getPurchaseState() == 2);

        // mark the general category as pro only unless pro is unlocked
        String title = getString(R.string.cat_general_title) +
                (ConfigManager.getInstance().getPurchaseState() == 2 ? "" : " (" + getString(R.string.pro_only) + ")");
        Preference category = n(getString(R.string.cat_general_key));
        // only update the title if it changed
        if (!TextUtils.equals(title, category.y)) {
            category.y = title;
            category.h();
        }
    }
}
