// Stand-in for Google's User Messaging Platform (UMP consent SDK, not served).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Gives the consent information and shows the consent form. Consent is not required, as for a
 * user outside the regions that need it, unless a test calls {@link #setConsentRequired}.
 */
public final class UserMessagingPlatform {
    /**
     * Read directly by ConsentInformation; the UMP SDK instead learns from its servers whether the
     * device's region needs consent.
     */
    static boolean consentRequired;
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    /** Stand-in only: tests make consent required (a user in a region that needs it). */
    public static synchronized void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        // one consent state for each application (a test run makes a new application for each test)
        if (consentInformation == null || consentInformation.context != context.getApplicationContext()) {
            consentInformation = new ConsentInformation(context.getApplicationContext());
        }
        return consentInformation;
    }

    /** Shows the consent form when consent is required and not yet obtained; else finishes at once. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            new ConsentForm(information).show(activity, listener);
        } else {
            listener.onConsentFormDismissed(null);
        }
    }

    /** Shows the consent form again so that the user can change the choice, where consent applies. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.isConsentFormAvailable()) {
            new ConsentForm(information).show(activity, listener);
        } else {
            listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required."));
        }
    }
}
