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

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user and the device would: position, start, disclaimer, the list. */
public final class TestApp {

    /** Grants location access and puts the device at the position. */
    public static void placeDevice(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location);
    }

    /** Runs the main looper while background tasks and the stand-in servers answer. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen, accepts the disclaimer when it shows and lets the search run. */
    public static AppMainActivity startMain() {
        AppMainActivity activity = Robolectric.setupActivity(AppMainActivity.class);
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        if (disclaimer != null && disclaimer.isShowing()) {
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
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.listItemTextView)).getText().toString().replace('\n', '|')
                    + " [" + ((TextView) row.findViewById(R.id.listItemDistanceView)).getText() + "]");
        }
        return rows;
    }
}
