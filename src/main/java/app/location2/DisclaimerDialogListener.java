/*
 * Handles the two buttons of the disclaimer dialog. Kind 0 accepts: it cancels the dialog, stores
 * false under the show_disclaimer preference key, then starts location work. If permission is
 * already held it fetches the location at once; otherwise it requests fine and coarse permission,
 * but only when the current selection source is the user location. Any other kind finishes the
 * activity.
 */
package app.location2;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.location.LocationDataModel;
import app.place.LocationOrigin;

import compat.PermissionHelper;

import de.alratia.fuellocator.R;

import app.format.FormatUtils;

public final class DisclaimerDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseLocationActivity activity;

    /**
     * @param baseLocationActivity activity
     * @param kind 0 accepts the disclaimer, any other value finishes the activity
     */
    public DisclaimerDialogListener(BaseLocationActivity baseLocationActivity, int kind) {
        this.kind = kind;
        this.activity = baseLocationActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        switch (this.kind) {
            case 0:
                BaseLocationActivity activity = this.activity;

                dialog.cancel();

                // Do not show the disclaimer dialog again
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(activity.getResources().getString(R.string.show_disclaimer_key), false);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process already sees false.
                editor.apply();

                // Try to get user location.
                // (If permissions already have been granted this happens here.)
                if (FormatUtils.hasLocationPermission(activity)) {
                    activity.fetchLocation();
                } else if (LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation) {
                    // Request permissions.
                    String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    // 7775 is passed as the request code. When neither branch applies, for
                    // instance another source and no permission, no location work starts.
                    PermissionHelper.requestPermissions(activity, permissions, 7775);
                }
                return;
            default:
                // Finish activity.
                this.activity.finish();
        }
    }
}
