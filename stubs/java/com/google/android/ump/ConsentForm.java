// Stand-in for Google's User Messaging Platform (UMP consent SDK, not served).
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

/**
 * A consent dialog. The choice is stored as the TCF consent strings in the default shared
 * preferences, where the ad and analytics code reads it: purpose consents one digit a purpose,
 * vendor consents one digit a vendor (Google is vendor 755).
 */
public final class ConsentForm {
    static final int PURPOSES = 11;
    static final int VENDORS = 1000;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    /**
     * Offers only all-or-nothing buttons; the UMP web form also lets users choose purposes and
     * vendors one by one.
     */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners use data from your device for ads and to measure how the app is used.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> store(activity, '1', listener))
                .setNegativeButton("Do not consent", (dialog, which) -> store(activity, '0', listener))
                .show();
    }

    private void store(Activity activity, char digit, OnConsentFormDismissedListener listener) {
        char[] purposes = new char[PURPOSES];
        char[] vendors = new char[VENDORS];
        Arrays.fill(purposes, digit);
        Arrays.fill(vendors, digit);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        // Only two TCF keys are written; a real consent form also stores IABTCF_TCString and
        // IABTCF_gdprApplies.
        editor.putString(ConsentInformation.PURPOSE_CONSENTS, new String(purposes));
        editor.putString(ConsentInformation.VENDOR_CONSENTS, new String(vendors));
        editor.apply();
        consentInformation.setObtained();
        listener.onConsentFormDismissed(null);
    }
}
