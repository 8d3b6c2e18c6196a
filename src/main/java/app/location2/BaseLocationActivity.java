package app.location2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.WorkSource;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.ads.mm1;
import com.google.android.gms.location.LocationRequest;

import de.alratia.fuellocator.R;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import api.ApiClient;
import api.ApiOptions;
import api.ApiSettings;
import availability.ApiAvailability;
import availability.ApiState;
import availability.ApiVersions;
import base.BaseActivity;
import calls.ApiCallBuilder;
import calls.LifecycleHost;
import calls.ListenerKey;
import common.Checks;
import compat.PermissionHelper;
import crash.CrashLogger;
import executors.MainThreadExecutor;
import fused.DirectExecutor;
import fused.FusedLocationClient;
import fused.LocationCalls;
import fused.SettingsCall;
import helpers.FormatUtils;
import app.location.LocationDataModel;
import locationapi.LocationServices;
import locationapi.SettingsRequest;
import locationapi.UpdateCallback;
import app.maps.MapHelper;
import app.place.LocationMode;
import app.place.LocationOrigin;
import prefs.DefaultValuesLoader;
import taskqueue.ListenerQueue;
import tasks.FailureListener;
import tasks.SuccessListener;
import tasks.TaskExecutors;
import tasks.TaskImpl;
import tasks.TaskListener;
import tasks.TaskOnStopCallback;
import update.DbUpdateTask;
import app.util.AppUtils;
import widgets.ViewClickHandler;

/**
 * Base for screens that use the device location. It owns the fused location client, the request
 * built in onCreate and the update callback that onStop unregisters.
 */
public abstract class BaseLocationActivity extends BaseActivity {
   public static final int INITIAL_FLAG;

   static {
      INITIAL_FLAG = 0;
   }

   public FusedLocationClient locationClient;
   public LocationUpdateCallback locationListener;
   public LocationRequest locationRequest;

   /**
    * Clears the pending-search flag and notifies listeners with 1 only if it was set, so they hear
    * about the change once. Then it asks for the last known location and checks the device
    * settings against the current request. A SecurityException is logged, not thrown.
    */
   public final void fetchLocation() {
      LocationDataModel dataModel = LocationDataModel.getInstance();
      boolean wasPending = dataModel.searchLocationPending;
      dataModel.searchLocationPending = false;
      if (wasPending) {
         dataModel.notifyListeners(1);
      }

      try {
         // Last known location
         ApiCallBuilder lastLocationCall = new ApiCallBuilder();
         lastLocationCall.call = LocationCalls.GET_LAST_LOCATION;
         lastLocationCall.methodKey = 2414;
         TaskImpl lastLocationTask = this.locationClient.runCall(0, lastLocationCall.build());
         MainThreadExecutor mainExecutor = TaskExecutors.MAIN_THREAD;
         TaskListener lastLocationListener = new TaskListener(mainExecutor, new androidx.car.app.e_2(0));
         lastLocationTask.listeners.add(lastLocationListener);
         // Adds the listener to this activity's TaskOnStopCallback, reusing one already registered
         // or creating it.
         LifecycleHost host = LifecycleCallback.b(this);
         TaskOnStopCallback stopCallback = (TaskOnStopCallback) host.getCallback(TaskOnStopCallback.class, "TaskOnStopCallback");
         (stopCallback == null ? new TaskOnStopCallback(host) : stopCallback).addListener(lastLocationListener);
         // Covers a task that finished before the listener was added; otherwise that listener
         // would get no result.
         lastLocationTask.flushIfComplete();

         // Check the location settings for the current request
         ArrayList<LocationRequest> requests = new ArrayList<>();
         LocationRequest request = this.locationRequest;
         // Before onCreate has set the request, the settings check runs with an empty request
         // list.
         if (request != null) {
            requests.add(request);
         }
         int apiLevel = LocationServices.API_LEVEL;
         // The settings check uses its own client, so locationClient is kept only for last
         // location and updates.
         ApiClient settingsClient = new FusedLocationClient(this, this, FusedLocationClient.API, ApiOptions.NONE, ApiSettings.DEFAULT);
         SettingsRequest settingsRequest = new SettingsRequest(requests, false, false);
         ApiCallBuilder settingsCall = new ApiCallBuilder();
         settingsCall.call = new SettingsCall((Object) settingsRequest, 0);
         settingsCall.methodKey = 2426;
         TaskImpl settingsTask = settingsClient.runCall(0, settingsCall.build());
         androidx.car.app.b_2 successHandler = new androidx.car.app.b_2(this, 1);
         ListenerQueue settingsListeners = settingsTask.listeners;

         TaskListener successListener = new TaskListener((Executor) mainExecutor, (SuccessListener) successHandler);
         settingsListeners.add(successListener);
         LifecycleHost successHost = LifecycleCallback.b(this);
         TaskOnStopCallback successStopCallback = (TaskOnStopCallback) successHost.getCallback(TaskOnStopCallback.class, "TaskOnStopCallback");
         (successStopCallback == null ? new TaskOnStopCallback(successHost) : successStopCallback).addListener(successListener);
         settingsTask.flushIfComplete();

         // The same handler class with the same argument is added once as the success listener and
         // once as the failure listener.
         androidx.car.app.b_2 failureHandler = new androidx.car.app.b_2(this, 1);
         TaskListener failureListener = new TaskListener((Executor) mainExecutor, (FailureListener) failureHandler);
         settingsListeners.add(failureListener);
         LifecycleHost failureHost = LifecycleCallback.b(this);
         TaskOnStopCallback failureStopCallback = (TaskOnStopCallback) failureHost.getCallback(TaskOnStopCallback.class, "TaskOnStopCallback");
         (failureStopCallback == null ? new TaskOnStopCallback(failureHost) : failureStopCallback).addListener(failureListener);
         // Flushed again so the failure listener, added after the first flush, also gets a result
         // that has already arrived.
         settingsTask.flushIfComplete();
      } catch (SecurityException e) {
         CrashLogger.getInstance().log(e);
      }
   }

   /**
    * Updates go to locationListener on the main looper. A missing permission is logged instead of
    * thrown.
    */
   public final void requestLocationUpdates() {
      try {
         this.locationClient.requestUpdates(this.locationRequest, this.locationListener, Looper.getMainLooper());
      } catch (SecurityException e) {
         CrashLogger.getInstance().log(e);
      }

   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 7774 is the request code handled here. -1 is Activity.RESULT_OK, so only an accepted
      // result starts updates. Any other result, including cancel, shows an error toast.
      if (requestCode == 7774) {
         if (resultCode == -1) {
            this.requestLocationUpdates();
         } else {
            Toast.makeText(this, R.string.error_obtaining_location, Toast.LENGTH_LONG).show();
         }

      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      int apiLevel = LocationServices.API_LEVEL;
      this.locationClient = new FusedLocationClient(this, this, FusedLocationClient.API, ApiOptions.NONE, ApiSettings.DEFAULT);
      this.locationListener = new LocationUpdateCallback();
      mm1.E(100);
      // The min and max calls always give constants: Math.min(2000, 5000) is 2000 and Math.max(0,
      // 5000) is 5000.
      this.locationRequest = new LocationRequest(100, 5000L, Math.min(2000L, 5000L), Math.max(0L, 5000L), Long.MAX_VALUE,
            Long.MAX_VALUE, Integer.MAX_VALUE, 0.0F, true, 5000L, 0, 0, null, false, new WorkSource(null), null);
      String packageName = this.getPackageName();
      StringBuilder nameBuilder = new StringBuilder();
      nameBuilder.append(packageName);
      nameBuilder.append("_preferences");
      String preferencesName = nameBuilder.toString();
      // "<package>_preferences" is the name PreferenceManager.getDefaultSharedPreferences reads,
      // so the inflated defaults land where later reads look.
      SharedPreferences defaultValueFlags = this.getSharedPreferences("_has_set_default_values", 0);
      DefaultValuesLoader loader = new DefaultValuesLoader(this);
      loader.sharedPreferencesName = preferencesName;
      loader.sharedPreferencesMode = 0;
      loader.cachedPreferences = null;
      // Defaults are inflated on every create. The flag below is written afterwards and is not
      // checked first.
      loader.inflateDefaults(this, null);
      defaultValueFlags.edit().putBoolean("_has_set_default_values", true).apply();
      // -1 means no first start is stored yet. Only the first start writes the time, and later
      // starts keep it.
      if (PreferenceManager.getDefaultSharedPreferences(this).getLong(this.getString(R.string.first_start_key), -1L) == -1L) {
         SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
         editor.putLong(this.getString(R.string.first_start_key), System.currentTimeMillis());
         editor.apply();
      }

   }

   @Override
   public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // 7775 matches the code onStart uses for the permission request. A grant value of 0 is
      // PERMISSION_GRANTED. The first granted location permission starts a fetch and ends the
      // method.
      if (requestCode == 7775) {
         for (int index = 0; index < permissions.length; ++index) {
            if ((permissions[index].equals("android.permission.ACCESS_FINE_LOCATION")
                  || permissions[index].equals("android.permission.ACCESS_COARSE_LOCATION")) && grantResults[index] == 0) {
               this.fetchLocation();
               return;
            }
         }

         // Reached when nothing was granted, including an empty array from a cancelled request.
         // Listeners are notified only when the pending flag changes from false to true.
         LocationDataModel dataModel = LocationDataModel.getInstance();
         boolean notify;
         if (dataModel.searchLocationPending) {
            notify = false;
         } else {
            notify = true;
         }

         dataModel.searchLocationPending = true;
         if (notify) {
            dataModel.notifyListeners(1);
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      ApiAvailability availability = ApiAvailability.INSTANCE;
      int status = availability.getStatus(this, ApiVersions.MIN_VERSION);
      // Only statuses 1, 2, 3 and 9 get an error dialog, with request code 7773. Any other
      // non-zero status shows nothing.
      if (status != 0) {
         AtomicBoolean initialized = ApiState.INITIALIZED;
         if (status == 1 || status == 2 || status == 3 || status == 9) {
            Dialog dialog = availability.createErrorDialog(this, status, 7773, null);
            // createErrorDialog can return null, and then nothing is shown.
            if (dialog != null) {
               dialog.show();
            }
         }
      }

      if (AppUtils.isCashApp(this)) {
         long lastUpdate = PreferenceManager.getDefaultSharedPreferences(this).getLong(this.getString(R.string.db_update_date), -1L);
         // The interval is compared with a millisecond difference, so it is stored in
         // milliseconds. -1 turns updates off. A non-numeric stored value makes parseLong throw
         // NumberFormatException.
         long updateInterval = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(this)
               .getString(this.getString(R.string.db_update_interval_key), this.getString(R.string.value_weekly)));
         // With no stored update date, lastUpdate is -1, the difference exceeds any positive
         // interval, and an update runs.
         if (updateInterval != -1L && System.currentTimeMillis() - lastUpdate > updateInterval) {
            LocationMode mode = LocationMode.eAutomatic;
            AsyncTask runningTask = DbUpdateTask.runningTask;
            // Only one update task is kept: a running one is cancelled, with interruption, before
            // the static reference is replaced.
            if (runningTask != null) {
               runningTask.cancel(true);
            }

            DbUpdateTask.runningTask = new DbUpdateTask(this, mode, null);
            DbUpdateTask.runningTask.execute(new Void[0]);
         }
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      // The order sets the priority. While the disclaimer is shown, no fetch or permission request
      // is made on this start. Permissions are requested only when the selection comes from the
      // user location.
      if (MapHelper.shouldShowDisclaimer(this)) {
         View view = this.getLayoutInflater().inflate(R.layout.layout_dialog_disclaimer, null);
         AlertDialog dialog = (new AlertDialog.Builder(this)).setView(view).setTitle(R.string.disclaimer_title)
               .setPositiveButton(R.string.ok, new DisclaimerDialogListener(this, 0))
               .setNegativeButton(R.string.quit, new DisclaimerDialogListener(this, 1)).setCancelable(false).create();
         ((TextView) view.findViewById(R.id.disclaimerTextView)).setText(AppUtils.getDisclaimerText(this));
         CheckBox checkBox = (CheckBox) view.findViewById(R.id.disclaimerCheckBox);
         checkBox.setOnClickListener(new ViewClickHandler(3, dialog, checkBox));
         dialog.setOnShowListener(new DialogShowListener(dialog));
         dialog.show();
      } else if (FormatUtils.shouldFetchLocation(this)) {
         this.fetchLocation();
      } else if (LocationDataModel.getInstance().selectionState.origin == LocationOrigin.eUserLocation) {
         // The answer arrives in onRequestPermissionsResult under 7775.
         PermissionHelper.requestPermissions(this,
               new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 7775);
      }

   }

   @Override
   public void onStop() {
      // Runs on every stop, whether or not updates were requested. A null listener throws
      // NullPointerException before any call is made.
      super.onStop();
      ApiClient client = this.locationClient;
      LocationUpdateCallback listener = this.locationListener;
      String simpleName = UpdateCallback.class.getSimpleName();
      if (listener == null) {
         throw new NullPointerException("Listener must not be null");
      }
      Checks.requireNotEmpty("Listener type must not be empty", simpleName);
      client.unregisterListener(new ListenerKey(listener, simpleName), 2418)
            .continueWith(DirectExecutor.INSTANCE, LocationCalls.UNREGISTER_RESULT);
   }
}
