/*
 * Static wrapper around the compat permission request, taking the activity, the permission names
 * and a request code in one call.
 */
package compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Asks for runtime permissions; the answer arrives in the activity's onRequestPermissionsResult
 * under the request code.
 */
public final class PermissionHelper {
    /**
     * Private, as the class holds only static methods.
     */
    private PermissionHelper() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
