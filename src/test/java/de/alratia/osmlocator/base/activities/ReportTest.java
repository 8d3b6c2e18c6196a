/*
 * Tests of the two report screens, one for a place missing from the map and one for an erroneous
 * listed place, which send to a local report server and record each report as a map of fields.
 * Each report activity is built from the intent the main screen fired, so it receives the same
 * extras. The tests fill the fields, tap send through the toolbar menu, then hand the report's
 * result back to the main activity so its snackbar shows. The send item is enabled only for a
 * valid email and, depending on the screen, a moved map or a chosen reason.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.fuellocator.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OverpassServer;
import stubserver.ReportServer;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    OverpassServer overpass;
    ReportServer reports;

    @Before
    public void setUp() throws Exception {
        overpass = OverpassServer.start(18231);
        reports = ReportServer.start(18234);
    }

    @After
    public void tearDown() {
        overpass.stop();
        // The last test stops the report server itself and sets the field to null, so tearDown
        // must not stop it again.
        if (reports != null) {
            reports.stop();
        }
    }

    static MenuItem menuItem(Activity activity, int id) {
        // Items are looked up in the Toolbar's own menu, where the activity enables and disables
        // them.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps the toolbar's menu item (nothing happens while it is disabled). */
    static void tap(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Settling here lets a send reach the server and the activity finish before the caller
        // asserts.
        TestApp.settle();
    }

    static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    /** The user drags the map of the missing-place report (under its overlay) up and to the left. */
    static void dragMap(ReportMissingActivity report) {
        // Drags the overlay's parent by -120 and -80 pixels, so the map camera moves and its
        // target changes.
        TestApp.drag((View) report.findViewById(R.id.reportMissingMapFragmentTransparentOverlay).getParent(), -120, -80);
    }

    /** The text of the snackbar the activity shows. */
    static String snackbar(Activity activity) {
        TestApp.settle();
        // The snackbar's text view is found by the material library's id; settling first lets the
        // snackbar be shown.
        return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void aMissingPlaceIsReportedWhereTheMapWasMovedTo() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity main = TestApp.startMain();
        tap(main, R.id.reportMissing);
        Intent started = shadowOf(main).getNextStartedActivity();
        ReportMissingActivity report = Robolectric.buildActivity(ReportMissingActivity.class, started).setup().get();
        TestApp.settle();
        MenuItem send = menuItem(report, R.id.send_report);

        // the map starts at the position; the user drags it to the spot
        assertEquals(new LatLng(52.5200, 13.4050), report.map.getCameraPosition().target);
        dragMap(report);
        // The target after the drag is kept, because the report must carry exactly these
        // coordinates.
        LatLng spot = report.map.getCameraPosition().target;
        type(report, R.id.emailTextField, "anna@example");
        // An address without a dot in its domain keeps send disabled; the full address enables it.
        assertFalse(send.isEnabled());
        type(report, R.id.emailTextField, "anna@example.org");
        assertTrue(send.isEnabled());
        type(report, R.id.commentTextField, "New station by the main station");
        report.findViewById(R.id.fabChangeLayer).performClick();
        // One click on the layer button switches the map to hybrid.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, report.map.getMapType());

        tap(report, R.id.send_report);
        assertEquals(1, reports.reports.size());
        Map<String, String> sent = reports.reports.get(0);
        assertEquals("MISSING", sent.get("reason"));
        // The body holds an edit link at zoom 21 with the dragged coordinates, ending its own
        // line.
        assertTrue(sent.get("body").contains("openstreetmap.org/edit#map=21/" + spot.latitude + "/" + spot.longitude + "\n"));
        assertTrue(sent.get("body").contains("Email: anna@example.org\n"));
        // The comment follows on its own line after the label.
        assertTrue(sent.get("body").contains("Comment: \nNew station by the main station\n"));
        assertTrue(report.isFinishing());
        // The result is delivered by hand, because the two activities were built separately and
        // Robolectric does not pass it back.
        shadowOf(main).receiveResult(started, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        assertEquals(main.getString(R.string.report_successful), snackbar(main));
    }

    @Test
    public void anErroneousPlaceIsReportedWithTheChosenReason() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity main = TestApp.startMain();
        ListView list = main.findViewById(android.R.id.list);
        // Opens the context menu of the first row, the nearest place.
        list.showContextMenuForChild(list.getChildAt(0));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(1), 1, 1); // Report an error
        Intent started = shadowOf(main).getNextStartedActivity();
        ReportErroneousActivity report = Robolectric.buildActivity(ReportErroneousActivity.class, started).setup().get();
        TestApp.settle();
        MenuItem send = menuItem(report, R.id.send_report);

        assertTrue(((TextView) report.findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemTextView))
                .getText().toString().startsWith("TotalEnergies\nPrenzlauer Allee 1"));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) report.getSupportFragmentManager().findFragmentById(R.id.reportErroneousMapFragment))
                .getMapAsync(ready -> map[0] = ready);
        TestApp.settle();
        // The map centres on the place's coordinates, not the device, and takes no gestures, so
        // the reported spot cannot change.
        assertEquals(new LatLng(52.52947, 13.41498), map[0].getCameraPosition().target);
        assertFalse(map[0].getUiSettings().isAllGesturesEnabled());
        type(report, R.id.emailTextField, "anna@example.org");
        // A valid email alone is not enough here; a reason must also be chosen.
        assertFalse(send.isEnabled());
        AutoCompleteTextView reasons = report.findViewById(R.id.reasonsACTV);
        reasons.showDropDown();
        TestApp.settle();
        // Position 4 in the reasons list is the entry read back as "Moved elsewhere".
        reasons.setListSelection(4);
        reasons.performCompletion();
        assertEquals("Moved elsewhere", reasons.getText().toString());
        assertTrue(send.isEnabled());
        // An address without "@" disables send again, even with a reason chosen.
        type(report, R.id.emailTextField, "anna.example.org");
        assertFalse(send.isEnabled());
        type(report, R.id.emailTextField, "anna@example.org");
        type(report, R.id.commentTextField, "Now across the street");

        tap(report, R.id.send_report);
        Map<String, String> sent = reports.reports.get(0);
        // The reason is sent as a code, not as the shown text.
        assertEquals("MOVED", sent.get("reason"));
        assertTrue(sent.get("body").contains("openstreetmap.org/edit#map=21/52.52947/13.41498\n"));
        assertTrue(sent.get("body").contains("Email: anna@example.org\n"));
        assertTrue(sent.get("body").contains("Comment: \nNow across the street\n"));
        shadowOf(main).receiveResult(started, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        assertEquals(main.getString(R.string.report_successful), snackbar(main));
    }

    @Test
    public void withoutAPositionSendWaitsUntilTheUserMovedTheMap() {
        // With a fresh process no position is known, so the map starts with nothing the user has
        // chosen.
        TestApp.freshProcess();
        ReportMissingActivity report = Robolectric.setupActivity(ReportMissingActivity.class);
        TestApp.settle();
        MenuItem send = menuItem(report, R.id.send_report);
        type(report, R.id.emailTextField, "anna@example.org");
        // Send stays disabled despite a valid email until the map has been dragged.
        assertFalse(send.isEnabled());
        dragMap(report);
        assertTrue(send.isEnabled());
    }

    @Test
    public void aReportTheServerDoesNotTakeStaysOnTheScreenWithAMessage() {
        // Stopping the server before the activity starts makes the send fail.
        reports.stop();
        reports = null;
        TestApp.freshProcess();
        ReportMissingActivity report = Robolectric.setupActivity(ReportMissingActivity.class);
        TestApp.settle();
        type(report, R.id.emailTextField, "anna@example.org");
        dragMap(report);
        tap(report, R.id.send_report);
        // On failure the activity stays open, so the user's input is kept, and a toast gives the
        // reason.
        assertFalse(report.isFinishing());
        assertEquals(report.getString(R.string.report_failed), ShadowToast.getTextOfLatestToast());
    }
}
