/*
 * Tests of the first start run under Robolectric against a local Overpass server that each test
 * starts on a fixed port and stops afterwards. Each test sets the device position through TestApp,
 * starts the main activity, then drives the disclaimer dialog or calls the permission callback
 * directly. TestApp.settle lets queued work finish before the list rows are read. The shownDialog
 * helper returns only a dialog still on screen, so a dismissed disclaimer reads as null.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import de.alratia.fuellocator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OverpassServer;
import support.TestApp;

/** The first start: the disclaimer, the location permission and the position the list is searched around. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    OverpassServer overpass;

    @Before
    public void setUp() throws Exception {
        // Started before and stopped after every test, so each test gets a server with fresh state
        // and the port is free again for the next start.
        overpass = OverpassServer.start(18231);
    }

    @After
    public void tearDown() {
        overpass.stop();
    }

    static AlertDialog shownDialog() {
        // getLatestDialog keeps returning the last created dialog even after it was dismissed, so
        // a dialog that was never created or is already closed both yield null here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void disclaimerAcceptedOnceAfterItsCheckBoxThenTheListFills() {
        // The position is set before the activity starts, so the search that runs once the
        // disclaimer is accepted already has coordinates.
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity activity = Robolectric.setupActivity(AppMainActivity.class);
        AlertDialog disclaimer = shownDialog();
        Button ok = disclaimer.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK stays disabled until the checkbox is ticked, so the disclaimer cannot be accepted by
        // a single tap.
        assertFalse(ok.isEnabled());
        ((CheckBox) disclaimer.findViewById(R.id.disclaimerCheckBox)).performClick();
        assertTrue(ok.isEnabled());
        // No rows appear before acceptance, even though the position is already known.
        assertTrue(TestApp.listRows(activity).isEmpty());

        ok.performClick();
        // Runs the search and the main-looper work it queues, so the rows exist before they are
        // read.
        TestApp.settle();
        assertFalse(disclaimer.isShowing());
        // A row joins its fields with "|" and ends with the distance in brackets, here in miles,
        // the unit used when no setting changes it.
        assertEquals("TotalEnergies|Prenzlauer Allee 1|10405 Berlin|https://totalenergies.de|Mo-Su 06:00-22:00 [0.8 mi]",
                TestApp.listRows(activity).get(0));

        // a later start goes straight to the list
        activity.finish();
        AppMainActivity later = TestApp.startMain();
        assertFalse(later.isFinishing());
        // Passes when no dialog is showing, or when the latest dialog is still the first start's
        // disclaimer object; it fails only if a new dialog shows on the second start.
        assertTrue(shownDialog() == null || shownDialog() == disclaimer);
        // The second start shows ten rows without any dialog being answered, so the acceptance was
        // kept between starts.
        assertEquals(10, TestApp.listRows(later).size());
    }

    @Test
    public void disclaimerQuitClosesTheApp() {
        AppMainActivity activity = Robolectric.setupActivity(AppMainActivity.class);
        // The negative button is the quit choice; no checkbox is needed for it.
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedLocationSaysSoAndAGrantSearchesAtTheDevicesPosition() {
        Location berlin = new Location(LocationManager.GPS_PROVIDER);
        berlin.setLatitude(52.5200);
        berlin.setLongitude(13.4050);
        berlin.setAccuracy(10);
        berlin.setTime(System.currentTimeMillis());
        // The fix is simulated before start, so the location manager already has a position when
        // the activity asks for one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(berlin);
        AppMainActivity activity = TestApp.startMain();
        // The request the activity made while starting; its first permission must be fine
        // location.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // The callback is called directly, with one result per requested permission, here all
        // denied.
        activity.onRequestPermissionsResult(7775, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestApp.settle();
        TextView empty = activity.findViewById(R.id.emptyTextView);
        // With no permission the empty view names the refusal instead of the usual empty-list
        // text.
        assertEquals(activity.getString(R.string.location_permission_denied_empty_text), empty.getText().toString());

        // The application must hold the grant too; the callback alone would not change what a
        // later permission check returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(7775, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestApp.settle();
        assertEquals(10, TestApp.listRows(activity).size());

        // the updates that follow come in too: the device moved to Vienna
        Location vienna = new Location(LocationManager.GPS_PROVIDER);
        vienna.setLatitude(48.2082);
        vienna.setLongitude(16.3738);
        vienna.setAccuracy(5);
        // One second later than the Berlin fix, so it is the newer of the two.
        vienna.setTime(System.currentTimeMillis() + 1000);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(vienna);
        TestApp.settle();
        // The first row is passed as the message, so a failure shows what the list actually holds.
        assertTrue(TestApp.listRows(activity).get(0), TestApp.listRows(activity).get(0).contains("|1030 Wien|"));
    }
}
