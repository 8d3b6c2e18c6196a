/*
 * Links two steps of the UMP consent flow. After a successful info update it asks the platform to
 * load and show the form if required, passing itself as the dismissal callback, and on dismissal
 * it hands off to the initializer.
 */
package app.consent;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.crash.CrashLogger;

import geocode.ConsentInitializer;

/**
 * Goes on with the consent flow: once the consent information is up to date, the consent form
 * shows where consent is still needed; once the form closes, or none was needed, the initializer
 * picks up the consent.
 */
public final class ConsentUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener, ConsentForm.OnConsentFormDismissedListener {
    public final ConsentManager consentManager;
    public final Activity activity;
    public final ConsentInitializer initializer;

    public ConsentUpdateListener(ConsentManager consentManager, Activity activity, ConsentInitializer initializer) {
        this.consentManager = consentManager;
        this.activity = activity;
        this.initializer = initializer;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        // A failed info update never reaches this class, since it handles only the success
        // listener.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, this);
    }

    /**
     * A form that could not be shown is logged; the initializer runs either way, with whatever
     * consent is stored.
     */
    @Override
    public final void onConsentFormDismissed(FormError formError) {
        if (formError != null) {
            CrashLogger.getInstance().log("Consent form error (" + formError + ")");
        }
        // Runs even after a form error, so initConsent must cope with consent that was never asked
        // for.
        initializer.initConsent();
    }
}
