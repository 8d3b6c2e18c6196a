/*
 * Holds the UMP ConsentInformation once the flow sets it, and turns stored consent into a map that
 * grants or denies every Firebase Analytics consent type together. getInstance requires the static
 * instance to be assigned first.
 */
package app.consent;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.alratia.fuellocator.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the consent information of the consent flow and turns the stored consent into the
 * analytics consent settings.
 */
public final class ConsentManager {

    /**
     * getInstance throws until this is assigned, and the constructor does not set it.
     */
    public static ConsentManager instance;

    public final Context context;
    /**
     * Set when the consent flow starts; stays null in builds that need no consent.
     */
    public ConsentInformation consentInformation;

    public ConsentManager(Context context) {
        this.context = context;
    }

    public static ConsentManager getInstance() {
        if (ConsentManager.instance == null) {
            throw new IllegalArgumentException("ConsentManager.initInstance() must be called before ConsentManager.getInstance()");
        }
        return ConsentManager.instance;
    }

    /**
     * Storage and use of data are granted when no consent is needed, or when the stored purpose
     * consents start with '1' (purpose 1, storing and reading data on the device).
     */
    public Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> getConsentInfo() {
        // The checks run in order: a null consentInformation or a NOT_REQUIRED status grants
        // consent without reading preferences, and a missing preference reads as empty and denies
        // it.
        boolean granted = consentInformation == null
                || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.main_purpose_consent_key), "").startsWith("1");
        FirebaseAnalytics.ConsentStatus status = granted ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
        // EnumMap keeps the types in declaration order, and every type gets the same status, so
        // all are DENIED when the stored string starts with '0'.
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        for (FirebaseAnalytics.ConsentType type : FirebaseAnalytics.ConsentType.values()) {
            consent.put(type, status);
        }
        return consent;
    }
}
