/*
 * Dialog button handler that reopens the consent library's privacy options form over the given
 * activity. The ConsentUpdateListener it passes gets the consent manager, the activity and the
 * initializer, so the app can react once the form closes.
 */
package common;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.ump.UserMessagingPlatform;

import app.consent.ConsentManager;
import app.consent.ConsentUpdateListener;

import geocode.ConsentInitializer;

/**
 * Shows the consent form again, as the consent setting does; the initializer hears when it closes.
 */
public final class ConsentDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final ConsentInitializer initializer;

    public ConsentDialogListener(Activity activity, ConsentInitializer initializer) {
        this.activity = activity;
        this.initializer = initializer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ConsentManager consentManager = ConsentManager.getInstance();
        // Without consent information there is no form to show.
        if (consentManager.consentInformation != null) {
            // The call returns at once; the listener is told later, when the form is dismissed.
            UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentUpdateListener(consentManager, activity, initializer));
        }
    }
}
