/*
 * Sets up process-wide state when the application starts. Each singleton is built only while its
 * instance field is still null, so a repeated call keeps the existing objects. The icon manager is
 * also rebuilt when the current screen density differs from the one it stored. Afterwards the
 * default night mode is chosen and the Places client is initialised with the key from resources.
 */
package de.alratia.osmlocator.base.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;

import app.crash.CrashLogger;

import com.google.android.libraries.places.api.Places;

import de.alratia.fuellocator.R;

import app.location.LocationDataModel;

import java.io.IOException;

import app.util.AppUtils;

import app.consent.ConsentManager;

import icon.IconManager;
import app.config.FeatureFlags;
import data.PoiDatabase;
import app.firebase.FirebaseManager;
import app.config.ConfigManager;
import app.maps.MapHelper;

public class OSMLocatorApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        // create the app wide singletons
        Context app = getApplicationContext();
        if (CrashLogger.instance == null) {
            CrashLogger.instance = new CrashLogger(app);
            // clear the existing log output
            try {
                // Runs only when the crash logger is first created, so the log is cleared once per
                // process; a failure is reported through the logger assigned just above.
                Runtime.getRuntime().exec("logcat -c");
            } catch (IOException e) {
                CrashLogger.getInstance().logException(e);
            }
        }
        // The database is created only when isCashApp holds; otherwise PoiDatabase.instance is
        // left as it was.
        if (AppUtils.isCashApp(app) && PoiDatabase.instance == null) {
            PoiDatabase.instance = new PoiDatabase(app);
        }
        if (ConsentManager.instance == null) {
            ConsentManager.instance = new ConsentManager(app);
        }
        if (FirebaseManager.instance == null) {
            FirebaseManager.instance = new FirebaseManager(app);
        }
        if (LocationDataModel.instance == null) {
            LocationDataModel.instance = new LocationDataModel(app);
        }
        if (ConfigManager.instance == null) {
            ConfigManager.instance = new ConfigManager(app);
        }
        // recreate the icons when the screen density changed
        IconManager icons = IconManager.instance;
        // Example: an instance built at density 2.0 is replaced when the display metrics now
        // report 3.0.
        if (icons == null || icons.density != app.getResources().getDisplayMetrics().density) {
            IconManager.instance = new IconManager(app);
        }
        if (FeatureFlags.instance == null) {
            FeatureFlags.instance = new FeatureFlags(app);
        }

        // watches always use the night mode, otherwise the theme setting decides
        boolean isWearDevice = app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
        // Night mode is used on watches regardless of the saved theme; elsewhere the theme preference,
        // or its default string, decides.
        AppCompatDelegate.setDefaultNightMode(isWearDevice ? AppCompatDelegate.MODE_NIGHT_YES
                : MapHelper.getThemeStyle(app, PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.theme_key), app.getString(R.string.value_theme_default))));

        Places.initialize(app, app.getString(R.string.places_api_key));
    }
}
