/*
 * Sets up fused location tracking for subclassing activities and shares the search state through
 * the LocationDataModel singleton. onCreate builds the client, the callback and a high-accuracy
 * request, and stores the first-start time. On each start the activity either shows a disclaimer,
 * fetches the location when permission is held, or asks for location permission when the selection
 * source is the user's location. A permission result with code 7775 either fetches the location or
 * marks the search as pending. onResume checks Play Services and may start a database update, and
 * onStop removes the location updates.
 */
package app.location2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;

import de.alratia.fuellocator.R;

import app.tasks.BaseActivity;
import compat.PermissionHelper;
import app.crash.CrashLogger;
import app.format.FormatUtils;
import app.location.LocationDataModel;
import app.maps.MapHelper;
import app.place.LocationMode;
import app.place.LocationOrigin;
import update.DbUpdateTask;
import app.util.AppUtils;
import widgets.ViewClickHandler;

/**
 * Subclasses inherit the location fields, which are null until onCreate has run, so fetchLocation,
 * requestLocationUpdates and onStop rely on onCreate running first.
 */
public abstract class BaseLocationActivity extends BaseActivity {

   public FusedLocationProviderClient locationClient;
   public LocationUpdateCallback locationListener;
   public LocationRequest locationRequest;

   /**
    * Clears the pending-search flag, then asks for the last known location and checks the device
    * location settings for locationRequest.
    */
   public final void fetchLocation() {
      LocationDataModel dataModel = LocationDataModel.getInstance();
      boolean wasPending = dataModel.searchLocationPending;
      // Listeners get code 1 only when the flag actually changes from true to false, so repeated
      // calls send no duplicate notification.
      dataModel.searchLocationPending = false;
      if (wasPending) {
         dataModel.notifyListeners(1);
      }

      // Without location permission the client throws SecurityException, which is logged here
      // instead of being passed to the lifecycle caller.
      try {
         // Last known location
         this.locationClient.getLastLocation().addOnSuccessListener(this, new listeners.LastLocationListener(0));

         // Check the location settings for the current request
         // Before onCreate has set the request, the settings check runs with an empty request
         // list.
         LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(this.locationRequest).build();
         Task<LocationSettingsResponse> settingsTask = LocationServices.getSettingsClient(this).checkLocationSettings(settingsRequest);
         // Separate handler instances with the same code 1 take the success and the failure
         // results of the settings check.
         listeners.ActivityCallbacks successHandler = new listeners.ActivityCallbacks(this, 1);
         settingsTask.addOnSuccessListener(this, successHandler);

         listeners.ActivityCallbacks failureHandler = new listeners.ActivityCallbacks(this, 1);
         settingsTask.addOnFailureListener(this, failureHandler);
      } catch (SecurityException e) {
         CrashLogger.getInstance().logException(e);
      }
   }

   /**
    * Registers locationListener for repeating fixes delivered on the main thread. onStop removes
    * it with the same listener object.
    */
   public final void requestLocationUpdates() {
      try {
         this.locationClient.requestLocationUpdates(this.locationRequest, this.locationListener, Looper.getMainLooper());
      } catch (SecurityException e) {
         CrashLogger.getInstance().logException(e);
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 7774 is the request code handled here. Only an accepted (RESULT_OK) result starts
      // updates. Any other result, including cancel, shows an error toast.
      if (requestCode == 7774) {
         if (resultCode == Activity.RESULT_OK) {
            this.requestLocationUpdates();
         } else {
            Toast.makeText(this, R.string.error_obtaining_location, Toast.LENGTH_LONG).show();
         }

      }
   }

   /**
    * Creates the client, the callback and the request once per activity instance, before onStart
    * uses them.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.locationClient = LocationServices.getFusedLocationProviderClient(this);
      this.locationListener = new LocationUpdateCallback();
      // Updates every 5000 ms, and no faster than every 2000 ms.
      this.locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000L).setMinUpdateIntervalMillis(2000L).build();
      // The defaults land in the default shared preferences, where later reads look. They are
      // read again on every create; values already set are kept.
      androidx.preference.PreferenceManager.setDefaultValues(this, R.xml.preferences, true);
      // The value -1 means the first start was never stored, so the timestamp is written on the
      // very first create only and is kept after that.
      if (PreferenceManager.getDefaultSharedPreferences(this).getLong(this.getString(R.string.first_start_key), -1L) == -1L) {
         SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
         editor.putLong(this.getString(R.string.first_start_key), System.currentTimeMillis());
         editor.apply();
      }

   }

   /**
    * Scans the parallel permissions and grantResults arrays. The first fine or coarse entry that
    * was granted fetches the location and ends the method. For example, fine denied and coarse
    * granted still fetches.
    */
   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == 7775) {
         for (int index = 0; index < permissions.length; ++index) {
            if ((permissions[index].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                  || permissions[index].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
               this.fetchLocation();
               return;
            }
         }

         // No location permission was granted, or the arrays were empty, so the search is marked
         // pending instead.
         LocationDataModel dataModel = LocationDataModel.getInstance();
         // Notifies only on a change from false to true, which mirrors the clearing step in
         // fetchLocation.
         boolean notify = !dataModel.searchLocationPending;

         dataModel.searchLocationPending = true;
         if (notify) {
            dataModel.notifyListeners(1);
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
      int status = availability.isGooglePlayServicesAvailable(this);
      // Only errors the user can resolve (missing, outdated, disabled or invalid services) get an
      // error dialog, with request code 7773. Any other non-zero status shows nothing.
      if (status != ConnectionResult.SUCCESS) {
         if (availability.isUserResolvableError(status)) {
            Dialog dialog = availability.getErrorDialog(this, status, 7773);
            // getErrorDialog can return null, and then nothing is shown.
            if (dialog != null) {
               dialog.show();
            }
         }
      }

      // The database update is checked only in the cash app variant. The interval preference holds
      // milliseconds as a string, and -1 turns updates off.
      if (AppUtils.isCashApp(this)) {
         long lastUpdate = PreferenceManager.getDefaultSharedPreferences(this).getLong(this.getString(R.string.db_update_date), -1L);
         long updateInterval = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(this)
               .getString(this.getString(R.string.db_update_interval_key), this.getString(R.string.value_weekly)));
         // A last-update value of -1, meaning never updated, makes the elapsed time exceed any
         // positive interval. With an interval of 1000 and a last update 500 ms ago, no update
         // runs.
         if (updateInterval != -1L && System.currentTimeMillis() - lastUpdate > updateInterval) {
            LocationMode mode = LocationMode.eAutomatic;
            // An earlier task still held in the static field is cancelled with interruption before
            // the new one replaces it, so only one update task is tracked at a time.
            AsyncTask runningTask = DbUpdateTask.runningTask;
            if (runningTask != null) {
               runningTask.cancel(true);
            }

            DbUpdateTask.runningTask = new DbUpdateTask(this, mode, null);
            DbUpdateTask.runningTask.execute(new Void[0]);
         }
      }

   }

   /**
    * The three branches are exclusive. While the disclaimer is shown, no location fetch or
    * permission request happens during this start.
    */
   @Override
   public void onStart() {
      super.onStart();
      if (MapHelper.shouldShowDisclaimer(this)) {
         View view = this.getLayoutInflater().inflate(R.layout.layout_dialog_disclaimer, null);
         // setCancelable(false) means the dialog closes only through the OK or Quit button, each
         // handled by a listener with its own code.
         AlertDialog dialog = (new AlertDialog.Builder(this)).setView(view).setTitle(R.string.disclaimer_title)
               .setPositiveButton(R.string.ok, new DisclaimerDialogListener(this, 0))
               .setNegativeButton(R.string.quit, new DisclaimerDialogListener(this, 1)).setCancelable(false).create();
         ((TextView) view.findViewById(R.id.disclaimerTextView)).setText(AppUtils.getDisclaimerText(this));
         CheckBox checkBox = view.findViewById(R.id.disclaimerCheckBox);
         checkBox.setOnClickListener(new ViewClickHandler(3, dialog, checkBox));
         dialog.setOnShowListener(new DialogShowListener(dialog));
         dialog.show();
      } else if (FormatUtils.hasLocationPermission(this)) {
         this.fetchLocation();
      } else if (LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation) {
         PermissionHelper.requestPermissions(this,
               new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 7775);
      }

   }

   /**
    * Stops the updates that requestLocationUpdates registered. Removing them when none were
    * registered is harmless to the lifecycle here.
    */
   @Override
   public void onStop() {
      super.onStop();
      this.locationClient.removeLocationUpdates(this.locationListener);
   }
}
