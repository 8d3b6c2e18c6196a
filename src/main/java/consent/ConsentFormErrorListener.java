/*
 * Handles a failed consent information update by logging the form error and then calling the
 * initializer. This way, consent-dependent setup runs whether the update succeeded or not.
 */
package consent;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import app.crash.CrashLogger;

import geocode.ConsentInitializer;

/**
 * A consent update that failed is logged; the app then goes on as after the consent flow, with
 * whatever consent is stored.
 */
public final class ConsentFormErrorListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public final ConsentInitializer initializer;

    public ConsentFormErrorListener(ConsentInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        CrashLogger.getInstance().log("Failed to update the consent information (" + formError + ")");
        // Runs after the log call, so the failure is recorded before setup goes on.
        initializer.initConsent();
    }
}
