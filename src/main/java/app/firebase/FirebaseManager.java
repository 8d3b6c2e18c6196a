/*
 * Holds the FirebaseAnalytics instance of the given context and forwards consent settings to it
 * unchanged; the static instance field is assigned by callers, not by this class.
 */
package app.firebase;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Holds the analytics instance and passes the user's consent on to it.
 */
public final class FirebaseManager {

    public static FirebaseManager instance;

    public final FirebaseAnalytics analytics;

    public FirebaseManager(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    public void setConsent(Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent) {
        this.analytics.setConsent(consent);
    }
}
