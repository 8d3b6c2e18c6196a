// Stand-in for Firebase Analytics (not served; it reports to Google's servers).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * Writes logged events to the device log while analytics storage is not denied.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics instance;

    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored; nothing is read from it.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (consent.get(ConsentType.ANALYTICS_STORAGE) == ConsentStatus.DENIED) {
            return;
        }
        Log.i(TAG, "Logging event: " + name + (params == null ? "" : " " + params));
    }
}
