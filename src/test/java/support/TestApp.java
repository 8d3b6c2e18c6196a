/*
 * Helpers that put the app into a known state under Robolectric and then act on it as a device and
 * a user would. freshProcess must run before anything touches the app's singletons. Every helper
 * that needs them calls it, and it resets only once per Robolectric application, tracked in
 * freshFor. placeDevice and geocoderAnswers prepare the location, and startMain builds the
 * activity and clicks through the disclaimer. settle, which the actions end with, pumps the main
 * looper while background threads and servers answer, and listRows and drag read and pan the
 * screens that result.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.app.OSMLocatorApplication;

import app.config.ConfigManager;
import app.config.FeatureFlags;
import app.consent.ConsentManager;
import app.crash.CrashLogger;
import app.firebase.FirebaseManager;
import app.location.LocationDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user and the device would: position, start, disclaimer, the list. */
public final class TestApp {

    /**
     * The application that freshProcess last reset for, compared by identity; Robolectric gives
     * each test a new application instance, so a new test triggers a fresh reset.
     */
    private static Object freshFor;

    /**
     * Starts from a fresh process: the app's singletons outlive a test in Robolectric's class
     * loader, so those of an earlier test's application are dropped and this test's application
     * creates them anew. The helpers here call it; a test that starts otherwise can too.
     */
    public static void freshProcess() {
        // Later calls in the same test return here, so calling geocoderAnswers and then
        // placeDevice does not wipe the LocationDataModel that already holds the geocoder answer.
        if (freshFor == RuntimeEnvironment.getApplication()) {
            return;
        }
        freshFor = RuntimeEnvironment.getApplication();
        // Robolectric has already run onCreate for this application; clearing these fields and
        // then calling onCreate a second time means the instances the test uses come from this
        // application, not from an earlier test.
        CrashLogger.instance = null;
        ConsentManager.instance = null;
        FirebaseManager.instance = null;
        LocationDataModel.instance = null;
        ConfigManager.instance = null;
        FeatureFlags.instance = null;
        ((OSMLocatorApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /**
     * Makes Android's geocoder (Robolectric's shadow) answer every lookup, at a position or for a
     * text, with this address.
     */
    public static void geocoderAnswers(String street, String number, String postcode, String city, String country,
            double latitude, double longitude) {
        android.location.Address address = new android.location.Address(Locale.getDefault());
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        address.setPostalCode(postcode);
        address.setLocality(city);
        address.setCountryCode(country);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // freshProcess runs before the shadow is set, so that no later reset can replace the
        // LocationDataModel whose geocoder holds this answer.
        freshProcess();
        shadowOf(LocationDataModel.getInstance().geocoder).setFromLocation(List.of(address));
    }

    /** Grants location access and puts the device at the position. */
    public static void placeDevice(double latitude, double longitude) {
        freshProcess();
        // Both levels are granted, so the app's check for either permission succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy is in metres; a new Location would otherwise have no accuracy and time 0.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // Robolectric's shadow hands the fix to listeners on the GPS provider and keeps it as that
        // provider's last known location.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location);
    }

    /** Runs the main looper while background tasks and the stand-in servers answer. */
    public static void settle() {
        // Twenty rounds of idle with a 50 ms sleep give background threads about one second (20 ×
        // 50 ms) to post results back; work still running after that is only picked up by a later
        // settle.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; each remaining sleep then throws at once, so the
                // loop finishes without waiting.
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs whatever threads posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last main screen that startMain started, to pause and resume it as the system does. */
    public static ActivityController<AppMainActivity> main;

    /** Starts the main screen, accepts the disclaimer when it shows and lets the search run. */
    public static AppMainActivity startMain() {
        freshProcess();
        // setup() drives create, start, postCreate, resume and visible, so a disclaimer shown
        // during those steps is already up when the next line looks for it.
        main = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity activity = main.get();
        // Returns the test's latest dialog, whichever it is; the cast assumes an AlertDialog, and
        // the checks below make sure it is the disclaimer and still showing.
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only a showing dialog that holds the disclaimer checkbox is answered: the box is ticked
        // first, then the positive button is clicked, as a user would.
        if (disclaimer != null && disclaimer.isShowing() && disclaimer.findViewById(R.id.disclaimerCheckBox) != null) {
            ((CheckBox) disclaimer.findViewById(R.id.disclaimerCheckBox)).performClick();
            disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
        return activity;
    }

    /** The nearby list's rows as "text lines joined by | [distance]". */
    public static List<String> listRows(AppMainActivity activity) {
        List<String> rows = new ArrayList<>();
        ListView list = activity.findViewById(android.R.id.list);
        // A screen without the list gives an empty result; getView gets no recycled view, so each
        // row is built anew, and a row lacking either text view throws NullPointerException at
        // getText.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // For example, text "Name\nStreet" with distance "1.2 km" becomes "Name|Street [1.2
            // km]".
            rows.add(((TextView) row.findViewById(R.id.listItemTextView)).getText().toString().replace('\n', '|')
                    + " [" + ((TextView) row.findViewById(R.id.listItemDistanceView)).getText() + "]");
        }
        return rows;
    }

    /** Drags a finger across the view by the pixels, from its centre, as a user pans a map. */
    public static void drag(View view, float dx, float dy) {
        // Positions are in the view's own coordinates, which is what dispatchTouchEvent on this
        // view expects.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Four MOVE events, 20 ms apart, cover the path in quarters; for dx = 100 they land at
        // x+25, x+50, x+75 and x+100, and UP ends at 100 ms on the same point.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + step * 20,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 100, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Settling lets the view and the app react to the gesture before the caller reads the
        // result.
        settle();
    }
}
