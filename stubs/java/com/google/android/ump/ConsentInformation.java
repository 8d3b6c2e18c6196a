// Stand-in for Google's User Messaging Platform (UMP consent SDK, not served).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The consent status of this user. An update completes at once: consent is not required, or,
 * when a test made it required, it is obtained once the TCF consent strings are stored.
 */
public final class ConsentInformation {
    static final String PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    static final String VENDOR_CONSENTS = "IABTCF_VendorConsents";

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    final Context context;
    private int consentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation(Context context) {
        this.context = context;
    }

    /**
     * Decides at once from the test flag and the stored purpose string, ignores activity and
     * params, and never calls failureListener; the UMP SDK asks Google's servers asynchronously
     * and can report failure.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        synchronized (this) {
            if (!UserMessagingPlatform.consentRequired) {
                consentStatus = ConsentStatus.NOT_REQUIRED;
            } else if (PreferenceManager.getDefaultSharedPreferences(context).contains(PURPOSE_CONSENTS)) {
                consentStatus = ConsentStatus.OBTAINED;
            } else {
                consentStatus = ConsentStatus.REQUIRED;
            }
        }
        successListener.onConsentInfoUpdateSuccess();
    }

    public synchronized int getConsentStatus() {
        return consentStatus;
    }

    public synchronized boolean isConsentFormAvailable() {
        return consentStatus == ConsentStatus.REQUIRED || consentStatus == ConsentStatus.OBTAINED;
    }

    synchronized void setObtained() {
        consentStatus = ConsentStatus.OBTAINED;
    }
}
