/*
 * Tests of the nearby list tab against two local servers on fixed ports, one for Overpass and one
 * for Places results, both started before and stopped after each test. Tests set the device
 * position and geocoder answer through TestApp, start the main activity, then read rows, the
 * action bar and row views. Sensors are added to the shadow SensorManager before the activity
 * starts, so the row compass has something to listen to. Purchases made with
 * BillingClient.addTestPurchase are cleared in tearDown, so a pro purchase does not carry into
 * later tests.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.views.CompassView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import stubserver.OverpassServer;
import stubserver.PlacesServer;
import support.TestApp;

/** The nearby list tab: its rows, title, compass, progress, and what it says when nothing is found. */
@RunWith(RobolectricTestRunner.class)
public class NearbyListTest {
    OverpassServer overpass;
    PlacesServer places;

    @Before
    public void setUp() throws Exception {
        overpass = OverpassServer.start(18231);
        places = PlacesServer.start(18235);
    }

    @After
    public void tearDown() {
        overpass.stop();
        places.stop();
        BillingClient.clearTestPurchases();
    }

    @Test
    public void rowsShowNameAddressDistanceIconAndACompassTurnedByTheSensors() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Both sensors must be added before startMain; a sensor added later would not be found by
        // the activity when it registers.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnetic);
        // The reverse geocoder answer becomes the subtitle as street and number on one line,
        // postcode and city on the next.
        TestApp.geocoderAnswers("Alexanderplatz", "1", "10178", "Berlin", "DE", 52.5219, 13.4132);
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity activity = TestApp.startMain();

        assertEquals("Nearby", activity.getSupportActionBar().getTitle());
        assertEquals("Alexanderplatz 1\n10178 Berlin", activity.getSupportActionBar().getSubtitle());
        List<String> rows = TestApp.listRows(activity);
        assertEquals("TotalEnergies|Prenzlauer Allee 1|10405 Berlin|https://totalenergies.de|Mo-Su 06:00-22:00 [0.8 mi]", rows.get(0));

        // getChildAt(0) is the view of the first visible row, matching rows.get(0).
        View row = ((ListView) activity.findViewById(android.R.id.list)).getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.listItemImageView)).getDrawable());
        CompassView compass = row.findViewById(R.id.listItemCompassView);
        assertEquals(View.VISIBLE, compass.getVisibility());
        // the device lies flat, its top toward east
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0f, 0f, 9.81f}).build());
        // The field's horizontal part points along -x, so magnetic north lies to the device's left
        // and the device top faces east: 90 degrees. The azimuth is held in radians, hence
        // toDegrees, with one degree of tolerance.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{-20f, 0f, -40f}).build());
        assertEquals(90.0, Math.toDegrees(compass.azimuth), 1.0);
    }

    @Test
    public void emptyResultAndNetworkErrorAreSaidAndTheEmptyViewsButtonSearchesAgain() {
        // in the Atlantic: no place around
        TestApp.placeDevice(40.0, -30.0);
        AppMainActivity activity = TestApp.startMain();
        TextView emptyText = activity.findViewById(R.id.emptyTextView);
        assertEquals(activity.getString(R.string.empty_poi_list), emptyText.getText().toString());
        // The same text is also shown in an alert dialog, not only in the empty view.
        assertEquals(activity.getString(R.string.empty_poi_list), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // every Overpass server overloaded
        overpass.down.addAll(List.of("main", "alt1", "alt2"));
        // Moving the device starts a new search by itself; no button is pressed.
        TestApp.placeDevice(52.5200, 13.4050);
        TestApp.settle();
        assertEquals(activity.getString(R.string.fetch_error), emptyText.getText().toString());
        assertEquals(activity.getString(R.string.fetch_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the servers are back: the button searches again, with the progress shown until the list is there
        overpass.down.clear();
        // AsyncTask work runs inline, so its steps are queued on the main looper and the loop
        // below can stop between them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.emptyFAB).performClick();
        // Runs main-looper tasks one at a time until the progress item shows, stopping also when
        // the looper is idle so the loop cannot spin forever; then the next assertion reports the
        // failure.
        while (!activity.progressMenuItem.isVisible() && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(activity.progressMenuItem.isVisible());
        // While the new search runs the old empty state is cleared and the swipe layout shows
        // refreshing.
        assertTrue(TestApp.listRows(activity).isEmpty());
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer)).isRefreshing());
        TestApp.settle();
        assertFalse(activity.progressMenuItem.isVisible());
        assertEquals(10, TestApp.listRows(activity).size());
        // Once rows exist the empty view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void aProUsersListAddsThePlacesResultsThatNoOverpassStationStandsWithin50mOf() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity unpaid = TestApp.startMain();
        assertEquals(10, TestApp.listRows(unpaid).size());
        // A user without pro never causes a Places request; places.asked records every request the
        // server gets.
        assertEquals(List.of(), places.asked);

        // The purchase is added before the next activity starts, so that activity sees a pro user.
        BillingClient.addTestPurchase("pro_version");
        unpaid.finish();
        AppMainActivity pro = TestApp.startMain();
        // in Hamburg, where the list is searched anew
        TestApp.placeDevice(53.5530, 10.0065);
        TestApp.settle();
        List<String> rows = TestApp.listRows(pro);
        // The location is printed as the doubles print, so 53.5530 appears as 53.553.
        assertTrue(places.asked.get(0), places.asked.get(0).contains("&type=gas_station&language=en&location=53.553,10.0065"));
        // A Places row has only name, street and city before the distance; it sorts first here as
        // the nearest.
        assertEquals("Tankstelle Steindamm|Steindamm 40|Hamburg [0.2 mi]", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("Aral|Kurt-Schumacher-Allee 2|20097 Hamburg"));
        // the eleven Overpass stations and Steindamm: not the Places result 20 m from that Aral, nor the car park
        assertEquals(12, rows.size());
    }
}
