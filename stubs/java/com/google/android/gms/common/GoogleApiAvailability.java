// Stand-in for Play services base's GoogleApiAvailability (play-services-base is not served).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

/**
 * Whether the Play services APIs that the app uses can run, and the way to fix an error the user
 * can resolve. The location APIs here answer from Android's LocationManager, so they are available
 * wherever the device has a location service.
 */
public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        // Unlike the real class, which checks that the Google Play services app is installed,
        // enabled and recent enough, this stub only asks whether the device has a location
        // service.
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    /**
     * A dialog that names the error; its button starts the resolution, whose result comes back
     * under requestCode. Null for an error that has no resolution.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        Intent resolution = getErrorResolutionIntent(activity, errorCode, "d");
        if (resolution == null) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivityForResult(resolution, requestCode))
                .create();
    }
}
