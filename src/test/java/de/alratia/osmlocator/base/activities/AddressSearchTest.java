/*
 * Drives the main screen through address search under Robolectric. The drawer switches to 'at
 * address', which expands the search view, and text typed there is geocoded with the answer
 * TestApp sets up. The places around that result come from the OverpassServer started in setUp,
 * and TestApp.settle runs pending work so the toolbar and list rows can be read. The helpers reach
 * into the expanded search item's views, so each test opens 'at address' before using the field or
 * the button.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.location.LocationDataModel;

import com.google.android.material.navigation.NavigationView;

import de.alratia.fuellocator.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.OverpassServer;
import support.TestApp;

/** Searching at an address: geocoding in the search field, place suggestions, voice input. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {
    OverpassServer overpass;

    @Before
    public void setUp() throws Exception {
        // Starts the place server and puts the device at a fixed position before each test;
        // tearDown stops the server so the next test can start it again on the same port.
        overpass = OverpassServer.start(18231);
        TestApp.placeDevice(52.5200, 13.4050);
    }

    @After
    public void tearDown() {
        overpass.stop();
    }

    /** Switches the drawer to 'at address', which opens the search field, and returns the field. */
    static AutoCompleteTextView atAddress(AppMainActivity activity) {
        ((NavigationView) activity.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.menu_drawer_search_at_address, 0);
        // Lets the drawer action and the view changes it posts finish before the search view is
        // checked.
        TestApp.settle();
        assertTrue(activity.searchMenuItem.isActionViewExpanded());
        // The field and the button live inside the search item's action view.
        return activity.searchMenuItem.getActionView().findViewById(R.id.searchTextView);
    }

    static View button(AppMainActivity activity) {
        // This one button both starts a search and, with an empty field and a recognizer
        // installed, starts voice input.
        return activity.searchMenuItem.getActionView().findViewById(R.id.goVoiceCombinedButton);
    }

    static void geocoderAnswersStephansplatz() {
        // Arguments: street, house number, postcode, city, country code, latitude, longitude.
        TestApp.geocoderAnswers("Stephansplatz", "3", "1010", "Wien", "AT", 48.2085, 16.3725);
    }

    static void assertListedAroundStephansplatz(AppMainActivity activity) {
        assertEquals("At address", activity.getSupportActionBar().getTitle());
        // Street and number share one line, postcode and city the next; list rows are
        // pipe-separated, with the name first and then the address lines.
        assertEquals("Stephansplatz 3\n1010 Wien", activity.getSupportActionBar().getSubtitle());
        List<String> rows = TestApp.listRows(activity);
        assertEquals(5, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("BP|Landstraßer Hauptstraße 71|1030 Wien|"));
    }

    @Test
    public void aTypedAddressIsGeocodedAndItsPlacesListedAndAnAddressNotFoundSaysSo() {
        AppMainActivity activity = TestApp.startMain();
        AutoCompleteTextView field = atAddress(activity);
        geocoderAnswersStephansplatz();
        field.setText("Stephansplatz, Wien");
        button(activity).performClick();
        // Before settling, the progress dialog is already up and the search view collapsed, so
        // both happen on the click itself.
        assertTrue(activity.progressDialog.isShowing());
        assertFalse(activity.searchMenuItem.isActionViewExpanded());
        TestApp.settle();
        assertFalse(activity.progressDialog.isShowing());
        assertListedAroundStephansplatz(activity);

        // the keyboard's search key, for an address the geocoder does not know
        shadowOf(LocationDataModel.getInstance().geocoder).setFromLocation(new ArrayList<>());
        // The first search collapsed the view, so it is reopened. The geocoder now returns an
        // empty list, so an alert must report the address as not found while the earlier listing
        // stays.
        activity.searchMenuItem.expandActionView();
        field.setText("Atlantis");
        // The keyboard's search action starts the same search as the button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestApp.settle();
        assertEquals(activity.getString(R.string.address_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertListedAroundStephansplatz(activity);
    }

    /** Lets the background work that waits run, until none is left. */
    static void runWaiting(List<Runnable> waiting) {
        // Running a task may queue more work, and results posted to the main looper may queue yet
        // more. The list is therefore copied and cleared before each round, and the loop ends only
        // after a round that queues nothing.
        while (!waiting.isEmpty()) {
            List<Runnable> now = new ArrayList<>(waiting);
            waiting.clear();
            now.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSearchCanBeCancelledAndOneRunningWhenTheScreenIsRecreatedIsResumed() {
        AppMainActivity activity = TestApp.startMain();
        AutoCompleteTextView field = atAddress(activity);
        geocoderAnswersStephansplatz();
        // background work waits until the test lets it run
        List<Runnable> waiting = new ArrayList<>();
        // From here AsyncTask work is only queued, so the test chooses when it runs: after a
        // cancel, and after the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        field.setText("Stephansplatz, Wien");
        button(activity).performClick();
        // The work has not run yet when the search is cancelled, so its result must never reach
        // the list.
        activity.progressDialog.cancel();
        runWaiting(waiting);
        assertTrue(TestApp.listRows(activity).isEmpty());

        activity.searchMenuItem.expandActionView();
        field.setText("Stephansplatz, Wien");
        button(activity).performClick();
        // The screen is recreated while the search is still queued. The new activity must show the
        // progress dialog again and receive the result once the work runs.
        TestApp.main.recreate();
        AppMainActivity recreated = TestApp.main.get();
        assertTrue(recreated.progressDialog.isShowing());
        runWaiting(waiting);
        TestApp.settle();
        assertListedAroundStephansplatz(recreated);
    }

    @Test
    public void aTypedPrefixShowsMatchingPlacesWhoseTextFillsTheFieldOrStartsTheSearch() {
        AppMainActivity activity = TestApp.startMain();
        AutoCompleteTextView field = atAddress(activity);
        field.setText("platz");
        // Settling lets the filtering of suggestions against the typed prefix finish.
        TestApp.settle();
        // what the dropdown lists (Robolectric keeps windows hidden, so it does not open by itself)
        ListAdapter suggestions = field.getAdapter();
        List<Object> texts = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            texts.add(suggestions.getItem(i));
        }
        assertEquals(List.of("Brandenburger Tor, Pariser Platz, 10117 Berlin, Deutschland", "Alexanderplatz, 10178 Berlin, Deutschland",
                "Marienplatz, 80331 München, Deutschland", "Hamburg Hauptbahnhof, Hachmannplatz 16, 20099 Hamburg, Deutschland",
                "Stephansplatz, 1010 Wien, Österreich"), texts);

        // Serves only as the parent for suggestion rows built on demand. Tapping a row's image
        // copies its text into the field, and tapping its text part starts the search.
        ListView dropdown = new ListView(activity);
        suggestions.getView(4, null, dropdown).findViewById(R.id.autoCompleteImageView).performClick();
        assertEquals("Stephansplatz, 1010 Wien, Österreich", field.getText().toString());

        TestApp.settle();
        // With the full text in the field, the suggestions narrow to the one match, so index 0 is
        // the same place.
        assertEquals(1, suggestions.getCount());
        geocoderAnswersStephansplatz();
        suggestions.getView(0, null, dropdown).findViewById(R.id.autoCompleteTextViewLinearLayout).performClick();
        TestApp.settle();
        assertListedAroundStephansplatz(activity);
    }

    @Test
    public void withASpeechRecognizerTheEmptyFieldsButtonAppendsTheSpokenText() {
        // Registers an activity for the speech-recognition intent, so the package manager reports
        // a recognizer and the button offers voice input.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.speech";
        recognizer.activityInfo.name = "com.example.speech.Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        AppMainActivity activity = TestApp.startMain();
        AutoCompleteTextView field = atAddress(activity);
        button(activity).performClick();
        // With the field empty, the click starts recognition for a result instead of searching.
        ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());

        ArrayList<String> heard = new ArrayList<>(List.of("Stephansplatz Wien", "Stefansplatz"));
        // Two candidates come back. Only the first lands in the field, which then gets focus with
        // the soft keyboard shown for editing.
        shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        TestApp.settle();
        assertEquals("Stephansplatz Wien", field.getText().toString());
        assertTrue(field.hasFocus());
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        // with text in the field the button searches
        geocoderAnswersStephansplatz();
        button(activity).performClick();
        TestApp.settle();
        assertListedAroundStephansplatz(activity);
    }
}
